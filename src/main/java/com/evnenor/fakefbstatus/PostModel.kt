/*
 * Holds the display fields of one post or comment, with sample defaults; destroy frees the profile
 * bitmap, after which it must not be drawn.
 */
package com.evnenor.fakefbstatus

import android.graphics.Bitmap
import android.util.Log

class PostModel {
    var profilePicture: Bitmap? = null
    var name: String?           = "Chuck Norris"
    var content: String?        = "I heard that nothing can kill me, so tracked down nothing and killed it."
    var time: String?           = "12"
    var likes: String?          = "2324"

    fun destroy() {
        profilePicture?.recycle()
        Log.d("PostModel", "Resource destroyed.")
    }
}
