/*
 * Runs when Firebase issues a new instance ID token: it reads the current token, logs that a
 * refresh happened without logging the value, and passes the token to sendTokenToServer.
 */
package com.meltevia.aovwallpaper;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {

    private void sendTokenToServer(String token) {
    }

    @Override
    public void onTokenRefresh() {
        String tag = "MyFirebaseIIDService";
        String token = FirebaseInstanceId.getInstance().getToken();
        Log.d(tag, "Refreshed token");
        sendTokenToServer(token);
    }
}
