// Stand-in for Google Play services' GoogleAuthException: a token that could not be had.
package com.google.android.gms.auth;

/**
 * A failure to get an OAuth token.
 */
public class GoogleAuthException extends Exception {

    public GoogleAuthException(String message) {
        super(message);
    }
}
