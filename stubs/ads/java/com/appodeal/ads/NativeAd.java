// Stand-in for the ad SDK (see README, stubs/ads): only the members the app calls; it never fills.
package com.appodeal.ads;

public interface NativeAd {
    String getTitle();

    String getDescription();

    boolean containsVideo();

    void destroy();
}
