// Stand-in for the Facebook SDK's LoginManager: starts the stand-in login activity.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;

import java.util.Collection;

/**
 * Starts Facebook logins. The result comes back to the activity under
 * FacebookActivity.REQUEST_CODE, and the host forwards it to CallbackManager.onActivityResult.
 */
public class LoginManager {

    private static final LoginManager INSTANCE = new LoginManager();

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void registerCallback(CallbackManager callbackManager,
                                 FacebookCallback<LoginResult> callback) {
        callbackManager.registerCallback(callback);
    }

    /** Starts the login activity; the stand-in grants every permission asked for. */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        activity.startActivityForResult(new Intent(activity, FacebookActivity.class),
                FacebookActivity.REQUEST_CODE);
    }

    /** Ends the Facebook session; the stand-in keeps none. */
    public void logOut() {
    }
}
