// Stand-in for Google Analytics' Tracker: keeps the hits it is sent in memory instead of sending.
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Sends hits for the screen set last. Every tracker adds its hits, with the key "screen" set to
 * that screen name (when one is set), to one list in memory: getSentHits().
 */
public class Tracker {

    private static final List<Map<String, String>> SENT_HITS = new ArrayList<>();

    private String screenName;

    Tracker() {
    }

    /** Every hit sent so far, oldest first; tests may read and clear it. */
    public static List<Map<String, String>> getSentHits() {
        return SENT_HITS;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> hit) {
        Map<String, String> sent = new HashMap<>(hit);
        if (screenName != null) {
            sent.put("screen", screenName);
        }
        synchronized (SENT_HITS) {
            SENT_HITS.add(sent);
        }
    }
}
