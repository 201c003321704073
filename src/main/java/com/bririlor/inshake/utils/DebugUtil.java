package com.bririlor.inshake.utils;

import android.util.Log;

/**
 * Writes the app's debug messages and caught exceptions to the log under one tag.
 */
public class DebugUtil {

    private static final String TAG = "InShake";

    public static void log(String message) {
        Log.d(TAG, String.valueOf(message));
    }

    public static void log(Throwable throwable) {
        Log.e(TAG, String.valueOf(throwable.getMessage()), throwable);
    }
}
