/*
 * Robolectric tests that drive the profile, settings, about and terms screens against the test
 * server held by the class rule, then check the on-screen state, what the server returns and what
 * local storage keeps. Screens are opened by tapping a drawer row of another screen, or directly
 * with a bare intent. Small helpers read view texts and the texts of the latest showing dialog,
 * and answer a dialog by clicking one of its buttons. Server effects are checked with direct
 * Request calls that carry the stored token. Sign-in is checked by posting credentials straight to
 * the server.
 */
package com.bririlor.inshake.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bririlor.inshake.App;
import com.bririlor.inshake.R;
import com.bririlor.inshake.api.RetrofitProvider;
import com.bririlor.inshake.controllers.RecipeController;
import com.bririlor.inshake.controllers.UserController;
import com.bririlor.inshake.models.User;
import com.bririlor.inshake.utils.InShakeFirebaseInstanceIDService;
import com.bririlor.inshake.utils.ParseJson;
import com.bririlor.inshake.utils.Preferences;
import com.bririlor.inshake.utils.Request;
import com.bririlor.inshake.utils.SPHelper;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.messaging.FirebaseMessaging;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Profile, password, deactivation, log out, settings, about, terms, analytics and push topics (J24-J30, J34, J35). */
@RunWith(RobolectricTestRunner.class)
public class AccountAndSettingsTest {

    /**
     * The Robolectric application context, shared by the resource-string, preference and
     * request-URL helpers below.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * JUnit runs this resource's before and after steps around every test, and every server-side
     * assertion in this class depends on it.
     */
    @Rule
    public final ExternalResource server = App.server();

    // ---- helpers ----

    /** Opens a screen with the intent that the drawer (or a settings row) puts: no extras. */
    private static <T extends Activity> T screen(Class<T> type) {
        return App.open(type, new Intent(RuntimeEnvironment.getApplication(), type));
    }

    /** Opens Profile (1) or Settings (2) from the drawer of the other one, as a user does. */
    @SuppressWarnings("unchecked")
    private static <T extends Activity> T viaDrawer(int position) throws Exception {
        // Position 1 starts from HelpActivity and every other position from ProfileActivity, so
        // the tapped row never points at the screen that is already open.
        Activity from = position == 1 ? screen(HelpActivity.class) : screen(ProfileActivity.class);
        ListView list = (ListView) from.findViewById(R.id.left_drawer);
        // getView builds a fresh row for the position, and performItemClick fires the list's item
        // listener with that position as both position and id, as a real tap would.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        // The cast is unchecked, so the caller's declared type must match the screen the row
        // opens, or a ClassCastException surfaces at the caller's assignment.
        return (T) App.next();
    }

    /**
     * Signs in before opening so that the Profile row shows a signed-in profile; tests that need
     * another account set the token themselves and call viaDrawer(1) directly.
     */
    private static ProfileActivity profileOf(String email, String password) throws Exception {
        App.signIn(email, password);
        return viaDrawer(1);
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Every text of the dialog shown last, or "" when none is showing. */
    private static String dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns "" instead of null, so callers can always call contains, and assertEquals("",
        // dialog()) can prove that no dialog is left showing.
        if (dialog == null || !dialog.isShowing()) return "";
        StringBuilder out = new StringBuilder();
        // Starts from the decor view so that the title, message and button labels are all
        // gathered, not only the message.
        texts(dialog.getWindow().getDecorView(), out);
        return out.toString();
    }

    private static void texts(View view, StringBuilder out) {
        // Each text is followed by '|'; for example, a dialog titled "A" with one button "OK"
        // gives "A|OK|".
        if (view instanceof TextView) out.append(((TextView) view).getText()).append('|');
        if (view instanceof ViewGroup) {
            // Depth-first in child order; buttons are TextViews, so their labels are collected
            // too.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), out);
        }
    }

    /**
     * Expects the latest dialog to be an AppCompat AlertDialog, with button being one of the
     * DialogInterface.BUTTON_* constants; App.settle then gets 200 ms before the caller checks
     * anything.
     */
    private static void answer(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        App.settle(200);
    }

    private String string(int id) {
        return context.getString(id);
    }

    /** The user the server holds for the stored token, or null when it answers none. */
    private String serverMe() {
        // The raw JSON text is returned, and callers search it for fragments such as a first name
        // or an e-mail.
        return new Request().getJson(new Request().makeUrl(16, context), new Preferences(context).loadStringPreferences("token"));
    }

    private static boolean signsIn(String email, String password) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Posts the credentials as a JSON body and returns the response text.
        String answer = new Request().postUser(new Request().makeUrl(4, context),
                new JSONObject().put("email", email).put("password", password).toString());
        // A reply that is a JSON object counts as a successful sign-in; any other text counts as
        // refused.
        return answer.startsWith("{");
    }

