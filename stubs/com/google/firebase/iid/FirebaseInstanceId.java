// Stand-in for Firebase's FirebaseInstanceId: a push token made on the device, sent nowhere.
package com.google.firebase.iid;

import java.util.UUID;

/**
 * The app instance's identity for push messages.
 */
public final class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private final String token = UUID.randomUUID().toString();

    private FirebaseInstanceId() {
    }

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    /** This instance's push token: a random id, the same for the life of the process. */
    public String getToken() {
        return token;
    }
}
