/*
 * Runs the app's one interstitial flow. MainActivity registers itself through setActivity, and
 * showAds later shows an ad over that activity, which is held weakly so the manager does not keep
 * it alive. On the Russian path one Yandex interstitial is kept preloaded, and each show clears it
 * and starts the next load. Off that path Appodeal's own cache is asked whether an ad is ready.
 * lastShown spaces out STANDARD requests.
 */
package com.norlavik.babyskins.data.managers;

import android.app.Activity;
import android.os.SystemClock;

import com.appodeal.ads.Appodeal;
import com.norlavik.babyskins.MyApp;
import com.yandex.mobile.ads.common.AdLoadListener;
import com.yandex.mobile.ads.common.AdRequestConfiguration;
import com.yandex.mobile.ads.common.AdRequestError;
import com.yandex.mobile.ads.interstitial.InterstitialAd;
import com.yandex.mobile.ads.interstitial.InterstitialAdLoader;

import java.lang.ref.WeakReference;

/** Shows interstitials over the current activity: Appodeal's, or Yandex's on the Russian path. */
public class AdShowManager {
    /** IMMEDIATELY shows a loaded ad at once; STANDARD only once MIN_INTERVAL_MS has passed since the last. */
    public enum STATUS {
        IMMEDIATELY, STANDARD
    }

    static final long MIN_INTERVAL_MS = 60_000;
    private static final String YANDEX_INTERSTITIAL_UNIT = "demo-interstitial-yandex";
    private static WeakReference<Activity> activity = new WeakReference<>(null);
    private static InterstitialAd yandexInterstitial;
    /**
     * Starts one interval in the past, so the first STANDARD call may show at once: at
     * elapsedRealtime 5000, the gap is 5000 - (-60000) = 65000, which is at least 60000.
     */
    private static long lastShown = -MIN_INTERVAL_MS;

    /** MainActivity hands itself in; on the Russian path a Yandex interstitial is requested. */
    public static void setActivity(Activity current) {
        activity = new WeakReference<>(current);
        if (MyApp.getCheckRus() && yandexInterstitial == null) {
            loadYandex(current);
        }
    }

    public static void showAds(STATUS status) {
        Activity current = activity.get();
        // With no live activity nothing shows. A STANDARD call 30 s after the last show has a gap
        // of 30000 < 60000 and is dropped; IMMEDIATELY skips the check.
        if (current == null || (status == STATUS.STANDARD && SystemClock.elapsedRealtime() - lastShown < MIN_INTERVAL_MS)) {
            return;
        }
        if (MyApp.getCheckRus()) {
            if (yandexInterstitial != null) {
                yandexInterstitial.show(current);
                // Cleared at once so the same ad object is not shown twice; until onAdLoaded fires
                // again, Russian-path calls show nothing.
                yandexInterstitial = null;
                lastShown = SystemClock.elapsedRealtime();
                loadYandex(current);
            }
        } else if (Appodeal.isLoaded(Appodeal.INTERSTITIAL)) {
            Appodeal.show(current, Appodeal.INTERSTITIAL);
            // lastShown moves only when an ad was actually shown, so a call with nothing loaded
            // does not delay the next STANDARD one.
            lastShown = SystemClock.elapsedRealtime();
        }
    }

    private static void loadYandex(Activity current) {
        InterstitialAdLoader loader = new InterstitialAdLoader(current);
        loader.setAdLoadListener(new AdLoadListener<InterstitialAd>() {
            @Override
            public void onAdLoaded(InterstitialAd ad) {
                yandexInterstitial = ad;
            }

            @Override
            public void onAdFailedToLoad(AdRequestError error) {
                // After a failure no ad is held, and another load starts only on the next
                // setActivity call.
                yandexInterstitial = null;
            }
        });
        loader.loadAd(new AdRequestConfiguration(YANDEX_INTERSTITIAL_UNIT));
    }
}
