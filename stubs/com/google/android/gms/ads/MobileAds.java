// Stand-in for Google's Mobile Ads SDK (com.google.android.gms.ads): no ad service is reached, so
// there is nothing to initialize.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    public static void initialize(Context context, String applicationId) {
    }
}
