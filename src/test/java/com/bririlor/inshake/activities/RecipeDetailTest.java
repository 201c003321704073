/*
 * Robolectric tests of the recipe detail screen against the same server rule, with recipes stored
 * locally before each test. `open` starts the screen with a recipe id and the search screen as
 * caller. `token`, `serverBookmarks` and `serverComments` read and change the server directly
 * through `Request`, so a test can act as another account or check what was sent. `comments` reads
 * the comment rows as shown, `pull` calls the refresh listener by reflection, and `swipeAndDelete`
 * feeds touches that reveal a row's delete button.
 */
package com.bririlor.inshake.activities;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.bririlor.inshake.App;
import com.bririlor.inshake.R;
import com.bririlor.inshake.controllers.RecipeController;
import com.bririlor.inshake.fragments.LoginFragment;
import com.bririlor.inshake.fragments.SendCommentFragment;
import com.bririlor.inshake.fragments.VideoVimeoFragment;
import com.bririlor.inshake.fragments.VideoYouTubeFragment;
import com.bririlor.inshake.models.Recipe;
import com.bririlor.inshake.utils.Preferences;
import com.bririlor.inshake.utils.Request;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import server.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The recipe detail screen: J16 detail, J17 bookmark, J18 comment, J19 delete comment, J20 share, J21 video. */
@RunWith(RobolectricTestRunner.class)
public class RecipeDetailTest {

    /**
     * One `Request` shared by the helpers that talk to the server around the screen.
     */
    private final Request request = new Request();

    @Rule
    public final ExternalResource server = App.server();

    @Before
    public void setUp() {
        // Runs after the rule's setup, because JUnit rules wrap @Before methods, so the server
        // already exists when recipes are stored.
        App.loadRecipes();
    }

    /** Opens the detail screen as Utils.activityIntent does from the search screen. */
    private static RecipeActivity open(String id) {
        // The "search_activity" caller key marks the start, as the search screen would send it.
        return App.open(RecipeActivity.class, new Intent(RuntimeEnvironment.getApplication(), RecipeActivity.class)
                .putExtra("recipe_detail_id_intent", id).putExtra("intent_key", "search_activity"));
    }

    private String token(String email, String password) throws Exception {
        // Posts the email and password as JSON to makeUrl index 4 and returns the answer's
        // "token". This authenticates as another account without changing the app's stored
        // sign-in.
        return new JSONObject(request.postUser(request.makeUrl(4, RuntimeEnvironment.getApplication()),
                new JSONObject().put("email", email).put("password", password).toString())).getString("token");
    }

    private String serverBookmarks() throws Exception {
        String token = new Preferences(RuntimeEnvironment.getApplication()).loadStringPreferences("token");
        // Returned as JSON text so a test can check a recipe id with `contains`.
        return new JSONObject(request.getJson(request.makeUrl(3, RuntimeEnvironment.getApplication()), token))
                .getJSONArray("bookmarks").toString();
    }

    private JSONArray serverComments(String recipe) throws Exception {
        // Sent without a token; the recipe id is appended to makeUrl index 0 after a slash.
        return new JSONObject(request.getJson(request.makeUrl(0, RuntimeEnvironment.getApplication()) + "/" + recipe))
                .getJSONArray("comments");
    }

    /** The comment rows shown: author and text. */
    private static List<String> comments(RecipeActivity activity) {
        // Each row becomes "author: text", so tests compare whole rows with one string.
        ViewGroup list = activity.findViewById(R.id.fragment_comments);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(text(list.getChildAt(i), R.id.item_name_comment) + ": " + text(list.getChildAt(i), R.id.item_description_comment));
        }
        return rows;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String alert() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Reads the dialog's message view, whereas the list tests read the title.
        return dialog == null || !dialog.isShowing() ? null : ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * A pull to refresh: calls the listener that the screen set on its SwipeRefreshLayout (after
     * a drag, the layout calls it when its spinner animation ends, which needs drawing).
     */
    private static void pull(RecipeActivity activity) throws Exception {
        // Reads the private listener field, because a real drag calls it only after a spinner
        // animation that needs drawing.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(activity.findViewById(R.id.swipe_refresh_layout))).onRefresh();
        App.settle(300);
    }

