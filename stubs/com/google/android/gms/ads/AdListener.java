// Stand-in for Google's Mobile Ads SDK (com.google.android.gms.ads): callbacks do nothing until
// overridden.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdClosed() {
    }
}
