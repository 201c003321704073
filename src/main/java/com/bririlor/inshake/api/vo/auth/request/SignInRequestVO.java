/*
 * Email and password body that APIUser.signIn posts to auth/signin.
 */
package com.bririlor.inshake.api.vo.auth.request;

public class SignInRequestVO {
    public String email = null;
    public String password;
}
