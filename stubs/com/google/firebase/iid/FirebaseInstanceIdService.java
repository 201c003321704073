// Stand-in for Firebase's FirebaseInstanceIdService: a service told that the push token changed.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * A service that is told of a new push token: each start calls onTokenRefresh once.
 */
public class FirebaseInstanceIdService extends Service {

    /** Called when FirebaseInstanceId has a new token. */
    public void onTokenRefresh() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        onTokenRefresh();
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
