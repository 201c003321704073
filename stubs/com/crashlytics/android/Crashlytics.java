// Stand-in for Crashlytics: writes logged exceptions to the device log instead of reporting them.
package com.crashlytics.android;

import android.util.Log;

import com.crashlytics.android.core.CrashlyticsCore;

/**
 * The crash reporting kit, made by its Builder and started with Fabric.with.
 */
public class Crashlytics {

    private Crashlytics() {
    }

    /** Builds the kit around its core. */
    public static class Builder {

        public Builder core(CrashlyticsCore core) {
            return this;
        }

        public Crashlytics build() {
            return new Crashlytics();
        }
    }

    /** Records a caught exception: the stand-in logs it on the device only. */
    public static void logException(Throwable throwable) {
        Log.e("Crashlytics", "Logged exception", throwable);
    }
}
