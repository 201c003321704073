// Stand-in for the Google Mobile Ads SDK's MobileAds: nothing to set up, as no ad is fetched.
package com.google.android.gms.ads;

import android.content.Context;

/**
 * Entry point of the ads SDK stand-in.
 */
public final class MobileAds {

    private MobileAds() {
    }

    /** Sets the SDK up for the app's ad unit; the stand-in needs nothing. */
    public static void initialize(Context context, String applicationCode) {
    }
}
