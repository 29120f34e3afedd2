// Stand-in for the ad SDK (see README, stubs/ads): only the members the app calls; it never fills.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    public static void initialize(Context context) {
    }
}
