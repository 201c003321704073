/*
 * Sign-in response body, with the same token and user fields as sign-up.
 */
package com.bririlor.inshake.api.vo.auth.result;

public class SignInResultVO extends SignUpResultVO {
}
