/*
 * Event wrapping a User, set at construction and held in a private field; the class is marked
 * Serializable.
 */
package com.bririlor.inshake.events.login;

import com.bririlor.inshake.models.User;

import java.io.Serializable;

public class OnUserIsLoggedIn implements Serializable{
    private User user;

    public OnUserIsLoggedIn(User user) {
        this.user = user;
    }
}