    /** Swipes a row sideways, then taps the delete button it shows. */
    private static void swipeAndDelete(View row) {
        long t = SystemClock.uptimeMillis();
        // Starts 10 px from the row's right edge at half its height.
        float y = row.getHeight() / 2f, x = row.getWidth() - 10;
        row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten moves of 20 px each, up to 200 px left, with event times rising by the same amounts,
        // so the drag has a speed.
        for (int dx = 20; dx <= 200; dx += 20) {
            row.dispatchTouchEvent(MotionEvent.obtain(t, t + dx, MotionEvent.ACTION_MOVE, x - dx, y, 0));
        }
        row.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x - 200, y, 0));
        // Lets the row finish opening before the revealed delete button is tapped.
        App.settle(100);
        row.findViewById(R.id.btn_delete_comment).performClick();
        App.settle(300);
    }

    @Test // J16
    public void detailShowsTheRecipeAndRefreshesOnOpenAndByPull() throws Exception {
        String ben = token("ben@example.com", "smoothie1");
        // A second account bookmarks r3 on the server before the screen opens, so the count
        // refreshed on open rises to 2.
        request.postBookmark(request.makeUrl(12, RuntimeEnvironment.getApplication()) + "r3", ben);
        RecipeActivity activity = open("r3");
        // The poll's result is not asserted; the checks below read the same view once it has had
        // time to update.
        App.await(() -> text(activity.getWindow().getDecorView(), R.id.number_add_favorites).equals("2"));
        View root = activity.getWindow().getDecorView();
        assertEquals("Green Detox Smoothie", text(root, R.id.title_recipe));
        assertEquals("", App.barTitle(activity)); // no app name over the image
        assertEquals("7 min", text(root, R.id.time_recipe));
        // Three ingredient rows; child 1 of the preparation list holds the step checked next.
        assertEquals(3, ((ViewGroup) activity.findViewById(R.id.fragment_ingredients)).getChildCount());
        assertEquals("Blend everything for one minute.", text(((ViewGroup) activity.findViewById(R.id.fragment_preparation)).getChildAt(1), R.id.item_direction_name));
        assertEquals("2", text(root, R.id.number_add_favorites));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.adView).getVisibility());
        assertTrue(comments(activity).isEmpty());

        // Mend 8: a pull on a recipe stored without comments, after someone commented.
        request.postComment(request.makeUrl(7, activity) + "/r3", "{\"body\":\"So green!\",\"rating\":4}", ben);
        pull(activity);
        assertTrue(App.await(() -> comments(activity).contains("Ben Ortiz: So green!")));
    }

    @Test // J16, find 30: a pull on a recipe stored without an image takes the server's
    public void pullOnARecipeStoredWithoutAnImage() throws Exception {
        Recipe stored = new RecipeController().getRecipeById("r4");
        // Clears the stored image, so the pull must fill it from the server's copy.
        stored.setImage(null);
        new RecipeController().createOrUpdateRecipe(stored);
        // Restarted before the pull so the refresh can reach the server again.
        ApiServer.stop(); // so the refresh on open leaves the stored recipe
        RecipeActivity activity = open("r4");
        ApiServer.start();
        pull(activity);
        assertTrue(App.await(() -> new RecipeController().getRecipeById("r4").getImage() != null));
    }

    @Test // J16: a premium user (after a purchase) gets no ad banner
    public void premiumUserSeesNoAdBanner() throws Exception {
        App.signIn("ben@example.com", "smoothie1");
        // The premium purchase runs before the screen opens, so the banner is hidden from the
        // start.
        App.buyPremium();
        assertEquals(View.GONE, open("r1").findViewById(R.id.adView).getVisibility());
    }

    @Test // J17
    public void bookmarkIsAddedAndRemovedOnTheServer() throws Exception {
        App.signIn("ana@example.com", "shake123");
        RecipeActivity activity = open("r2");
        TextView count = activity.findViewById(R.id.number_add_favorites);
        assertEquals("1", count.getText().toString());
        // The count rises at once, before the server answers, and the server is polled afterwards.
        App.tap(activity, R.id.favorites_image_button);
        assertEquals("2", count.getText().toString());
        assertTrue(App.await(() -> serverBookmarksQuietly().contains("r2")));
        assertTrue(new RecipeController().compareBookmarkOfUserProfile("r2"));

        // A second control, the recipe's favourites image, removes the bookmark again.
        App.tap(activity, R.id.image_favorites_recipe);
        assertEquals("1", count.getText().toString());
        assertTrue(App.await(() -> !serverBookmarksQuietly().contains("r2")));
        // Neither request showed an error alert.
        assertNull(alert());
    }

    private String serverBookmarksQuietly() {
        try {
            // Wraps the checked exception so the poll's lambda can call it.
            return serverBookmarks();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test // J17: a bookmark the server refuses is undone, with an alert
    public void refusedBookmarkIsRevertedWithAnAlert() throws Exception {
        App.signIn("ana@example.com", "shake123");
        ApiServer.stop();
        ApiServer.start(); // a fresh server: the stored token is unknown there
        RecipeActivity activity = open("r2");
        // The tap counts up first; the refusal then undoes the count and the local bookmark.
        App.tap(activity, R.id.favorites_image_button);
        assertTrue(App.await(() -> "An error has occurred. Please try again.".equals(alert())));
        assertEquals("1", text(activity.getWindow().getDecorView(), R.id.number_add_favorites));
        assertFalse(new RecipeController().compareBookmarkOfUserProfile("r2"));
    }

    @Test // J17, J18, J8: signed out, bookmark and comment open the login panel first; Google sign-in there opens the comment form
    public void signedOutBookmarkAndCommentOpenTheLoginPanel() {
        RecipeActivity activity = open("r1");
        App.tap(activity, R.id.favorites_image_button);
        // Signed out, the bookmark tap opens the login panel; back closes it again.
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.login_content) instanceof LoginFragment);
        activity.onBackPressed();
        App.settle(200);
        assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.login_content));
        App.tap(activity, R.id.btn_comments);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.login_content) instanceof LoginFragment);
        assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.send_comment_content));
        // Signing in from the panel replaces it with the comment form and hides the recipe bar.
        App.tap(activity, R.id.google);
        assertTrue(App.await(() -> activity.getSupportFragmentManager().findFragmentById(R.id.send_comment_content) instanceof SendCommentFragment));
        assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.login_content));
        assertEquals(View.GONE, activity.findViewById(R.id.bar_recipe).getVisibility());
    }

    @Test // J18
    public void commentWithStarsIsSentAndShown() throws Exception {
        App.signIn("ana@example.com", "shake123");
        RecipeActivity activity = open("r3");
        App.tap(activity, R.id.btn_comments);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.send_comment_content) instanceof SendCommentFragment);
        ((EditText) activity.findViewById(R.id.edit_text_comment)).setText("Fresh and light");
        // The fourth star sets the rating to 4.
        App.tap(activity, R.id.star4_comment);
        App.tap(activity, R.id.send_button_comment);
        assertTrue(App.await(() -> comments(activity).contains("Ana Ruiz: Fresh and light")));
        // r3 starts without comments, so index 0 is the comment just sent.
        JSONObject sent = serverComments("r3").getJSONObject(0);
        assertEquals("Fresh and light", sent.getString("body"));
        assertEquals(4, sent.getInt("rating"));
        assertEquals("u1", sent.getJSONObject("author").getString("_id"));
    }

    @Test // J19
    public void ownCommentIsDeletedBySwiping() throws Exception {
        App.signIn("ana@example.com", "shake123");
        RecipeActivity activity = open("r1");
        // Row 1 is the signed-in account's own comment, and its delete area is hidden until the
        // swipe.
        assertEquals("Ana Ruiz: A bit sweet for me.", comments(activity).get(1));
        View row = ((ViewGroup) activity.findViewById(R.id.fragment_comments)).getChildAt(1);
        assertEquals(View.INVISIBLE, row.findViewById(R.id.bottom_wrapper).getVisibility());
        swipeAndDelete(row);
        assertTrue(App.await(() -> comments(activity).size() == 1));
        assertEquals("Ben Ortiz: Thick and fruity, my kids love it.", comments(activity).get(0));
        assertEquals(1, serverComments("r1").length());
        // The comment that remains on the server is the other account's.
        assertEquals("m1", serverComments("r1").getJSONObject(0).getString("_id"));
    }

    @Test // J19: another's comment can't be deleted
    public void anothersCommentIsNotDeleted() throws Exception {
        App.signIn("ana@example.com", "shake123");
        RecipeActivity activity = open("r1");
        // Row 0 belongs to another account, so the swipe and tap must leave both comments.
        swipeAndDelete(((ViewGroup) activity.findViewById(R.id.fragment_comments)).getChildAt(0));
        // Nothing should change, so a fixed wait replaces polling.
        App.settle(500);
        assertEquals(2, comments(activity).size());
        assertEquals(2, serverComments("r1").length());
    }

    @Test // J20
    public void shareOpensAChooserOfShareTargets() {
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain");
        ResolveInfo whatsapp = new ResolveInfo();
        whatsapp.activityInfo = new ActivityInfo();
        whatsapp.activityInfo.packageName = "com.whatsapp";
        whatsapp.activityInfo.name = "com.whatsapp.Share";
        // Registers one target for ACTION_SEND of plain text, so the package manager finds a share
        // target.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(send, whatsapp);
        RecipeActivity activity = open("r1");
        App.tap(activity, R.id.send_image_button);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the share intent, which is aimed at the registered package.
        Intent target = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.whatsapp", target.getPackage());
        // The shared text starts with the recipe name, a blank line and then the ingredients.
        assertTrue(target.getStringExtra(Intent.EXTRA_TEXT).startsWith("Berry Milkshake:\n\nStrawberries"));
    }

    @Test // J20: with no share target on the device, an alert
    public void shareWithoutTargetsShowsAnAlert() {
        RecipeActivity activity = open("r1");
        App.tap(activity, R.id.send_image_button);
        // With no registered target, nothing is started and an error alert shows instead.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("An error has occurred. Please try again.", alert());
    }

    @Test // J21: back ends the Vimeo landscape and fullscreen
    public void tappingTheImagePlaysTheVimeoVideoUntilBack() {
        RecipeActivity activity = open("r1");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.image_view_play).getVisibility());
        // Tapping the image opens the video in landscape with the recipe bar hidden.
        App.tap(activity, R.id.image_fragment_recipe);
        assertEquals(VideoVimeoFragment.class, activity.getSupportFragmentManager().findFragmentById(R.id.video_content).getClass());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        assertEquals(View.GONE, activity.findViewById(R.id.bar_recipe).getVisibility());
        activity.onBackPressed();
        App.settle(200);
        assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.video_content));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        // The fullscreen flag is cleared again once back has closed the video.
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN); // status bar back
        // Back closed only the video, not the screen.
        assertFalse(activity.isFinishing());
    }

    @Test // J21: a YouTube URL opens the YouTube player; a recipe without video has no play icon
    public void videoPlayerFollowsTheUrl() {
        RecipeActivity activity = open("r2");
        // For r2 the tap opens VideoYouTubeFragment instead of VideoVimeoFragment.
        App.tap(activity, R.id.image_fragment_recipe);
        assertEquals(VideoYouTubeFragment.class, activity.getSupportFragmentManager().findFragmentById(R.id.video_content).getClass());
        RecipeActivity noVideo = open("r3");
        // r3 has no play icon, and tapping its image opens no video.
        assertEquals(View.GONE, noVideo.findViewById(R.id.image_view_play).getVisibility());
        App.tap(noVideo, R.id.image_fragment_recipe);
        assertNull(noVideo.getSupportFragmentManager().findFragmentById(R.id.video_content));
    }
}
