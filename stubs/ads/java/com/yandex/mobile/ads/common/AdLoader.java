// Stand-in for the ad SDK (see README, stubs/ads): only the members the app calls; it never fills.
package com.yandex.mobile.ads.common;

import android.content.Context;

/** The loaders of this stand-in: each request ends in no fill, as no ad server can be reached. */
public class AdLoader<T> {
    private AdLoadListener<T> listener;

    public AdLoader(Context context) {
    }

    public void setAdLoadListener(AdLoadListener<T> listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequestConfiguration configuration) {
        if (listener != null) {
            listener.onAdFailedToLoad(new AdRequestError(AdRequestError.NO_FILL, "no fill: " + configuration.adUnitId));
        }
    }
}
