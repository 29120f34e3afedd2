// Stand-in for the ad SDK (see README, stubs/ads): only the members the app calls; it never fills.
package com.google.android.gms.ads.nativead;

import android.content.Context;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdLoadCallback;
import com.google.android.gms.ads.AdRequest;

public abstract class NativeAd {
    /** No ad server can be reached: every load ends in no fill. */
    public static void load(Context context, String adUnitId, AdRequest request, AdLoadCallback<NativeAd> callback) {
        callback.onAdFailedToLoad(new AdError("no fill: " + adUnitId));
    }

    public abstract String getHeadline();

    public abstract String getBody();

    public abstract void destroy();
}
