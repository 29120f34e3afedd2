// Stand-in for the ad SDK (see README, stubs/ads): only the members the app calls; it never fills.
package com.google.android.gms.ads.rewarded;

import android.content.Context;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdLoadCallback;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;

public abstract class RewardedAd {
    /** No ad server can be reached: every load ends in no fill. */
    public static void load(Context context, String adUnitId, AdRequest request, AdLoadCallback<RewardedAd> callback) {
        callback.onAdFailedToLoad(new AdError("no fill: " + adUnitId));
    }

    public abstract void setFullScreenContentCallback(FullScreenContentCallback callback);
}
