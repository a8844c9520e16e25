package com.meltevia.aovwallpaper;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {

    private void sendTokenToServer(String token) {
    }

    @Override
    public void a() {
        String tag = "MyFirebaseIIDService";
        String token = FirebaseInstanceId.a().c();
        Log.d(tag, "Refreshed token");
        sendTokenToServer(token);
    }
}
