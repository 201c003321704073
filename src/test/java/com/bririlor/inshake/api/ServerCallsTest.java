package com.bririlor.inshake.api;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bririlor.inshake.App;
import com.bririlor.inshake.R;
import com.bririlor.inshake.models.User;
import com.bririlor.inshake.utils.GenericAsyncTask;
import com.bririlor.inshake.utils.ParseJson;
import com.bririlor.inshake.utils.Preferences;
import com.bririlor.inshake.utils.Request;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.atomic.AtomicBoolean;

import server.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Server calls that no screen test takes, through GenericAsyncTask against the replacement server.
 * Sign-in, sign-up and the recipe list are in StartAndSignInTest (J4-J6); the accepted profile update
 * and password change in the account screens' tests.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerCallsTest {

    @Before
    public void setUp() throws Exception {
        App.freshBus();
        ApiServer.start();
    }

    @After
    public void tearDown() {
        ApiServer.stop();
    }

    // J24/J25 error paths: a profile update to a taken e-mail (key 3) and a password change with a wrong
    // current password (key 9) show their alerts, call nobody back and change nothing on the server
    @Test
    public void refusedProfileUpdateAndPasswordChangeShowTheirAlerts() throws Exception {
        User ana = App.signIn("ana@example.com", "shake123");
        Activity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        ana.setEmail("ben@example.com");
        assertEquals(host.getString(R.string.the_email_address_you_entered), refusal(host, 3, new Gson().toJson(ana)));
        assertEquals(host.getString(R.string.the_password_you_entered_is_incorrect),
                refusal(host, 9, "{\"currentPassword\":\"wrong\",\"newPassword\":\"new1\"}"));
        Request request = new Request();
        String token = new Preferences(host).loadStringPreferences("token");
        assertEquals("ana@example.com", new ParseJson().parseUser(request.getJson(request.makeUrl(16, host), token)).getEmail());
        assertEquals("u1", App.signIn("ana@example.com", "shake123").getId());
    }

    /** Runs the app's task for the key, as the profile screen does, and answers the alert's message. */
    private static String refusal(Activity host, int key, String json) {
        AtomicBoolean calledBack = new AtomicBoolean();
        new GenericAsyncTask(true, true, json, new Request().makeUrl(key, host), key, null, host,
                response -> calledBack.set(true)).execute();
        assertTrue(App.await(() -> ShadowDialog.getLatestDialog() != null && message(ShadowDialog.getLatestDialog()) != null));
        App.settle(100);
        assertFalse(calledBack.get());
        String message = message(ShadowDialog.getLatestDialog());
        ShadowDialog.getLatestDialog().dismiss();
        return message;
    }

    private static String message(Dialog dialog) {
        View view = dialog.isShowing() ? dialog.findViewById(android.R.id.message) : null;
        return view instanceof TextView ? ((TextView) view).getText().toString() : null;
    }
}
