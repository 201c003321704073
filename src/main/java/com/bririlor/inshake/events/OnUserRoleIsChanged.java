/*
 * Event carrying a User; subscribers read it through getUser, as the categories grid does for its
 * adapter.
 */
package com.bririlor.inshake.events;

import com.bririlor.inshake.models.User;

public class OnUserRoleIsChanged {
    User user;

    public User getUser() {
        return user;
    }

    public OnUserRoleIsChanged(User user) {
        this.user = user;
    }
}