    // ---- one test a job ----

    @Test
    public void j24_profileShowsEditsAndSavesToServer() throws Exception {
        ProfileActivity profile = profileOf("ana@example.com", "shake123");
        assertEquals("Ana", text(profile, R.id.edit_text_profile_user_name));
        assertFalse(profile.findViewById(R.id.edit_text_profile_user_name).isEnabled());

        // The toolbar button toggles: the first tap enters edit mode and relabels it Save, and the
        // second tap saves.
        App.tap(profile, R.id.edit_profile_toolbar);
        assertEquals(string(R.string.save), text(profile, R.id.edit_profile_toolbar));
        type(profile, R.id.edit_text_profile_user_name, "Anabel");
        App.tap(profile, R.id.edit_profile_toolbar);

        // Waits, rather than asserting at once, because the save reaches the server after the tap;
        // the match is an exact JSON fragment, so it depends on the server writing no spaces.
        assertTrue(App.await(() -> {
            String me = serverMe();
            return me != null && me.contains("\"firstName\":\"Anabel\"");
        }));
        assertTrue(App.await(() -> profile.findViewById(R.id.cancel_toolbar).getVisibility() == View.GONE));
        assertEquals(string(R.string.edit), text(profile, R.id.edit_profile_toolbar));
        assertTrue("Edit can be tapped again", profile.findViewById(R.id.edit_profile_toolbar).isClickable());
        // The local user store must hold the new name as well, not only the server.
        assertEquals("Anabel", new UserController().getUserProfile().getFirstName());
    }

