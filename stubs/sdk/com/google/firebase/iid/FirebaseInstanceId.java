// Stand-in for Firebase's FirebaseInstanceId: the push token is a random id, made anew when the
// token is rotated (FirebaseInstanceIdService then hears of it).
package com.google.firebase.iid;

import java.util.UUID;

public final class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private volatile String token = UUID.randomUUID().toString();

    private FirebaseInstanceId() {
    }

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public String getToken() {
        return token;
    }

    void rotate() {
        token = UUID.randomUUID().toString();
    }
}
