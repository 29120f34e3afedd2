// Stand-in for the ad SDK (see README, stubs/ads): only the members the app calls; it never fills.
package com.appodeal.ads;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class Appodeal {
    public static final int INTERSTITIAL = 3;
    public static final int REWARDED_VIDEO = 128;
    public static final int NATIVE = 512;

    public static void initialize(Context context, String appKey, int adTypes) {
    }

    public static boolean isLoaded(int adType) {
        return false;
    }

    public static boolean show(Activity activity, int adType) {
        return false;
    }

    public static void setRewardedVideoCallbacks(RewardedVideoCallbacks callbacks) {
    }

    public static List<NativeAd> getNativeAds(int count) {
        return new ArrayList<>();
    }
}
