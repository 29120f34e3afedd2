// Stand-in for the ad SDK (see README, stubs/ads): only the members the app calls; it never fills.
package com.yandex.mobile.ads.nativeads;

import android.content.Context;

import com.yandex.mobile.ads.common.AdLoader;

public class NativeAdLoader extends AdLoader<NativeAd> {
    public NativeAdLoader(Context context) {
        super(context);
    }
}