    /**
     * Native graphics and a 360dp-wide screen give real text measurements, so the width check
     * below reflects actual rendering.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // real text widths, on a 360dp-wide screen
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void j25_changePasswordReachesServer() throws Exception {
        ProfileActivity profile = profileOf("ana@example.com", "shake123");
        App.tap(profile, R.id.linear_profile_change_password);
        TextView save = profile.findViewById(R.id.edit_profile_toolbar);
        // The Save label fits only if the view's width covers both paddings plus the measured
        // width of its text.
        assertTrue("Save shows whole beside the long title", save.getWidth() >= save.getTotalPaddingLeft()
                + save.getTotalPaddingRight() + save.getPaint().measureText(save.getText().toString()));
        type(profile, R.id.edit_text_actual_password, "shake123");
        type(profile, R.id.edit_text_new_password, "fresh456");
        // Only the current and new passwords have been typed so far; the repeat field is still
        // empty.
        assertFalse("Save waits for all three fields", profile.findViewById(R.id.edit_profile_toolbar).isEnabled());
        type(profile, R.id.edit_text_repeat_password, "fresh456");
        App.tap(profile, R.id.edit_profile_toolbar);

        assertTrue(App.await(() -> dialog().contains(string(R.string.password_success))));
        // Signing in with the new password proves that the server applied it.
        assertTrue(signsIn("ana@example.com", "fresh456"));
        assertEquals(string(R.string.profile), text(profile, R.id.title_toolbar));
        // After a successful change, the screen returns to the profile without the unsaved-changes
        // question.
        assertFalse("no unsaved-changes dialog after success", dialog().contains(string(R.string.you_have_unsaved_changes)));
        assertNotNull(profile.findViewById(R.id.edit_text_profile_user_name));
    }

    @Test
    public void j26_deactivateAccountReturnsToWelcome() throws Exception {
        ProfileActivity profile = profileOf("ana@example.com", "shake123");
        App.tap(profile, R.id.text_view_profile_disable_count);
        // Deactivation takes two dialogs: a confirmation first, then an acknowledgment once the
        // server has answered.
        assertTrue(dialog().contains(string(R.string.deactivate_account)));
        answer(DialogInterface.BUTTON_POSITIVE);

        assertTrue(App.await(() -> dialog().contains(string(R.string.account_deactivated))));
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(HomeActivity.class.getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
        assertTrue(profile.isFinishing()); // back from the welcome screen finds no stale profile
        // Besides the return to HomeActivity, the old credentials must now be refused, and both
        // the token and the local profile must be gone.
        assertFalse(signsIn("ana@example.com", "shake123"));
        assertNull(new Preferences(context).loadStringPreferences("token"));
        assertNull(new UserController().getUserProfile());
    }

    @Test
    public void j27_logOutFromEachDrawerFooter() throws Exception {
        // Each pass signs in and loads recipes again, because the previous pass's log-out cleared
        // the token, the profile and the recipes.
        for (Class<? extends Activity> type : new Class[]{ProfileActivity.class, HelpActivity.class, AboutActivity.class}) {
            App.signIn("ana@example.com", "shake123");
            App.loadRecipes();
            Activity activity = screen(type);
            App.tap(activity, R.id.drawer_footer);

            Intent home = shadowOf(activity).getNextStartedActivity();
            // The screen's simple name is the failure message, so a failure names the footer that
            // broke.
            assertEquals(type.getSimpleName(), HomeActivity.class.getName(), home.getComponent().getClassName());
            // The home intent carries the extra "user_disconnect" under the key
            // "user_disconnect_intent".
            assertEquals("user_disconnect", home.getStringExtra("user_disconnect_intent"));
            assertTrue(activity.isFinishing());
            assertNull(new Preferences(context).loadStringPreferences("token"));
            assertNull(new UserController().getUserProfile());
            assertTrue(new RecipeController().getAllRecipes().isEmpty());
        }
    }

    @Test
    public void j28_settingsSwitchesAndRows() throws Exception {
        // The reference is kept and read after the taps, so the test depends on this being the
        // live set that subscriptions change; clearing it first means "en" can only appear through
        // the taps below.
        Set<String> topics = FirebaseMessaging.getInstance().getSubscribedTopics();
        topics.clear();
        HelpActivity help = viaDrawer(2);
        android.widget.Checkable notifications = (android.widget.Checkable) help.findViewById(R.id.switch_notifications);
        assertTrue("on until switched off", notifications.isChecked());
        // The switch starts checked: the first tap turns it off, the second turns it back on and
        // subscribes, and the third turns it off and unsubscribes.
        App.tap(help, R.id.switch_notifications);
        App.tap(help, R.id.switch_notifications);
        assertTrue(topics.contains("en"));
        App.tap(help, R.id.switch_notifications);
        assertFalse(topics.contains("en"));
        assertFalse(notifications.isChecked());

        App.tap(help, R.id.switch_download_video);
        // The read defaults to false, so true proves that the tap wrote the preference.
        assertTrue(SPHelper.read(help, "SharedPreferencesHelper_default", "sp_download_video", false));

        App.tap(help, R.id.linear_container_twitter);
        Intent link = shadowOf(help).getNextStartedActivity();
        // The social row must open its link in a viewer, and the terms row must start
        // TermsActivity.
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://twitter.com/samplebarapp", link.getDataString());
        App.tap(help, R.id.linear_terms);
        assertEquals(TermsActivity.class.getName(), shadowOf(help).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void j29_aboutContactsByEmail() throws Exception {
        HelpActivity help = viaDrawer(2);
        App.tap(help, R.id.linear_information_about);
        Activity about = App.next();
        assertTrue(about instanceof AboutActivity);
        // Both the about screen and the terms screen are expected to leave the bar title empty.
        assertEquals("", App.barTitle(about));
        App.tap(about, R.id.btn_send_email);
        Intent mail = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // The mail intent addresses the app's contact string from resources as a mailto URI.
        assertEquals("mailto:" + string(R.string.inshake_email), mail.getDataString());
    }

    @Test
    public void j30_termsFromSettings() throws Exception {
        HelpActivity help = viaDrawer(2);
        App.tap(help, R.id.linear_terms);
        Activity terms = App.next();
        assertTrue(terms instanceof TermsActivity);
        assertEquals("", App.barTitle(terms));
        assertTrue(text(terms, R.id.text_view_term_1).length() > 0);
        terms.onBackPressed();
        // Back from terms finishes that screen.
        assertTrue(terms.isFinishing());
    }

    @Test
    public void j34_screensAndEventsReachAnalytics() throws Exception {
        // Clears earlier hits so that only this test's screens and events can match.
        Tracker.getSentHits().clear();
        ProfileActivity profile = profileOf("ana@example.com", "shake123");
        App.tap(profile, R.id.linear_profile_change_password);
        // Opening the profile logs a screen view; tapping change password logs one event and a
        // second screen view.
        assertTrue(hit("screenview", "EN_profile", null));
        assertTrue(hit("event", null, "ChangePassword"));
        assertTrue(hit("screenview", "EN_changePassword", null));

        // Without a token, the drawer opens a signed-out profile that shows the Facebook sign-in
        // button.
        new Preferences(context).deleteStringPreferences("token");
        ProfileActivity signedOut = viaDrawer(1);
        App.tap(signedOut, R.id.facebook);
        assertTrue("BaseFragment.trackEvent", hit("event", null, "SignInFacebook"));
    }

    /**
     * A null screen or action matches any value, while the type must match exactly; returns true
     * at the first hit that matches, and false on an empty list.
     */
    private static boolean hit(String type, String screen, String action) {
        for (Map<String, String> hit : Tracker.getSentHits()) {
            if (type.equals(hit.get("type")) && (screen == null || screen.equals(hit.get("screen")))
                    && (action == null || action.equals(hit.get("action")))) return true;
        }
        return false;
    }

