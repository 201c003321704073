package com.bririlor.inshake.events;

/**
 * Event for starting a loading progress dialog.
 */
public class OnLoadingStart {

    /**
     * Has no fields, so posting an instance is the whole signal.
     */
    public OnLoadingStart() {
    }
}
