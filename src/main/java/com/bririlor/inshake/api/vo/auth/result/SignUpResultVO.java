/*
 * Serializable sign-up response that holds the auth token and the user the server returns.
 */
package com.bririlor.inshake.api.vo.auth.result;

import com.bririlor.inshake.models.User;

import java.io.Serializable;

public class SignUpResultVO implements Serializable {

  public String token;

  public User user;

}