    @Test
    public void j35_tokenRefreshSubscribesToLanguageTopic() {
        FirebaseMessaging.getInstance().getSubscribedTopics().clear();
        // Creates the service and delivers one start command with flags 0 and start id 1; after
        // that, the "en" topic must be subscribed.
        Robolectric.buildService(InShakeFirebaseInstanceIDService.class).create().startCommand(0, 1);
        assertTrue(FirebaseMessaging.getInstance().getSubscribedTopics().contains("en"));
    }

    // ---- rules, branches and error paths ----

    @Test
    public void j24_saveStaysDisabledUntilAValidChange() throws Exception {
        ProfileActivity profile = profileOf("ana@example.com", "shake123");
        View save = profile.findViewById(R.id.edit_profile_toolbar);
        App.tap(profile, R.id.edit_profile_toolbar);
        // Checks isClickable rather than isEnabled, because this screen gates Save on clickability
        // here.
        assertFalse("unchanged values", save.isClickable());
        // "ana@example" has no dot after the @, so it is rejected; a different valid address then
        // enables Save.
        type(profile, R.id.edit_text_profile_user_email, "ana@example");
        assertFalse("e-mail without a dot", save.isClickable());
        type(profile, R.id.edit_text_profile_user_email, "ana.ruiz@example.com");
        assertTrue(save.isClickable());
    }

    @Test
    public void j24_cancelAndBackAskBeforeDiscarding() throws Exception {
        ProfileActivity profile = profileOf("ana@example.com", "shake123");
        App.tap(profile, R.id.edit_profile_toolbar);
        type(profile, R.id.edit_text_profile_user_name, "Zed");
        App.tap(profile, R.id.cancel_toolbar);
        assertTrue(dialog().contains(string(R.string.you_have_unsaved_changes)));
        answer(DialogInterface.BUTTON_POSITIVE);
        // A positive answer discards the edit, restores "Ana" and the Edit label, and keeps the
        // screen open.
        assertEquals("Ana", text(profile, R.id.edit_text_profile_user_name));
        assertEquals(string(R.string.edit), text(profile, R.id.edit_profile_toolbar));
        assertFalse(profile.isFinishing());

        App.tap(profile, R.id.edit_profile_toolbar);
        // No text is typed after the second Edit tap, yet Back still asks; the question depends on
        // being in edit mode, not on a changed value.
        profile.onBackPressed();
        assertTrue(dialog().contains(string(R.string.you_have_unsaved_changes)));
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(profile.isFinishing());
        profile.onBackPressed();
        // Here a positive answer to Back's question leaves the screen.
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(profile.isFinishing());
    }

    // J25, find 7: the REST client's password change carries both passwords, so the server takes the new one.
    @Test
    public void j25_restPasswordChangeCarriesBothPasswords() throws Exception {
        App.signIn("ana@example.com", "shake123");
        // Calls the REST API directly with both the current and the new password, then proves the
        // change through a fresh sign-in.
        assertTrue(new RetrofitProvider(context).getAPIUser()
                .updatePassword(Map.of("currentPassword", "shake123", "newPassword", "fresh456")).execute().isSuccess());
        assertTrue(signsIn("ana@example.com", "fresh456"));
    }

