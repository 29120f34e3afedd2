// Stand-in for the ad SDK (see README, stubs/ads): only the members the app calls; it never fills.
package com.yandex.mobile.ads.appopenad;

import android.content.Context;

import com.yandex.mobile.ads.common.AdLoader;

public class AppOpenAdLoader extends AdLoader<AppOpenAd> {
    public AppOpenAdLoader(Context context) {
        super(context);
    }
}
