/*
 * On each instance ID token refresh, logs the new token and subscribes to a messaging topic named
 * after the device language code, for example "en" on an English device.
 */
package com.bririlor.inshake.utils;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.Locale;

public class InShakeFirebaseInstanceIDService extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {
        // Get updated InstanceID token.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Log.d("Answers", "Refreshed token: " + refreshedToken);

        /*Subscribing to the locale*/
        FirebaseMessaging.getInstance().subscribeToTopic(Locale.getDefault().getLanguage());
    }
}
