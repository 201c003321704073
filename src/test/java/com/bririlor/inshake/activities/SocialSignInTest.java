package com.bririlor.inshake.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.bririlor.inshake.App;
import com.bririlor.inshake.R;
import com.bririlor.inshake.controllers.RecipeController;
import com.bririlor.inshake.controllers.UserController;
import com.bririlor.inshake.events.login.OnLoginWentWrong;
import com.bririlor.inshake.utils.BusProvider;
import com.bririlor.inshake.utils.Constants;
import com.bririlor.inshake.utils.Preferences;
import com.bririlor.inshake.utils.Request;
import com.facebook.FacebookActivity;
import com.google.android.gms.common.ConnectionResult;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Facebook (J7) and Google (J8) sign-in from the login panels, and the offline screen's retry (J33). */
@RunWith(RobolectricTestRunner.class)
public class SocialSignInTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Rule
    public final ExternalResource server = App.server();

    /** J7 from the welcome screen's panel: Facebook's token signs in at the server, then the list screen opens. */
    @Test
    public void j7FacebookFromWelcomePanelOpensTheList() throws Exception {
        HomeActivity home = App.open(HomeActivity.class, new Intent(context, HomeActivity.class));
        App.tap(home, R.id.email);
        App.tap(home, R.id.facebook_button);
        facebookAnswers(home, true);
        assertTrue(App.await(() -> shadowOf(home).peekNextStartedActivity() != null));
        assertEquals(ListActivity_.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertEquals("Facebook user", new UserController().getUserProfile().getDisplayName());
        assertTrue(serverProfile().contains("\"displayName\":\"Facebook user\""));
    }

    /** J7 from the "sign in to continue" overlay of the finish screen (issue 7, mend 5), then the bookmark no longer asks (J17). */
    @Test
    public void j7FacebookOnFinishScreenOverlayThenBookmarkSaves() throws Exception {
        App.loadRecipes();
        Intent intent = new Intent(context, FinishCookActivity.class)
                .putExtra(Constants.RECIPE_ID, new RecipeController().getRecipeById("r2"))
                .putExtra(Constants.RECIPE_TIME_FINISHED, 125000L).putExtra(Constants.RECIPE_TIME_TEXT, 0);
        FinishCookActivity finish = App.open(FinishCookActivity.class, intent);
        View overlay = finish.findViewById(R.id.finish_recipe_container_login);
        App.tap(finish, R.id.button_like_plus_recipe);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        // This host has no Google sign-in, so its panel shows no Google button.
        assertEquals(View.GONE, finish.findViewById(R.id.google).getVisibility());
        App.tap(finish, R.id.facebook);
        facebookAnswers(finish, true);
        assertTrue(App.await(() -> overlay.getVisibility() == View.GONE));
        App.tap(finish, R.id.button_like_plus_recipe);
        assertEquals(View.GONE, overlay.getVisibility());
        assertTrue(App.await(() -> serverProfile().contains("\"r2\"")));
    }

    /** J8 from the welcome screen's panel (issue 7, mend 2): offline it signs no one in; online the Google button signs in at auth/google, then the list opens. */
    @Test
    public void j8GoogleFromWelcomePanelOpensTheList() throws Exception {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = manager.getActiveNetworkInfo();
        shadowOf(manager).setActiveNetworkInfo(null);
        HomeActivity home = App.open(HomeActivity.class, new Intent(context, HomeActivity.class));
        App.tap(home, R.id.email);
        App.tap(home, R.id.google_button);
        assertNull(shadowOf(home).peekNextStartedActivity());
        assertNull(new Preferences(context).loadStringPreferences("token"));
        shadowOf(manager).setActiveNetworkInfo(online);
        App.tap(home, R.id.google_button);
        assertTrue(App.await(() -> shadowOf(home).peekNextStartedActivity() != null));
        assertEquals(ListActivity_.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertEquals("Google user", new UserController().getUserProfile().getDisplayName());
        assertTrue(serverProfile().contains("\"displayName\":\"Google user\""));
        assertFalse(new RecipeController().recipesIsEmpty());
    }

    /** J8 from the "sign in to continue" panel of the login gate (issue 7, mend 2): it closes with RESULT_OK once signed in. */
    @Test
    public void j8GoogleFromLoginGateFinishesSignedIn() throws Exception {
        EnterLoginActivity gate = App.open(EnterLoginActivity.class, new Intent(context, EnterLoginActivity.class)
                .putExtra("login_activity_to_unlock_intent", ""));
        App.tap(gate, R.id.google);
        assertTrue(App.await(gate::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(gate).getResultCode());
        assertTrue(serverProfile().contains("\"displayName\":\"Google user\""));
    }

    /** J8, finds 34 and 16: a Google connection that fails with no resolution takes the full-screen spinner away (welcome and profile screens). */
    @Test
    public void j8FailedGoogleConnectionHidesTheSpinner() throws Exception {
        HomeActivity home = App.open(HomeActivity.class, new Intent(context, HomeActivity.class));
        App.tap(home, R.id.email);
        home.findViewById(R.id.google_button).performClick(); // the stand-in connects on the next loop; a real client may fail
        Dialog spinner = ShadowDialog.getLatestDialog();
        home.onConnectionFailed(new ConnectionResult(7));
        assertFalse(spinner.isShowing());
        ProfileActivity profile = App.open(ProfileActivity.class, new Intent(context, ProfileActivity.class));
        profile.findViewById(R.id.google).performClick();
        spinner = ShadowDialog.getLatestDialog();
        profile.onConnectionFailed(new ConnectionResult(7));
        assertFalse(spinner.isShowing());
    }

    /** J33 (issue 7, mend 4): offline, the login gate shows the offline screen; a tap says so until back online, then shows the panel. */
    @Test
    public void j33LoginGateRetriesOnceOnline() throws Exception {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = manager.getActiveNetworkInfo();
        shadowOf(manager).setActiveNetworkInfo(null);
        EnterLoginActivity gate = App.open(EnterLoginActivity.class, new Intent(context, EnterLoginActivity.class));
        assertEquals("NO INTERNET CONNECTION", ((TextView) gate.findViewById(R.id.text_view_no_internet)).getText().toString());
        tapOfflineScreen(gate);
        assertEquals(context.getString(R.string.check_your_internet_connection), dialogMessage());
        assertNull(gate.findViewById(R.id.facebook));
        shadowOf(manager).setActiveNetworkInfo(online);
        tapOfflineScreen(gate);
        assertNotNull(gate.findViewById(R.id.facebook));
        assertNull(gate.findViewById(R.id.text_view_no_internet));
    }

    /** J7 rule: a cancelled Facebook login hides the loader and signs no one in. */
    @Test
    public void j7CancelledFacebookLoginHidesTheLoader() throws Exception {
        EnterLoginActivity gate = App.open(EnterLoginActivity.class, new Intent(context, EnterLoginActivity.class));
        App.tap(gate, R.id.facebook);
        Dialog loader = ShadowDialog.getLatestDialog();
        assertTrue(loader.isShowing());
        facebookAnswers(gate, false);
        App.settle(500);
        assertFalse(loader.isShowing());
        assertFalse(gate.isFinishing());
        assertNull(new Preferences(context).loadStringPreferences("token"));
    }

    // J7, find 29: a Facebook login that fails in the SDK hides the loader and shows the error alert.
    @Test
    public void j7FailedFacebookLoginHidesTheLoaderAndSaysSo() throws Exception {
        EnterLoginActivity gate = App.open(EnterLoginActivity.class, new Intent(context, EnterLoginActivity.class));
        App.tap(gate, R.id.facebook);
        Dialog loader = ShadowDialog.getLatestDialog();
        ShadowActivity.IntentForResult started = shadowOf(gate).getNextStartedActivityForResult();
        shadowOf(gate).receiveResult(started.intent, Activity.RESULT_OK, null);
        App.settle(300);
        assertFalse(loader.isShowing());
        assertEquals(context.getString(R.string.an_error_has_occurred), dialogMessage());
    }

    /** J7 rule: a 406 from the Facebook login (no e-mail on the account) gets its own alert on the panel. */
    @Test
    public void j7Facebook406ShowsTheNoEmailAlert() throws Exception {
        App.open(EnterLoginActivity.class, new Intent(context, EnterLoginActivity.class));
        BusProvider.getInstance().post(new OnLoginWentWrong(406));
        App.settle(200);
        assertEquals(context.getString(R.string.error_email_facebook), dialogMessage());
    }

    /** Carries the Facebook stand-in's answer (or a cancel) back to the activity that started it. */
    private static void facebookAnswers(Activity host, boolean signIn) {
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(FacebookActivity.REQUEST_CODE, started.requestCode);
        FacebookActivity facebook = Robolectric.buildActivity(FacebookActivity.class, started.intent).setup().get();
        if (signIn) {
            shadowOf(host).receiveResult(started.intent, shadowOf(facebook).getResultCode(), shadowOf(facebook).getResultIntent());
        } else {
            shadowOf(host).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        }
        App.settle(300);
    }

    private static void tapOfflineScreen(EnterLoginActivity gate) {
        View screen = gate.getSupportFragmentManager().findFragmentById(R.id.frame_layout_container_profile).getView();
        screen.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        App.settle(200);
    }

    private static String dialogMessage() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    /** The signed-in user as the server keeps it (users/me with the stored token). */
    private String serverProfile() {
        String token = new Preferences(context).loadStringPreferences("token");
        return new Request().getJson(new Request().makeUrl(16, context), token);
    }
}
