/*
 * Body for Google sign-in; Gson writes accessToken under the key access_token.
 */
package com.bririlor.inshake.api.vo.auth.request;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class GoogleLoginRequestVO implements Serializable{
    @SerializedName("access_token")
    public String accessToken;
}
