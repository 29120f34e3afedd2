// Stand-in for the ad SDK (see README, stubs/ads): only the members the app calls; it never fills.
package com.yandex.mobile.ads.interstitial;

import android.content.Context;

import com.yandex.mobile.ads.common.AdLoader;

public class InterstitialAdLoader extends AdLoader<InterstitialAd> {
    public InterstitialAdLoader(Context context) {
        super(context);
    }
}
