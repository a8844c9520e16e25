/*
 * Shows the splash layout and initializes Firebase and the Mobile Ads SDK. After a 3-second delay
 * it opens MainActivity and finishes itself, so Back does not return here.
 */
package com.meltevia.aovwallpaper;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.google.android.gms.ads.MobileAds;
import com.google.firebase.FirebaseApp;

public class Splash extends Activity {
    private Handler handler     = new Handler();
    private Runnable launchMainRunnable;
    private long splashDelay    = 3000;

    private void openMain() {
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);
        FirebaseApp.initializeApp(getApplicationContext());
        MobileAds.initialize(getApplicationContext(), "ca-app-pub-XXXXXXXXXXXXXXXX~XXXXXXXXXX");
        launchMainRunnable  = new Runnable() {
            @Override
            public void run() {
                openMain();
            }
        };
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (launchMainRunnable != null) {
            handler.removeCallbacks(launchMainRunnable);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (launchMainRunnable != null) {
            handler.postDelayed(launchMainRunnable, splashDelay);
        }
    }
}
