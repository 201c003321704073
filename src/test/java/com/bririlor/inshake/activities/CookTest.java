/*
 * Robolectric tests of the cooking screen and the finish screen, with recipes loaded before every
 * test and the test-server rule around each. The cooking screen is built through an
 * ActivityController, and idle advances the main looper's clock so the timer can be read at exact
 * moments. These moments cover the intro countdown, the recipe clock, pause, the step pager, the
 * extras handed to FinishCookActivity, and lifecycle changes. The finish screen is opened directly
 * with those same extras. Its buttons are checked through drawable resource ids, the share
 * chooser's wrapped intent and the server's bookmark list.
 */
package com.bririlor.inshake.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bririlor.inshake.App;
import com.bririlor.inshake.R;
import com.bririlor.inshake.controllers.RecipeController;
import com.bririlor.inshake.utils.Constants;
import com.bririlor.inshake.utils.Preferences;
import com.bririlor.inshake.utils.Request;
import com.bririlor.inshake.utils.SPHelper;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.TimeZone;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The cooking screen (J22) and the finish screen (J23, and its bookmark of J17). */
@RunWith(RobolectricTestRunner.class)
public class CookTest {

    @Rule
    public final ExternalResource server = App.server();

    @Before
    public void setUp() {
        // Every test reads recipe r1 or r2 from the local store, so recipes are loaded before each
        // one.
        App.loadRecipes();
    }

