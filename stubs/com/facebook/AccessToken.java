// Stand-in for the Facebook SDK's AccessToken: the token a login hands over, and its expiry.
package com.facebook;

import java.util.Date;

/**
 * The access token of a signed-in Facebook account.
 */
public class AccessToken {

    private final String token;
    private final Date expires;

    public AccessToken(String token, Date expires) {
        this.token = token;
        this.expires = expires;
    }

    public String getToken() {
        return token;
    }

    public Date getExpires() {
        return expires;
    }
}
