// Stand-in for the Facebook SDK's login activity: signs in the one stand-in account at once.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * The login screen that LoginManager starts for a result. It finishes at once with RESULT_OK and
 * the stand-in account's access token and expiry, which CallbackManager turns into a LoginResult.
 */
public class FacebookActivity extends Activity {

    /** Request code of a login; CallbackManager consumes the results under it. */
    public static final int REQUEST_CODE = 0xFB;
    /** Result extras: the access token (String) and its expiry (epoch millis, long). */
    public static final String EXTRA_TOKEN = "access_token";
    public static final String EXTRA_EXPIRES = "expires";

    private static final String TOKEN = "facebook-standin.user@example.com";
    private static final long LIFETIME_MILLIS = 60L * 24 * 60 * 60 * 1000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_OK, new Intent()
                .putExtra(EXTRA_TOKEN, TOKEN)
                .putExtra(EXTRA_EXPIRES, System.currentTimeMillis() + LIFETIME_MILLIS));
        finish();
    }
}
