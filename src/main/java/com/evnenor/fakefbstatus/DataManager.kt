/*
 * Holds the single edited post and its comment list as process-wide shared state.
 */
package com.evnenor.fakefbstatus

class DataManager {

    companion object {
        val post = PostModel()
        val comments = ArrayList<PostModel>()

        fun destroy(){
            post.destroy()
            for (item in comments) item.destroy()
        }
    }

}
