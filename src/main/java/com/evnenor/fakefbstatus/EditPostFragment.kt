/*
 * Editor screen for the one shared post: when its view is created it fills the editor fields and
 * picture from DataManager.post, and on the save menu item it writes the fields back and notifies
 * the host activity through FragmentListener. A picture picked through the system chooser is
 * written to DataManager.post straight away in onActivityResult, so it applies even if the user
 * leaves without saving. Text changes only take effect in savePost, which skips any field left
 * empty. The host must implement FragmentListener because onAttach casts the context to it.
 */
package com.evnenor.fakefbstatus

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView

class EditPostFragment : Fragment() {

    companion object {

        fun getInstance(): EditPostFragment {
            val f = EditPostFragment()
            // Retained across configuration changes such as rotation instead of being recreated.
            f.retainInstance = true
            return f
        }

    }

    /**
     * Valid only between onAttach and onDetach; the safe call in savePost drops the callback when
     * detached.
     */
    private var listener: FragmentListener? = null

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        listener = context as FragmentListener
    }

    override fun onDetach() {
        listener = null
        super.onDetach()
    }


    override fun onCreateView(
            inflater: LayoutInflater?,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater?.inflate(R.layout.fragment_editor, container, false)
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        setHasOptionsMenu(true)

        activity.title = "Edit Status"

        // Reads the shared post so the editor reopens showing the last saved values.
        val post = DataManager.post

        this.view.findViewById<EditText>(R.id.nameEditText).setText(post.name)
        this.view.findViewById<EditText>(R.id.contentEditText).setText(post.content)
        this.view.findViewById<EditText>(R.id.likesEditText).setText(post.likes)
        this.view.findViewById<EditText>(R.id.timeEditText).setText(post.time)

        // With no stored picture the image view keeps whatever the layout gives it.
        if (post.profilePicture != null) {
            this.view.findViewById<ImageView>(R.id.profilePictureImageView).setImageBitmap(
                    post.profilePicture
            )
        }

        this.view.findViewById<Button>(R.id.selectImageButton).setOnClickListener {
            val intent = Intent()
            intent.type = "image/*"
            intent.action = Intent.ACTION_GET_CONTENT
            startActivityForResult(
                    Intent.createChooser(intent, "Select Profile Picture"),
                    ID_SELECT_IMAGE
            )
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        inflater?.inflate(R.menu.menu_edit_post, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        if (item?.itemId == R.id.save_post) savePost()

        return super.onOptionsItemSelected(item)
    }

    /**
     * Only non-empty fields overwrite the post; for example, clearing the likes field and saving
     * keeps the previous likes value, so a field cannot be blanked through this screen.
     */
    private fun savePost() {
        val post = DataManager.post
        if (view.findViewById<EditText>(R.id.nameEditText).text.isNotEmpty())
            post.name = view.findViewById<EditText>(R.id.nameEditText).text.toString()
        if (view.findViewById<EditText>(R.id.contentEditText).text.isNotEmpty()) post.content =
                view.findViewById<EditText>(R.id.contentEditText).text.toString()
        if (view.findViewById<EditText>(R.id.likesEditText).text.isNotEmpty()) post.likes =
                view.findViewById<EditText>(R.id.likesEditText).text.toString()
        if (view.findViewById<EditText>(R.id.timeEditText).text.isNotEmpty()) post.time =
                view.findViewById<EditText>(R.id.timeEditText).text.toString()

        // The host pops this screen on this callback, so the post screen then shows the updated
        // values.
        listener?.onSavePost()
    }

    /**
     * Request code for the image chooser, checked in onActivityResult.
     */
    private val ID_SELECT_IMAGE = 0

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            // Detects request codes
            if (requestCode == ID_SELECT_IMAGE) {
                // Cancelled or empty picks leave the current picture untouched.
                if (data != null && data.data != null) {
                    val imageUri: Uri = data.data

                    val bitmap: Bitmap =
                            MediaStore.Images.Media.getBitmap(context.contentResolver, imageUri)

                    DataManager.post.profilePicture = bitmap

                    view.findViewById<ImageView>(R.id.profilePictureImageView).setImageBitmap(
                            bitmap
                    )
                }
            }
        }
    }

    interface FragmentListener {

        fun onSavePost()

    }

}
