// Stand-in for the ad SDK (see README, stubs/ads): only the members the app calls; it never fills.
package com.yandex.mobile.ads.common;

/** What every loader of this stand-in tells: the ad, or why there is none. */
public interface AdLoadListener<T> {
    void onAdLoaded(T ad);

    void onAdFailedToLoad(AdRequestError error);
}
