package com.bririlor.inshake.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.bririlor.inshake.App;
import com.bririlor.inshake.InShakeApp;
import com.bririlor.inshake.R;
import com.bririlor.inshake.controllers.CategoryController;
import com.bririlor.inshake.controllers.RecipeController;
import com.bririlor.inshake.controllers.UserController;
import com.bririlor.inshake.events.login.OnLoginWentWrong;
import com.bririlor.inshake.utils.BusProvider;
import com.bririlor.inshake.utils.Preferences;
import com.bririlor.inshake.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVideoView;

import java.security.Permission;
import java.time.Duration;
import java.util.Date;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** App start, splash, welcome screen, sign-in, sign-up and forgot password (J1-J6, J9), run as a user runs them. */
@RunWith(RobolectricTestRunner.class)
public class StartAndSignInTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private final Preferences preferences = new Preferences(RuntimeEnvironment.getApplication());

    @Rule
    public final ExternalResource server = App.server();

    // J1: the start sets up the database and the image loader; a crash wipes the user data and exits with 1
    @Test
    public void j1_appStartSetsUpAndACrashWipesTheUserData() throws Exception {
        assertTrue(ImageLoader.getInstance().isInited());
        App.signIn("ana@example.com", "shake123");
        App.loadRecipes();
        assertEquals("u1", new UserController().getUserProfile().getId());
        SecurityManager before = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }

            @Override
            public void checkPermission(Permission permission) {
            }
        });
        try {
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new RuntimeException("crash"));
            fail("the crash handler did not exit");
        } catch (SecurityException exit) {
            assertEquals("exit 1", exit.getMessage());
        } finally {
            System.setSecurityManager(before);
        }
        assertNull(preferences.loadStringPreferences("token"));
        assertNull(new UserController().getUserProfile());
        assertTrue(new RecipeController().getAllRecipes().isEmpty());
        assertTrue(new CategoryController().getAllCategories().isEmpty());
    }

    // J1 (mend: "last_access" is written when a screen stops): a start within the hour keeps the user data, one after it wipes it
    @Test
    public void j1_aStartAnHourAfterLeavingAScreenWipesTheUserData() throws Exception {
        App.signIn("ana@example.com", "shake123");
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class, new Intent()).setup();
        home.pause().stop();
        Date last = Utils.stringToDate(preferences.loadStringPreferences("last_access"));
        assertTrue(System.currentTimeMillis() - last.getTime() < 120000);
        ((InShakeApp) app).onCreate();
        assertNotNull(preferences.loadStringPreferences("token"));
        preferences.saveStringPreferences("last_access", Utils.formatDate(new Date(System.currentTimeMillis() - 7200000)));
        ((InShakeApp) app).onCreate();
        assertNull(preferences.loadStringPreferences("token"));
        assertNull(new UserController().getUserProfile());
    }

    // J2: with a stored token the splash goes straight to the list screen
    @Test
    public void j2_splashWithAStoredTokenOpensTheList() throws Exception {
        App.signIn("ana@example.com", "shake123");
        Activity splash = App.open(SplashActivity_.class, new Intent());
        assertTrue(splash.isFinishing());
        assertEquals(ListActivity_.class.getName(), nextScreen());
    }

    // J2: without a token the splash waits 3 s, then opens the welcome screen
    @Test
    public void j2_splashWithoutATokenOpensTheWelcomeScreenAfterThreeSeconds() throws Exception {
        Activity splash = App.open(SplashActivity_.class, new Intent());
        assertNull(nextScreen());
        Thread.sleep(3300);
        App.settle(200);
        assertEquals(HomeActivity.class.getName(), nextScreen());
        assertTrue(splash.isFinishing());
    }

    // J3: the welcome video plays and starts again when it ends; the pager moves on by itself (its first tick
    // re-selects the page it shows) and one of four dots marks it
    @Test
    public void j3_welcomeScreenLoopsItsVideoAndAdvancesItsPager() {
        HomeActivity home = App.open(HomeActivity.class, new Intent());
        VideoView video = home.findViewById(R.id.video_view_home);
        ShadowVideoView shadowVideo = shadowOf(video);
        assertTrue(shadowVideo.getVideoURIString().endsWith("/" + R.raw.homescreenanimation));
        video.stopPlayback();
        shadowVideo.getOnCompletionListener().onCompletion(null);
        assertEquals(ShadowVideoView.START, shadowVideo.getCurrentVideoState());
        ViewPager pager = home.findViewById(R.id.container);
        int page = pager.getCurrentItem();
        int dot = litDot(home);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(6100));
        assertNotEquals(page, pager.getCurrentItem());
        assertNotEquals(dot, litDot(home));
    }

    // J3, find 14: a welcome screen that is gone stops turning its pager
    @Test
    public void j3_aClosedWelcomeScreenStopsItsPager() {
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class, new Intent()).setup();
        ViewPager pager = home.get().findViewById(R.id.container);
        home.pause().stop().destroy();
        int page = pager.getCurrentItem();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(6100));
        assertEquals(page, pager.getCurrentItem());
    }

    // J4: "entrar" enters without an account: the list screen opens and stores the server's recipes and categories
    @Test
    public void j4_enterWithoutAnAccountOpensTheListWithTheServersRecipes() throws Exception {
        HomeActivity home = App.open(HomeActivity.class, new Intent());
        App.tap(home, R.id.entrar);
        assertTrue(home.isFinishing());
        assertTrue(App.next() instanceof ListActivity_);
        assertTrue(App.await(() -> new RecipeController().getAllRecipes().size() == 6
                && new CategoryController().getAllCategories().size() == 4));
        assertNull(preferences.loadStringPreferences("token"));
    }

    // J5: e-mail sign-in on the welcome screen (auth/signin through LoginController) keeps the token and profile, stores categories and recipes, then opens the list
    @Test
    public void j5_emailSignInOnTheWelcomeScreenOpensTheList() throws Exception {
        HomeActivity home = App.open(HomeActivity.class, new Intent());
        View panel = homeLogin(home, "ana@example.com", "shake123");
        panel.findViewById(R.id.init_button).performClick();
        assertTrue(App.await(home::isFinishing));
        assertEquals(ListActivity_.class.getName(), nextScreen());
        assertNotNull(preferences.loadStringPreferences("token"));
        assertEquals("Ana Ruiz", new UserController().getUserProfile().getDisplayName());
        assertEquals(4, new CategoryController().getAllCategories().size());
        assertEquals(2, new RecipeController().getRecipesByBookmarkUser().size());
    }

    // J5: each sign-in error code shows its alert: 401 wrong password and 404 unknown e-mail from the server, 400 and 406 as posted
    @Test
    public void j5_signInErrorsShowTheAlertOfTheirCode() throws Exception {
        HomeActivity home = App.open(HomeActivity.class, new Intent());
        View panel = homeLogin(home, "ana@example.com", "wrong");
        panel.findViewById(R.id.init_button).performClick();
        assertTrue(App.await(() -> alertText().contains(home.getString(R.string.error_wrong_email_or_password))));
        ((EditText) panel.findViewById(R.id.email)).setText("zoe@example.com");
        panel.findViewById(R.id.init_button).performClick();
        assertTrue(App.await(() -> alertText().contains(home.getString(R.string.user_does_not_exist))));
        BusProvider.getInstance().post(new OnLoginWentWrong(400));
        App.settle(100);
        assertTrue(alertText().contains(home.getString(R.string.there_was_an_error_with_the_user_login)));
        BusProvider.getInstance().post(new OnLoginWentWrong(406));
        App.settle(100);
        assertTrue(alertText().contains(home.getString(R.string.error_email_facebook)));
        assertNull(preferences.loadStringPreferences("token"));
        assertFalse(home.isFinishing());
    }

    // J5 (mends: LoginActivity_ and ListActivity_ are started): the unlock gate's e-mail button opens the sign-in tab, whose sign-in opens the list
    @Test
    public void j5_signInTabFromTheUnlockGateOpensTheList() throws Exception {
        Intent gate = new Intent(app, EnterLoginActivity.class).putExtra("login_activity_to_unlock_intent", "");
        EnterLoginActivity enter = App.open(EnterLoginActivity.class, gate);
        assertEquals("", App.barTitle(enter));
        enter.onButtonEmail();
        Activity login = App.next();
        assertEquals("", App.barTitle(login));
        ((EditText) login.findViewById(R.id.enter_email)).setText("ben@example.com");
        ((EditText) login.findViewById(R.id.enter_pass)).setText("smoothie1");
        App.tap(login, R.id.btn_enter);
        assertTrue(App.await(login::isFinishing));
        assertEquals(ListActivity_.class.getName(), nextScreen());
        assertEquals("u2", new UserController().getUserProfile().getId());
        new Utils().activityIntent(null, false, "list_activity", "login_activity", login);
        assertEquals(LoginActivity_.class.getName(), nextScreen());
    }

    // J6: sign-up in the "sign up" tab (auth/signup): a taken e-mail (409) shows "user exists"; a new one is kept and opens the list
    @Test
    public void j6_signUpKeepsTheNewAccountAndOpensTheList() throws Exception {
        Activity login = openSignIn();
        ((ViewPager) login.findViewById(R.id.viewPager_tabs)).setCurrentItem(1);
        App.settle(100);
        fill(login, R.id.login_name, "Dan", R.id.login_last_name, "Lee", R.id.login_email, "ben@example.com",
                R.id.login_pass, "pw1", R.id.login_pass_repeat, "pw1");
        App.tap(login, R.id.btn_login);
        assertTrue(App.await(() -> alertText().contains(login.getString(R.string.user_exists))));
        fill(login, R.id.login_email, "dan@example.com");
        App.tap(login, R.id.btn_login);
        assertTrue(App.await(login::isFinishing));
        assertEquals(ListActivity_.class.getName(), nextScreen());
        assertEquals("dan@example.com", new UserController().getUserProfile().getEmail());
        assertEquals("Dan Lee", App.signIn("dan@example.com", "pw1").getDisplayName());
    }

    // J5/J6: the forms keep their button disabled until valid: a malformed e-mail at sign-in, mismatched passwords at sign-up
    @Test
    public void j5j6_formsKeepTheirButtonDisabledUntilValid() {
        Activity login = openSignIn();
        View enter = login.findViewById(R.id.btn_enter);
        fill(login, R.id.enter_email, "ana@example", R.id.enter_pass, "shake123");
        assertFalse(enter.isEnabled());
        fill(login, R.id.enter_email, "ana@example.com");
        assertTrue(enter.isEnabled());
        View signUp = login.findViewById(R.id.btn_login);
        fill(login, R.id.login_name, "Dan", R.id.login_email, "dan@example.com", R.id.login_pass, "pw1",
                R.id.login_pass_repeat, "pw2");
        assertFalse(signUp.isEnabled());
        fill(login, R.id.login_pass_repeat, "pw1");
        assertTrue(signUp.isEnabled());
    }

    // J9: forgot password on the welcome screen (auth/forgot, GenericAsyncTask key 11) answers "email sent"
    @Test
    public void j9_forgotPasswordOnTheWelcomeScreenSendsTheMail() {
        HomeActivity home = App.open(HomeActivity.class, new Intent());
        homeLogin(home, "", "").findViewById(R.id.forgot_password_button).performClick();
        App.settle(200);
        View form = home.getSupportFragmentManager().findFragmentById(R.id.container_fragment_login).getView();
        View send = form.findViewById(R.id.init_button);
        ((EditText) form.findViewById(R.id.email)).setText("ana@example");
        assertFalse(send.isEnabled());
        ((EditText) form.findViewById(R.id.email)).setText("ana@example.com");
        send.performClick();
        assertTrue(App.await(() -> alertText().contains(home.getString(R.string.chek_your_email))));
    }

    // J9: ForgotPasswordActivity from the sign-in tab: an unknown e-mail and a social-only account get their alerts; a known one closes it after OK
    @Test
    public void j9_forgotPasswordFromTheSignInTabAnswersEachResultWord() throws Exception {
        App.tap(openSignIn(), R.id.textView_forgotPass);
        Activity forgot = App.next();
        assertEquals("", App.barTitle(forgot));
        fill(forgot, R.id.editText_email, "zoe@example.com");
        App.tap(forgot, R.id.button_send);
        assertTrue(App.await(() -> alertText().contains(forgot.getString(R.string.we_couldnt_find_account))));
        fill(forgot, R.id.editText_email, "cleo@example.com");
        App.tap(forgot, R.id.button_send);
        assertTrue(App.await(() -> alertText().contains(forgot.getString(R.string.it_looks_like_you_already))));
        fill(forgot, R.id.editText_email, "ana@example.com");
        App.tap(forgot, R.id.button_send);
        assertTrue(App.await(() -> alertText().contains(forgot.getString(R.string.chek_your_email))));
        assertFalse(forgot.isFinishing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        App.settle(100);
        assertTrue(forgot.isFinishing());
    }

    /** Opens LoginActivity_ as LoginFragment's e-mail button does. */
    private Activity openSignIn() {
        Intent intent = LoginActivity_.intent(app).get().putExtra("login_activity_to_favorites_intent", "");
        return App.open(LoginActivity_.class, intent);
    }

    /** Taps the welcome screen's `email` button and fills the sign-in panel that it shows. */
    private static View homeLogin(HomeActivity home, String email, String password) {
        App.tap(home, R.id.email);
        View panel = home.getSupportFragmentManager().findFragmentById(R.id.container_fragment_login).getView();
        ((EditText) panel.findViewById(R.id.email)).setText(email);
        ((EditText) panel.findViewById(R.id.password)).setText(password);
        return panel;
    }

    /** Types each (id, text) pair into the screen's fields. */
    private static void fill(Activity screen, Object... idsAndTexts) {
        for (int i = 0; i < idsAndTexts.length; i += 2) {
            ((EditText) screen.findViewById((Integer) idsAndTexts[i])).setText((String) idsAndTexts[i + 1]);
        }
    }

    private String nextScreen() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    /** The index of the one welcome dot shown at full strength. */
    private static int litDot(Activity home) {
        int[] dots = {R.id.circle_1, R.id.circle_2, R.id.circle_3, R.id.circle_4};
        int lit = -1;
        for (int i = 0; i < dots.length; i++) {
            if (((ImageView) home.findViewById(dots[i])).getImageAlpha() == 250) {
                assertEquals(-1, lit);
                lit = i;
            }
        }
        return lit;
    }

    /** The words shown by the latest dialog, while it shows. */
    private static String alertText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        StringBuilder text = new StringBuilder();
        if (dialog != null && dialog.isShowing()) collect(dialog.getWindow().getDecorView(), text);
        return text.toString();
    }

    private static void collect(View view, StringBuilder text) {
        if (view instanceof TextView) text.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), text);
        }
    }
}
