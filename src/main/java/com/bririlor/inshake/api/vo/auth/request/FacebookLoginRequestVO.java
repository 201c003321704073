package com.bririlor.inshake.api.vo.auth.request;

import com.google.gson.annotations.SerializedName;

/**
 * The Facebook sign-in body: the access token that the Facebook login handed over.
 */
public class FacebookLoginRequestVO {
    @SerializedName("access_token")
    public String accessToken;
    @SerializedName("token_type")
    public String tokenType;
    @SerializedName("expires_in")
    public String expires;

    public FacebookLoginRequestVO(String accessToken, String tokenType, String expires) {
        this.accessToken = accessToken;
        this.tokenType = tokenType;
        this.expires = expires;
    }
}
