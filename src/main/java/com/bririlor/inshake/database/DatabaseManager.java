package com.bririlor.inshake.database;

import android.content.Context;

/**
 * Holds the app's one database helper. init runs first, in InShakeApp.onCreate; the controllers
 * then take their DAOs from getHelper on any thread.
 */
public class DatabaseManager {

    private static DatabaseHelper helper;

    public static void init(Context context) {
        helper = new DatabaseHelper(context.getApplicationContext());
    }

    public static DatabaseHelper getHelper() {
        return helper;
    }
}
