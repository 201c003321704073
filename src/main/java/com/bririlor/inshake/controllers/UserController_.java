package com.bririlor.inshake.controllers;

import android.content.Context;

/**
 * Holds a Context for the bean. init_ has nothing to set up.
 */
public final class UserController_
    extends UserController
{

    private Context context_;

    private UserController_(Context context) {
        context_ = context;
        init_();
    }

    public static UserController_ getInstance_(Context context) {
        // Every call builds a new instance; nothing is cached.
        return new UserController_(context);
    }

    private void init_() {
    }

    public void rebind(Context context) {
        // Swaps the context and runs init_ again.
        context_ = context;
        init_();
    }

}
