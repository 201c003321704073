/*
 * Prepares app-wide services when the process starts: the database, the image loader, Crashlytics
 * through Fabric, and a default handler for uncaught exceptions. It reads the last_access
 * preference that BaseActivity.onStop writes. When that time is older than the cutoff or cannot be
 * parsed, it wipes stored recipes, categories, the user profile and the token. clearUserData is
 * shared by startup, the crash handler and onTerminate, and getDefaultTracker supplies the
 * analytics tracker that BaseActivity uses.
 */
package com.bririlor.inshake;

import android.app.Application;
import android.content.Context;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.core.CrashlyticsCore;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.bririlor.inshake.controllers.CategoryController;
import com.bririlor.inshake.controllers.RecipeController;
import com.bririlor.inshake.controllers.UserController;
import com.bririlor.inshake.database.DatabaseManager;
import com.bririlor.inshake.utils.DebugUtil;
import com.bririlor.inshake.utils.Preferences;
import com.bririlor.inshake.utils.Utils;

import io.fabric.sdk.android.Fabric;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

public class InShakeApp extends Application {

    private RecipeController mRecipeController;
    private CategoryController mCategoryController;
    private UserController mUserController;

    @Override
    public void onCreate() {
        super.onCreate();
        DatabaseManager.init(this);

        new Utils().imageLoaderInst(this);
        Crashlytics crashlyticsKit = new Crashlytics.Builder()
                .core(new CrashlyticsCore.Builder().disabled(false).build())
                .build();
        // Initialize Fabric with crashlytics enabled.
        Fabric.with(this, crashlyticsKit);


        Preferences preferences = new Preferences();
        preferences.initPreferences(getApplicationContext());
        try {
            // Clear user data when the last access is more than an hour ago.
            String lastAccess = preferences.loadStringPreferences("last_access");
            // A missing or empty value skips the check, so nothing is wiped when no access has
            // been recorded yet.
            if (lastAccess != null && !lastAccess.equals("")) {
                Date dateLastAccess = Utils.stringToDate(lastAccess);
                Calendar currentDate = Calendar.getInstance();
                // Moves the current time back one hour on the 12-hour field; the lenient Calendar
                // rolls the date back when the field drops below zero, so at 00:20 the cutoff
                // becomes 23:20 of the previous day.
                int inconsistentHour = currentDate.get(Calendar.HOUR) - 1;
                currentDate.set(Calendar.HOUR, inconsistentHour);
                // Example: a last access of 09:10 with the time now 10:30 gives a cutoff of 09:30,
                // so the data is cleared; a last access of 09:45 keeps it.
                if (dateLastAccess.getTime() < currentDate.getTime().getTime()) {
                    clearUserData();
                }
            }
        } catch (ParseException parseEx) {
            // An unparsable timestamp is treated like an expired one.
            clearUserData();
            DebugUtil.log(parseEx);
        } catch (Exception e) {
            DebugUtil.log(e);
        }

        // Replaces the process default handler: the crash is logged and reported, user data is
        // wiped, and the process ends with status 1 without handing the error to any earlier
        // handler.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable ex) {
                DebugUtil.log(ex);
                Crashlytics.logException(ex);
                clearUserData();
                System.exit(1);
            }
        });

    }

    @Override
    public void onTerminate() {
        clearUserData();
        super.onTerminate();
    }

    /**
     * Creates each controller on first use and keeps it in its field, then deletes every recipe,
     * every category and the user profile, and removes the token preference.
     */
    private void clearUserData() {
        if (mRecipeController == null) {
            mRecipeController = new RecipeController();
        }
        mRecipeController.deleteAllRecipes();

        if (mCategoryController == null) {
            mCategoryController = new CategoryController();
        }
        mCategoryController.deleteAllCategories();

        if (mUserController == null) {
            mUserController = new UserController();
        }
        mUserController.deleteUserProfile();

        Preferences preferences = new Preferences();
        preferences.initPreferences(getApplicationContext());
        preferences.deleteStringPreferences("token");
    }

    synchronized public Tracker getDefaultTracker(Context context) {
        // Each call creates a new tracker; null is returned if the analytics calls throw.
        Tracker mTracker = null;
        try {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(context);
            mTracker = analytics.newTracker("UA-00000000-0");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mTracker;
    }


}
