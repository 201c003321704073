// Stand-in for Google Play services' GoogleAuthUtil: hands over an OAuth token for an account.
package com.google.android.gms.auth;

import android.content.Context;

import java.io.IOException;

/**
 * Gets OAuth tokens for signed-in accounts.
 */
public final class GoogleAuthUtil {

    private GoogleAuthUtil() {
    }

    /** The account's token: "google-" followed by the account name, for any scope. */
    public static String getToken(Context context, String accountName, String scope)
            throws IOException, GoogleAuthException {
        return "google-" + accountName;
    }
}
