package com.bririlor.inshake.events;

/**
 * Event for closing a loading progress dialog.
 */
public class OnLoadingStop {

    /**
     * Has no fields, so posting an instance is the whole signal.
     */
    public OnLoadingStop() {
    }
}
