// Stand-in for the Facebook SDK's CallbackManager: hands login results to the registered callback.
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import com.facebook.login.LoginResult;

import java.util.Date;

/**
 * Receives the activity results that the host forwards and passes a login's outcome to the
 * callback registered through LoginManager.
 */
public class CallbackManager {

    private FacebookCallback<LoginResult> callback;

    /** Makes callback managers. */
    public static class Factory {

        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    /** Called by LoginManager.registerCallback. */
    public void registerCallback(FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    /**
     * Returns true when the result is a login's (FacebookActivity.REQUEST_CODE): RESULT_OK with a
     * token calls onSuccess, RESULT_CANCELED onCancel, anything else onError.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != FacebookActivity.REQUEST_CODE) {
            return false;
        }
        if (callback == null) {
            return true;
        }
        if (resultCode == Activity.RESULT_OK && data != null
                && data.hasExtra(FacebookActivity.EXTRA_TOKEN)) {
            Date expires = new Date(data.getLongExtra(FacebookActivity.EXTRA_EXPIRES, 0));
            callback.onSuccess(new LoginResult(
                    new AccessToken(data.getStringExtra(FacebookActivity.EXTRA_TOKEN), expires)));
        } else if (resultCode == Activity.RESULT_CANCELED) {
            callback.onCancel();
        } else {
            callback.onError(new FacebookException("Facebook login failed"));
        }
        return true;
    }
}
