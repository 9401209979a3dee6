/*
 * Robolectric tests that drive MainActivity the way a user would: through its menu items, the
 * fragments shown in R.id.container, the picture chooser, the comment-removal dialog, the share
 * intent and the rate prompt. Each test calls launch() first. Helpers that act on the screen also
 * drain the main looper, so fragment transactions and posted work finish before anything is
 * asserted. Post and comment data live in DataManager, which outlives a single test, so
 * resetSharedModels restores it before each one. Assertions read views by id from whichever
 * fragment is current.
 */
package com.evnenor.fakefbstatus;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import hotchemi.android.rate.AppRate;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Set by launch() and null before it, so every helper below needs launch() to have run first.
     */
    private MainActivity activity;

    @Before
    public void resetSharedModels() {
        // DataManager outlives each test's app, as it outlives an activity.
        PostModel sample = new PostModel();
        // The shared post object is kept and its fields are overwritten with a fresh PostModel's
        // defaults, so the screens read the same instance the app holds.
        PostModel post = DataManager.Companion.getPost();
        post.setName(sample.getName());
        post.setContent(sample.getContent());
        post.setLikes(sample.getLikes());
        post.setTime(sample.getTime());
        // With no picture, shownPicture() starts as null, which the picture test asserts before
        // any pick.
        post.setProfilePicture(null);
        // Emptying the list lets the comment tests count children from zero.
        DataManager.Companion.getComments().clear();
    }

    private void launch() {
        // setup() drives the activity through create, start and resume until visible; the idle
        // that follows runs the fragment commit that puts the first screen in place.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
    }

    private void idle() {
        // Runs every task queued on the main looper that is due now, so committed fragment
        // transactions and dialog callbacks take effect before the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Fragment screen() {
        // Tests check the type of this fragment to tell which screen is showing.
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void menu(int itemId) {
        shadowOf(activity).clickMenuItem(itemId);
        idle();
    }

    private void type(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private Bitmap shownPicture() {
        ImageView view = activity.findViewById(R.id.profilePictureImageView);
        // Null means no bitmap is shown, either because there is no drawable or because it is a
        // resource image rather than a picked picture.
        return view.getDrawable() instanceof BitmapDrawable
                ? ((BitmapDrawable) view.getDrawable()).getBitmap() : null;
    }

    /** Taps the editor's picture button and answers the chooser with the result given. */
    private void pickPicture(int resultCode, Intent data) {
        activity.findViewById(R.id.selectImageButton).performClick();
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        // The chooser wraps the real request as EXTRA_INTENT; its type must ask for images of any
        // format.
        Intent target = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", target.getType());
        // Delivers the result as if the chooser had returned it, and the idle lets the fragment
        // finish handling it.
        shadowOf(activity).receiveResult(chooser.intent, resultCode, data);
        idle();
    }

    @Test
    public void startShowsSamplePost() {
        launch();

        assertTrue(screen() instanceof PostFragment);
        assertEquals("Chuck Norris", text(R.id.nameTextView));
        // Compared with a fresh PostModel rather than a literal, so changing the sample text does
        // not break this check.
        assertEquals(new PostModel().getContent(), text(R.id.contentTextView));
        // Likes and time are shown with a suffix added to the stored value, not as the raw value.
        assertEquals("2324 people", text(R.id.likesTextView));
        assertEquals("12 minutes ago", text(R.id.timeTextView));
        assertEquals(activity.getString(R.string.app_name), activity.getTitle().toString());
        Menu menu = shadowOf(activity).getOptionsMenu();
        assertEquals("Edit", menu.findItem(R.id.edit_post).getTitle().toString());
        assertNotNull(menu.findItem(R.id.add_comment));
        assertNotNull(menu.findItem(R.id.share_post));
    }

    @Test
    public void editSavesFilledFieldsAndKeepsEmptiedOnes() {
        launch();
        menu(R.id.edit_post);
        assertTrue(screen() instanceof EditPostFragment);
        assertEquals("Edit Status", activity.getTitle().toString());
        assertEquals("Chuck Norris", text(R.id.nameEditText));

        type(R.id.nameEditText, "Ada");
        type(R.id.contentEditText, "Hello");
        // Emptying likes is expected to keep the old value: 2324 is still shown after the save
        // below.
        type(R.id.likesEditText, "");
        menu(R.id.save_post);

        assertTrue(screen() instanceof PostFragment);
        assertEquals("Ada", text(R.id.nameTextView));
        assertEquals("Hello", text(R.id.contentTextView));
        assertEquals("2324 people", text(R.id.likesTextView));
    }

    @Test
    public void pickedPictureShowsOnPostAndCancelledPickKeepsIt() {
        launch();
        menu(R.id.edit_post);

        // A cancelled pick with no data must leave the post without a picture.
        pickPicture(Activity.RESULT_CANCELED, null);
        assertNull(shownPicture());

        // Robolectric's MediaStore answers getBitmap with a blank picture of its own.
        pickPicture(Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/1")));
        Bitmap picked = shownPicture();
        assertNotNull(picked);
        // The very bitmap on screen is the one stored in the shared post, not a copy.
        assertSame(picked, DataManager.Companion.getPost().getProfilePicture());

        pickPicture(Activity.RESULT_CANCELED, null);
        // A later cancelled pick must not clear or replace the earlier picture.
        assertSame(picked, shownPicture());

        // Going back rebuilds the post screen, which must still show the same stored bitmap.
        activity.onBackPressed();
        idle();
        assertSame(picked, shownPicture());
    }

    private void addComment(String name, String content, String time, String likes,
            boolean withPicture) {
        menu(R.id.add_comment);
        assertTrue(screen() instanceof AddCommentFragment);
        assertEquals("Add Comment", activity.getTitle().toString());
        type(R.id.nameEditText, name);
        type(R.id.contentEditText, content);
        type(R.id.timeEditText, time);
        type(R.id.likesEditText, likes);
        if (withPicture) {
            pickPicture(Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/2")));
        }
        // The add-comment screen reuses the save_post menu id to store the comment.
        menu(R.id.save_post);
    }

    private String commentText(LinearLayout comments, int index, int id) {
        return ((TextView) comments.getChildAt(index).findViewById(id)).getText().toString();
    }

    private Drawable pictureOf(LinearLayout comments, int index) {
        return ((ImageView) comments.getChildAt(index).findViewById(R.id.profilePictureImageView))
                .getDrawable();
    }

    @Test
    public void addedCommentsAreListedInOrder() {
        launch();
        addComment("Ann", "First!", "5", "7", true);
        addComment("Ben", "Second", "3", "1", false);

        LinearLayout comments = activity.findViewById(R.id.commentsContainer);
        assertEquals(2, comments.getChildCount());
        assertEquals("Ann", commentText(comments, 0, R.id.nameTextView));
        assertEquals("First!", commentText(comments, 0, R.id.contentTextView));
        // A time of "5" is shown as "5 minutes ago", while likes of "7" are shown bare.
        assertEquals("5 minutes ago", commentText(comments, 0, R.id.timeTextView));
        assertEquals("7", commentText(comments, 0, R.id.likesTextView));
        assertEquals("Ben", commentText(comments, 1, R.id.nameTextView));
        assertEquals("Second", commentText(comments, 1, R.id.contentTextView));
        // Only the first comment had a picture picked; the second keeps a non-bitmap placeholder.
        assertTrue(pictureOf(comments, 0) instanceof BitmapDrawable);
        assertFalse(pictureOf(comments, 1) instanceof BitmapDrawable);
    }

    @Test
    public void tappedCommentIsRemovedOnlyOnYes() {
        launch();
        addComment("Ann", "First!", "5", "7", false);
        LinearLayout comments = activity.findViewById(R.id.commentsContainer);

        comments.getChildAt(0).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Do you want to remove this comment?",
                shadowOf(dialog).getMessage().toString());
        // The negative answer closes the dialog and keeps the comment: the count stays 1.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertEquals(1, comments.getChildCount());

        comments.getChildAt(0).performClick();
        // The positive answer removes the tapped comment.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE)
                .performClick();
        idle();
        assertEquals(0, comments.getChildCount());

        // The post screen is built again after an edit; the removed comment stays gone.
        menu(R.id.edit_post);
        // Saving without changes rebuilds the post screen from DataManager, so this proves the
        // removal reached the shared list and not only the view.
        menu(R.id.save_post);
        assertEquals(0, ((LinearLayout) activity.findViewById(R.id.commentsContainer))
                .getChildCount());
    }

    @Test
    public void shareSendsPngOfPost() throws Exception {
        launch();
        menu(R.id.share_post);

        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("*/*", share.getType());
        assertEquals("#fakestatuscreator", share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Check this out!", share.getStringExtra(Intent.EXTRA_TEXT));
        // The stream URI's path is read as a file path, which holds for a file URI.
        File file = new File(((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        assertEquals(activity.getCacheDir(), file.getParentFile());
        assertTrue(file.getName().endsWith(".png"));
        byte[] bytes = Files.readAllBytes(file.toPath());
        assertTrue(bytes.length > 8);
        // The first eight bytes must equal the PNG file signature, so the share really carries a
        // PNG.
        assertArrayEquals(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'},
                Arrays.copyOf(bytes, 8));
    }

    @Test
    public void failedShareShowsToastAndCarriesOn() {
        launch();
        // Robolectric's startActivity then throws, as nothing takes the intent.
        shadowOf(activity.getApplication()).checkActivities(true);
        menu(R.id.share_post);

        // The failure is reported as a toast rather than a crash.
        assertEquals("An error occurred while sharing the image.", ShadowToast.getTextOfLatestToast());
        // The activity stays open and the post is still shown after the failed share.
        assertFalse(activity.isFinishing());
        assertEquals("Chuck Norris", text(R.id.nameTextView));
    }

    @Test
    public void ratePromptOpensOnThirdLaunch() throws Exception {
        // AppRate keeps its first context in a static; a new app starts without it.
        Field singleton = AppRate.class.getDeclaredField("singleton");
        singleton.setAccessible(true);
        singleton.set(null, null);

        // Each pass builds a new activity as a separate launch; the prompt must appear only on the
        // third.
        for (int launch = 1; launch <= 3; launch++) {
            ActivityController<MainActivity> controller =
                    Robolectric.buildActivity(MainActivity.class).setup();
            idle();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            if (launch < 3) {
                // Robolectric forgets shown dialogs between tests, so no dialog at all means the
                // prompt did not open.
                assertNull(dialog);
            } else {
                // The title comes from the rate library's own string resource, so a changed text
                // there still matches.
                assertEquals(controller.get().getString(hotchemi.android.rate.R.string.rate_dialog_title),
                        shadowOf(dialog).getTitle().toString());
                assertTrue(dialog.isShowing());
            }
            // Destroying the activity ends this launch before the next one is built.
            controller.destroy();
        }
    }
}
