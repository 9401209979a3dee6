package com.evnenor.fakefbstatus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private MainActivity activity;

    @Before
    public void resetSharedModels() {
        // DataManager outlives each test's app, as it outlives an activity.
        PostModel sample = new PostModel();
        PostModel post = DataManager.Companion.getPost();
        post.setName(sample.getName());
        post.setContent(sample.getContent());
        post.setLikes(sample.getLikes());
        post.setTime(sample.getTime());
        post.setProfilePicture(null);
        DataManager.Companion.getComments().clear();
    }

    private void launch() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void startShowsSamplePost() {
        launch();

        Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.container);
        assertTrue(shown instanceof PostFragment);
        assertEquals("Chuck Norris", text(R.id.nameTextView));
        assertEquals(new PostModel().getContent(), text(R.id.contentTextView));
        assertEquals("2324 people", text(R.id.likesTextView));
        assertEquals("12 minutes ago", text(R.id.timeTextView));
        assertEquals(activity.getString(R.string.app_name), activity.getTitle().toString());
    }
}
