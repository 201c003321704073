package com.bririlor.inshake.utils;

import org.greenrobot.eventbus.EventBus;

/**
 * The app's one shared event bus. Events are posted sticky, so a screen that registers after the
 * post still gets it; every subscriber clears the sticky events once registered.
 */
public class BusProvider {

    private static final BusProvider INSTANCE = new BusProvider();

    public static BusProvider getInstance() {
        return INSTANCE;
    }

    public EventBus getBus() {
        return EventBus.getDefault();
    }

    public void post(Object event) {
        getBus().postSticky(event);
    }
}
