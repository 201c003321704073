// Stand-in for Google Analytics' GoogleAnalytics: makes trackers that keep their hits in memory.
package com.google.android.gms.analytics;

import android.content.Context;

/**
 * Entry point of the analytics stand-in.
 */
public final class GoogleAnalytics {

    private static final GoogleAnalytics INSTANCE = new GoogleAnalytics();

    private GoogleAnalytics() {
    }

    public static GoogleAnalytics getInstance(Context context) {
        return INSTANCE;
    }

    /** A tracker for the property; every tracker adds to the one hit list, Tracker.getSentHits. */
    public Tracker newTracker(String trackingId) {
        return new Tracker();
    }
}
