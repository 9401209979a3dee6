/*
 * Form screen for creating one comment: it inflates the shared editor layout, lets the user pick a
 * profile picture through a system chooser, and on the save menu item copies the four text fields
 * into a PostModel, appends it to DataManager.comments and notifies the host activity through
 * FragmentListener. The picked bitmap is stored on the comment as soon as it arrives in
 * onActivityResult, while the text fields are only read at save time. The host must implement
 * FragmentListener, since onAttach casts the context to it.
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

class AddCommentFragment : Fragment() {

    /**
     * Set in onAttach and cleared in onDetach, so a callback made after detach is dropped by the
     * safe call.
     */
    private var listener: FragmentListener? = null

    private val comment = PostModel()

    companion object {

        fun getInstance(): AddCommentFragment {
            val f = AddCommentFragment()
            // Retained across configuration changes such as rotation, so the comment field and any
            // picture already picked survive instead of being rebuilt.
            f.retainInstance = true
            return f
        }

    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        // Throws ClassCastException if the host activity does not implement FragmentListener.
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
        // Required for onCreateOptionsMenu to be called and the save item to appear.
        setHasOptionsMenu(true)

        activity.title = "Add Comment"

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
        if (item?.itemId == R.id.save_post) addComment()

        return super.onOptionsItemSelected(item)
    }

    /**
     * Request code passed with the chooser and matched in onActivityResult to recognise its
     * result.
     */
    private val ID_SELECT_IMAGE = 0

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {

            if (requestCode == ID_SELECT_IMAGE) {

                // A cancelled pick or a result without a URI leaves the current picture unchanged.
                if (data != null && data.data != null) {
                    val imageUri: Uri = data.data

                    val bitmap: Bitmap =
                            MediaStore.Images.Media.getBitmap(context.contentResolver, imageUri)

                    comment.profilePicture = bitmap

                    view.findViewById<ImageView>(R.id.profilePictureImageView).setImageBitmap(
                            bitmap
                    )
                }
            }
        }
    }

    private fun addComment() {
        comment.name = view.findViewById<EditText>(R.id.nameEditText).text.toString()
        comment.content = view.findViewById<EditText>(R.id.contentEditText).text.toString()
        comment.likes = view.findViewById<EditText>(R.id.likesEditText).text.toString()
        comment.time = view.findViewById<EditText>(R.id.timeEditText).text.toString()

        // The comment is added without any check, so fields left blank are stored as empty
        // strings.
        DataManager.comments.add(comment)

        listener?.onCommentAdded()
    }

    interface FragmentListener {

        fun onCommentAdded()

    }
}
