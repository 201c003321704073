/*
 * Event type with no payload; subscribers react to its class alone.
 */
package com.bririlor.inshake.events;

public class OnRecipesIsRefreshed {

    public OnRecipesIsRefreshed() {
    }
}
