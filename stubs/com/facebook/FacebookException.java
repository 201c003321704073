// Stand-in for the Facebook SDK's FacebookException: a failed login.
package com.facebook;

/**
 * A Facebook login that failed.
 */
public class FacebookException extends RuntimeException {

    public FacebookException(String message) {
        super(message);
    }
}
