// Stand-in for the Google Mobile Ads SDK's AdRequest: a request for a banner.
package com.google.android.gms.ads;

/**
 * A request for an ad, made by its Builder.
 */
public class AdRequest {

    private AdRequest() {
    }

    /** Builds ad requests. */
    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
