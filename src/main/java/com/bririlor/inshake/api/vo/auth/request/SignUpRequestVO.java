/*
 * Copies the five sign-up fields from a User once, in the constructor; changes made to that User
 * afterwards don't reach this body.
 */
package com.bririlor.inshake.api.vo.auth.request;

import com.bririlor.inshake.models.User;

/**
 * The sign-up body: the new user's names, e-mail and password.
 */
public class SignUpRequestVO {
    public String firstName;
    public String lastName;
    public String displayName;
    public String email;
    public String password;

    public SignUpRequestVO(User user) {
        this.firstName = user.getFirstName();
        this.lastName = user.getLastName();
        this.displayName = user.getDisplayName();
        this.email = user.getEmail();
        this.password = user.getPassword();
    }
}
