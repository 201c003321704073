// Stand-in for Fabric: starts the given kits; the stand-in kits need no start.
package io.fabric.sdk.android;

import android.content.Context;

import com.crashlytics.android.Crashlytics;

/**
 * Entry point of the Fabric stand-in.
 */
public final class Fabric {

    private Fabric() {
    }

    public static void with(Context context, Crashlytics kit) {
    }
}
