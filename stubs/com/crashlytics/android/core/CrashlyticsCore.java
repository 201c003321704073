// Stand-in for Crashlytics' CrashlyticsCore: the core kit's settings.
package com.crashlytics.android.core;

/**
 * The settings of crash reporting, made by its Builder.
 */
public class CrashlyticsCore {

    private CrashlyticsCore() {
    }

    /** Builds the core kit. */
    public static class Builder {

        /** Turns reporting off; the stand-in reports nowhere, so there is nothing to turn off. */
        public Builder disabled(boolean disabled) {
            return this;
        }

        public CrashlyticsCore build() {
            return new CrashlyticsCore();
        }
    }
}
