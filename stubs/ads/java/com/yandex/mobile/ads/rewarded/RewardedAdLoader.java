// Stand-in for the ad SDK (see README, stubs/ads): only the members the app calls; it never fills.
package com.yandex.mobile.ads.rewarded;

import android.content.Context;

import com.yandex.mobile.ads.common.AdLoader;

public class RewardedAdLoader extends AdLoader<RewardedAd> {
    public RewardedAdLoader(Context context) {
        super(context);
    }
}
