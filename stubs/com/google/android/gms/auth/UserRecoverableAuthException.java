// Stand-in for Google Play services' UserRecoverableAuthException: a token the user must first
// grant, which the stand-in never asks for.
package com.google.android.gms.auth;

import android.content.Intent;

/**
 * A token failure that the user can mend on the screen its intent opens.
 */
public class UserRecoverableAuthException extends GoogleAuthException {

    private final Intent intent;

    public UserRecoverableAuthException(String message, Intent intent) {
        super(message);
        this.intent = intent;
    }

    public Intent getIntent() {
        return intent;
    }
}
