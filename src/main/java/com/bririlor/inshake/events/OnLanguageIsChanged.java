/*
 * Event type with no payload; subscribers react to its class alone.
 */
package com.bririlor.inshake.events;

public class OnLanguageIsChanged {

    public OnLanguageIsChanged() {
    }
}