    /** Opens the cooking screen as RecipeActivity's start button does (through Utils.activityIntent). */
    private static ActivityController<StartCookActivity> cook(String id) {
        // setup() carries the activity through create, start and resume; the controller is
        // returned so tests can pause, stop, recreate or destroy it.
        ActivityController<StartCookActivity> controller = Robolectric.buildActivity(StartCookActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), StartCookActivity.class)
                        .putExtra("recipe_detail_id_intent", id).putExtra("intent_key", "recipe_activity")).setup();
        App.settle(100);
        return controller;
    }

    /** Opens the finish screen with the extras that StartCookActivity puts. */
    private static FinishCookActivity finish(String id, long timeLeft, int verdict) {
        // RECIPE_ID carries the recipe object taken from the local store, not just its id;
        // timeLeft is in milliseconds and verdict selects the title text.
        return App.open(FinishCookActivity.class, new Intent(RuntimeEnvironment.getApplication(), FinishCookActivity.class)
                .putExtra(Constants.RECIPE_ID, new RecipeController().getRecipeById(id))
                .putExtra(Constants.RECIPE_TIME_FINISHED, timeLeft).putExtra(Constants.RECIPE_TIME_TEXT, verdict));
    }

    private static void idle(long millis) {
        // Runs every main-looper task due within the span, so timers tick with no real waiting.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static int image(Activity activity, int id) {
        // Gives the resource id the drawable was created from, so tests can compare it with
        // R.drawable constants.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static String serverBookmarks() throws Exception {
        Request request = new Request();
        String token = new Preferences(RuntimeEnvironment.getApplication()).loadStringPreferences("token");
        // Reads the user JSON with the stored token and returns its bookmarks array as text, for a
        // plain contains check.
        return new JSONObject(request.getJson(request.makeUrl(3, RuntimeEnvironment.getApplication()), token))
                .getJSONArray("bookmarks").toString();
    }

    @Test // J22
    public void cookingRunsIntroTimerPauseStepsAndFinish() {
        StartCookActivity activity = cook("r1").get();
        assertEquals("05:00", text(activity, R.id.text_view_start_cook_time));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.container_countDown).getVisibility());
        // The intro overlay still shows "Go!" at 4 s and is gone by 4.4 s.
        idle(4000);
        assertEquals("Go!", text(activity, R.id.time_countDown));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.container_countDown).getVisibility());
        idle(400);
        assertEquals(View.GONE, activity.findViewById(R.id.container_countDown).getVisibility());
        // 10.5 s after the intro the clock shows 04:50; resuming and then idling 5 s gives 04:44.
        idle(10500); // pause half-way between two ticks
        assertEquals("04:50", text(activity, R.id.text_view_start_cook_time));

        App.tap(activity, R.id.btn_pause_time_cook);
        idle(10000);
        assertEquals("04:50", text(activity, R.id.text_view_start_cook_time));
        App.tap(activity, R.id.btn_pause_time_cook);
        idle(5000);
        assertEquals("04:44", text(activity, R.id.text_view_start_cook_time));

        ViewPager pager = activity.findViewById(R.id.view_pager);
        // r1 has two steps: the first tap moves to page 1 with progress 1, and a tap on the last
        // page starts FinishCookActivity.
        assertEquals(2, pager.getAdapter().getCount());
        App.tap(activity, R.id.next_step_view);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(1, ((ProgressBar) activity.findViewById(R.id.progress_bar)).getProgress());
        App.tap(activity, R.id.next_step_view);
        Intent finish = shadowOf(activity).getNextStartedActivity();
        assertEquals(FinishCookActivity.class.getName(), finish.getComponent().getClassName());
        // The time-left extra is in milliseconds; 284000 / 1000 = 284 s, which is the 04:44 shown.
        assertEquals(284, finish.getLongExtra(Constants.RECIPE_TIME_FINISHED, 0) / 1000);
        // With 284 of 300 s left, the verdict is 0.
        assertEquals(0, finish.getIntExtra(Constants.RECIPE_TIME_TEXT, -1));
        assertTrue(activity.isFinishing());
    }

    @Test // J22, mend 9: pause during the intro is ignored; a resumed screen keeps one recipe timer
    public void pauseDuringIntroAndResumeKeepOneTimer() {
        ActivityController<StartCookActivity> controller = cook("r1");
        StartCookActivity activity = controller.get();
        idle(1000);
        // This tap comes 1 s into the intro, and 13.4 s later the clock reads 04:50, as if the tap
        // had been ignored.
        App.tap(activity, R.id.btn_pause_time_cook);
        idle(13400);
        assertEquals("04:50", text(activity, R.id.text_view_start_cook_time));
        // After a full pause-to-resume cycle, 10 s more must take the clock to exactly 04:40, and
        // pausing must then freeze that text.
        controller.pause().stop().restart().start().resume();
        idle(10000);
        App.tap(activity, R.id.btn_pause_time_cook);
        String paused = text(activity, R.id.text_view_start_cook_time);
        assertEquals("04:40", paused);
        idle(5000);
        assertEquals(paused, text(activity, R.id.text_view_start_cook_time));
    }

    @Test // J22, finds 35 and 31: the clock starts at the recipe time in a half-hour time zone; a screen recreated during the intro runs it again and keeps that time
    public void clockKeepsTheRecipeTimeInAHalfHourZoneAndAfterRecreation() {
        TimeZone zone = TimeZone.getDefault();
        // Asia/Kolkata is UTC+5:30; the default zone is restored in finally so that later tests
        // are not affected.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        try {
            ActivityController<StartCookActivity> controller = cook("r1");
            assertEquals("05:00", text(controller.get(), R.id.text_view_start_cook_time));
            idle(1000);
            // Recreating 1 s into the intro shows the intro again, and 4.4 s plus 10.5 s later the
            // clock reads 04:50 from the full recipe time.
            StartCookActivity activity = controller.recreate().get();
            assertEquals(View.VISIBLE, activity.findViewById(R.id.container_countDown).getVisibility());
            idle(4400 + 10500);
            assertEquals("04:50", text(activity, R.id.text_view_start_cook_time));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test // J22: past half the time the verdict is the middle one; when time runs out the clock hides
    public void lateFinishGivesTheHalfTimeVerdict() {
        StartCookActivity activity = cook("r2").get();
        // 181 s after the intro the clock is expected to be hidden; the two taps then pass both
        // steps, and the finish intent carries verdict 1.
        idle(4400 + 181000);
        assertEquals(View.GONE, activity.findViewById(R.id.text_view_start_cook_time).getVisibility());
        App.tap(activity, R.id.next_step_view);
        App.tap(activity, R.id.next_step_view);
        assertEquals(1, shadowOf(activity).getNextStartedActivity().getIntExtra(Constants.RECIPE_TIME_TEXT, -1));
    }

    // J22, find 21: with videos on mobile data, leaving before a step's 4 s video countdown ends (no crash)
    @Test
    public void leavingDuringTheVideoCountdown() {
        // Turns on both video preferences, then destroys the screen and runs 4 s of the looper;
        // the test passes if nothing throws.
        SPHelper.write(RuntimeEnvironment.getApplication(), "SharedPreferencesHelper_default", "sp_download_video", true);
        SPHelper.write(RuntimeEnvironment.getApplication(), "SharedPreferencesHelper_default", "sp_show_countdown", true);
        cook("r1").pause().stop().destroy();
        idle(4000);
    }

    @Test // J23
    public void finishScreenShowsTimeVerdictLikesShareAndCloses() {
        FinishCookActivity activity = finish("r1", 125000L, 1);
        // 125000 ms shows as "02:05", and verdict 1 selects "Not bad at all!".
        assertEquals("02:05", text(activity, R.id.finish_recipe_time_finished));
        assertEquals("Not bad at all!", text(activity, R.id.finish_recipe_label_title));
        App.tap(activity, R.id.button_like_recipe);
        assertEquals(R.drawable.ic_finish_recipe_selected, image(activity, R.id.checkbox_like_recipe_img));
        // Choosing dislike selects its image and turns the like image back to its unselected
        // drawable.
        App.tap(activity, R.id.button_no_like_recipe);
        assertEquals(R.drawable.ic_finish_recipe_selected, image(activity, R.id.checkbox_no_like_recipe_img));
        assertEquals(R.drawable.like_recipe_no_selected, image(activity, R.id.checkbox_like_recipe));

        App.tap(activity, R.id.finish_recipe_btn_share);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps a send intent whose EXTRA_TEXT is the recipe's description.
        assertEquals(new RecipeController().getRecipeById("r1").getDescription(),
                ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
        App.tap(activity, R.id.close_finish_back_button);
        assertTrue(activity.isFinishing());
    }

    @Test // J17 on the finish screen
    public void finishScreenBookmarksOnTheServer() throws Exception {
        App.signIn("ana@example.com", "shake123");
        FinishCookActivity activity = finish("r2", 100000L, 0);
        App.tap(activity, R.id.button_like_plus_recipe);
        assertEquals(R.drawable.ic_finish_recipe_selected, image(activity, R.id.checkbox_like_plus_recipe_img));
        // The lambda cannot throw checked exceptions, so a failed request is rethrown as an
        // AssertionError.
        assertTrue(App.await(() -> {
            try {
                return serverBookmarks().contains("r2");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // No dialog may be showing after the bookmark, and the local profile must also record r2.
        assertTrue(dialog == null || !dialog.isShowing());
        assertTrue(new RecipeController().compareBookmarkOfUserProfile("r2"));
    }
}
