// Stand-in for the ad SDK (see README, stubs/ads): only the members the app calls; it never fills.
package com.yandex.mobile.ads.common;

public class AdRequestConfiguration {
    public final String adUnitId;

    public AdRequestConfiguration(String adUnitId) {
        this.adUnitId = adUnitId;
    }
}