    @Test
    public void j24_emailTakenByAnotherUserIsRefused() throws Exception {
        ProfileActivity profile = profileOf("ana@example.com", "shake123");
        App.tap(profile, R.id.edit_profile_toolbar);
        type(profile, R.id.edit_text_profile_user_email, "ben@example.com");
        App.tap(profile, R.id.edit_profile_toolbar);
        assertTrue(App.await(() -> dialog().contains(string(R.string.the_email_address_you_entered))));
        assertTrue(serverMe().contains("ana@example.com"));
    }

    @Test
    public void j25_mismatchedNewPasswordsAreCaughtOnTheDevice() throws Exception {
        ProfileActivity profile = profileOf("ana@example.com", "shake123");
        App.tap(profile, R.id.linear_profile_change_password);
        type(profile, R.id.edit_text_actual_password, "shake123");
        type(profile, R.id.edit_text_new_password, "fresh456");
        type(profile, R.id.edit_text_repeat_password, "fresh457");
        App.tap(profile, R.id.edit_profile_toolbar);
        // Checked without waiting: the mismatch alert appears right after the tap, and the old
        // password still works.
        assertTrue(dialog().contains(string(R.string.the_passwords_do_not_match)));
        assertTrue(signsIn("ana@example.com", "shake123"));
    }

    @Test
    public void j25_wrongCurrentPasswordGetsItsAlert() throws Exception {
        ProfileActivity profile = profileOf("ana@example.com", "shake123");
        App.tap(profile, R.id.linear_profile_change_password);
        type(profile, R.id.edit_text_actual_password, "guess000");
        type(profile, R.id.edit_text_new_password, "fresh456");
        type(profile, R.id.edit_text_repeat_password, "fresh456");
        App.tap(profile, R.id.edit_profile_toolbar);
        // Waits because the refusal comes from the server; the password stays unchanged.
        assertTrue(App.await(() -> dialog().contains(string(R.string.incorrect_password))));
        assertTrue(signsIn("ana@example.com", "shake123"));
    }

    @Test
    public void j25_cancelLeavesChangePasswordAfterOneQuestion() throws Exception {
        ProfileActivity profile = profileOf("ana@example.com", "shake123");
        App.tap(profile, R.id.linear_profile_change_password);
        App.tap(profile, R.id.cancel_toolbar);
        answer(DialogInterface.BUTTON_POSITIVE);
        // An empty dialog text proves that one positive answer was enough and that no second
        // question followed.
        assertEquals("", dialog());
        assertEquals(string(R.string.profile), text(profile, R.id.title_toolbar));
        assertEquals(View.GONE, profile.findViewById(R.id.cancel_toolbar).getVisibility());
        assertNotNull(profile.findViewById(R.id.edit_text_profile_user_name));
    }

    @Test
    public void j25_facebookOnlyAccountGetsTheSocialAccountAlert() throws Exception {
        // Builds a Facebook-only session by hand, posting an access token, then storing the
        // returned token and the parsed user as a sign-in would.
        String answer = new Request().postFacebookUser(new Request().makeUrl(5, context),
                new JSONObject().put("access_token", "cleo-facebook-token").toString());
        JSONObject session = new JSONObject(answer);
        new Preferences(context).saveStringPreferences("token", session.getString("token"));
        User cleo = new ParseJson().parseUser(session.getJSONObject("user").toString());
        new UserController().createOrUpdateUserProfile(cleo);

        ProfileActivity profile = viaDrawer(1);
        App.tap(profile, R.id.linear_profile_change_password);
        assertTrue(dialog().contains(string(R.string.social_media_account)));
        // The social-account alert replaces the password form, so its current-password field is
        // never shown.
        assertNull(profile.findViewById(R.id.edit_text_actual_password));
    }

    @Test
    public void j26_declinedDeactivationKeepsTheAccount() throws Exception {
        ProfileActivity profile = profileOf("ana@example.com", "shake123");
        App.tap(profile, R.id.text_view_profile_disable_count);
        answer(DialogInterface.BUTTON_NEGATIVE);
        // Gives the screen time to act on the refusal before checking that the account still
        // exists and that no screen was started.
        App.settle(300);
        assertNotNull(serverMe());
        assertNull(shadowOf(profile).getNextStartedActivity());
    }
}
