// Stand-in for the ad SDK (see README, stubs/ads): only the members the app calls; it never fills.
package com.yandex.mobile.ads.interstitial;

import android.app.Activity;

public interface InterstitialAd {
    void show(Activity activity);
}
