// Stand-in for the Facebook SDK's FacebookSdk: nothing to set up, as it reaches no server.
package com.facebook;

import android.content.Context;

/**
 * Entry point of the Facebook SDK stand-in.
 */
public final class FacebookSdk {

    private FacebookSdk() {
    }

    /** Sets up the SDK; the stand-in needs nothing. */
    public static void sdkInitialize(Context context) {
    }
}
