// Stand-in for Firebase's instance id library (com.google.firebase.iid): this install's token is
// made once, at random, and kept while the process lives. No server is asked.
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {
    private static FirebaseInstanceId instance;

    private final String token = UUID.randomUUID().toString();

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            instance = new FirebaseInstanceId();
        }
        return instance;
    }

    /**
     * The token is never null here, unlike the real getToken before a token exists.
     */
    public String getToken() {
        return token;
    }
}
