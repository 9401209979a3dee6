/*
 * Shows a mock social post read from DataManager, lists its comments, and shares a PNG screenshot
 * of the post. The hosting activity must implement FragmentListener, because the edit and
 * add-comment menu items are passed to it rather than handled here. updateUI reads all text and
 * pictures from DataManager again on every call, so the host can call it after changing the data.
 * Tapping a comment row removes it, after the user confirms, from both the screen and
 * DataManager.comments.
 */
package com.evnenor.fakefbstatus

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import kotlinx.android.synthetic.main.fragment_post.*

import java.io.File
import java.io.FileOutputStream
import java.util.Date

class PostFragment : Fragment() {

    private var listener: FragmentListener? = null

    interface FragmentListener {
        fun onAddComment()
        fun onEditPost()
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        // The cast throws if the host does not implement FragmentListener, so attaching to any
        // other activity crashes.
        listener = context as FragmentListener
    }

    override fun onDetach() {
        // Cleared so that menu actions after detaching reach no activity and the activity is not
        // held.
        listener = null
        super.onDetach()
    }

    companion object {

        fun getInstance(): PostFragment {
            val fragment = PostFragment()
            // The object survives configuration changes, but its view does not; onViewCreated
            // rebuilds the view from DataManager each time.
            fragment.retainInstance = true
            return fragment
        }
    }

    /**
     * Set in onViewCreated; getCommentView force-unwraps the inflated view, so it must not run
     * before then.
     */
    private var layoutInflater: LayoutInflater? = null

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater?.inflate(R.layout.fragment_post, container, false)
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        // Without this, onCreateOptionsMenu is never called and the edit, add and share items
        // never appear.
        setHasOptionsMenu(true)
        activity.setTitle(resources.getString(R.string.app_name))
        layoutInflater = LayoutInflater.from(context)
        updateUI()
    }

    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        inflater?.inflate(R.menu.menu_post, menu)
    }

    fun updateUI() {
        val post = DataManager.post

        nameTextView.text = post.name
        contentTextView.text = post.content
        // For example, likes "2324" is shown as "2324 people".
        likesTextView.text = "${post.likes} people"
        timeTextView.text = "${post.time} minutes ago"
        val picture = post.profilePicture
        if (picture != null)
            profilePictureImageView.setImageBitmap(picture)

        // Clearing first keeps repeated calls from adding the comment rows twice.
        commentsContainer.removeAllViews()
        DataManager.comments.forEach {
            commentsContainer.addView(getCommentView(it))
        }
    }

    private fun getCommentView(comment: PostModel): View {
        // Inflated with attachToRoot false, so the caller adds the row itself.
        val commentView = layoutInflater?.inflate(R.layout.view_comment, commentsContainer, false)!!

        val nameTextView = commentView.findViewById<TextView>(R.id.nameTextView)
        val contentTextView = commentView.findViewById<TextView>(R.id.contentTextView)
        val timeTextView = commentView.findViewById<TextView>(R.id.timeTextView)
        val likesTextView = commentView.findViewById<TextView>(R.id.likesTextView)
        val profilePictureImageView = commentView.findViewById<ImageView>(R.id.profilePictureImageView)

        nameTextView.text             = comment.name
        contentTextView.text          = comment.content
        timeTextView.text             = "${comment.time} minutes ago"
        // Unlike the post, the comment's likes value is shown as it is, with no suffix.
        likesTextView.text            = comment.likes

        val picture = comment.profilePicture
        if (picture != null)
            // When the picture is null, the image from the layout stays.
            profilePictureImageView.setImageBitmap(picture)

        // Tapping a comment asks whether to remove it from the list.
        commentView.setOnClickListener { view ->
            AlertDialog.Builder(context)
                    .setTitle("Alert")
                    .setMessage("Do you want to remove this comment?")
                    .setPositiveButton("Yes", { dialogInterface: DialogInterface?, i: Int ->
                        commentsContainer.removeView(view)
                        // Removing the model entry as well keeps the next updateUI from bringing
                        // the row back. PostModel keeps the default equals, so only this exact
                        // object is removed.
                        DataManager.comments.remove(comment)
                        dialogInterface?.dismiss()
                    })
                    .setNegativeButton("No", { dialogInterface: DialogInterface?, i: Int ->
                        dialogInterface?.dismiss()
                    })
                    .show()
        }

        return commentView
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            R.id.edit_post -> {
                listener?.onEditPost()
            }
            R.id.add_comment -> {
                listener?.onAddComment()
            }
            R.id.share_post -> {
                sharePost()
            }
        }
        // Always returns super's result, so these items are not reported as handled here.
        return super.onOptionsItemSelected(item)
    }

    private fun sharePost() {

        try {
            // Создаём скриншот
            postContainer.isDrawingCacheEnabled = true
            postContainer.destroyDrawingCache()
            postContainer.buildDrawingCache()
            // The bitmap takes the container's current size; a zero width or height throws, and
            // the catch block handles it.
            val bitmap = Bitmap.createBitmap(postContainer.width, postContainer.height, Bitmap.Config.ARGB_8888)
            val c = Canvas(bitmap)
            postContainer.draw(c)

            // Save this bitmap to a file.
            val fileName = "${Date().time}.png"
            val cachePath = File(context.cacheDir, fileName)
            val out = FileOutputStream(cachePath)
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)
            out.flush()
            out.close()
            // Made readable by all, since the receiving app opens it through a file URI.
            cachePath.setReadable(true, false)

            val share = Intent()
            share.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(cachePath))
            share.putExtra(Intent.EXTRA_SUBJECT, "#fakestatuscreator")
            share.putExtra(Intent.EXTRA_TEXT, "Check this out!")
            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)

            // The wildcard type leaves any app that handles ACTION_SEND free to offer itself.
            share.type = "*/*"
            share.action = Intent.ACTION_SEND
            startActivity(share)

            postContainer.isDrawingCacheEnabled = false
            // Only the file is passed in the intent, so the bitmap can be freed as soon as the
            // share starts.
            bitmap.recycle()

        } catch (e: Exception) {
            // Any failure in capture, saving or launch ends here with a toast instead of a crash.
            e.printStackTrace()
            Toast.makeText(context, "An error occurred while sharing the image.", Toast.LENGTH_SHORT).show()
        }
    }
}
