/*
 * Each call looks up the app-private preferences file by name and touches one boolean key; read
 * answers the default when the key is absent.
 */
package com.bririlor.inshake.utils;

import android.content.Context;

/**
 * Reads and writes boolean settings in a named SharedPreferences file.
 */
public class SPHelper {

    public static boolean read(Context context, String file, String key, boolean defaultValue) {
        return context.getSharedPreferences(file, Context.MODE_PRIVATE).getBoolean(key, defaultValue);
    }

    public static void write(Context context, String file, String key, boolean value) {
        context.getSharedPreferences(file, Context.MODE_PRIVATE).edit().putBoolean(key, value).apply();
    }
}
