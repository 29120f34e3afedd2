/*
 * Holds the preview state of one skin and the ads loaded for the activity. initMain and
 * getDataMain record the skin id and start background loads that post into LiveData fields; the
 * Reconnect variants repeat those loads without touching the id. Likes and downloads go through
 * showAnswer, which replaces the figures with the server's reply. clearData swaps in fresh
 * LiveData objects, so observers must call the getters again afterwards, and loads still running
 * post into the old objects. Each ad type has a load, a getter and a reset to null.
 */
package com.norlavik.babyskins.data.viewmodel;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdLoadCallback;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.norlavik.babyskins.data.dto.SkinsInfoData;
import com.norlavik.babyskins.data.network.ControllerApi;
import com.yandex.mobile.ads.common.AdLoadListener;
import com.yandex.mobile.ads.common.AdRequestConfiguration;
import com.yandex.mobile.ads.common.AdRequestError;
import com.yandex.mobile.ads.nativeads.NativeAdLoader;
import com.yandex.mobile.ads.rewarded.RewardedAdLoader;

import java.io.IOException;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The activity's data for the skin shown (its texture, 2D picture and figures, each null when its
 * load failed) and the loaded ads. Network work runs on a background pool.
 */
public class MainViewModel extends ViewModel {
    private static final String GOOGLE_REWARDED_UNIT = "ca-app-pub-3940256099942544/5224354917";
    private static final String GOOGLE_NATIVE_UNIT = "ca-app-pub-3940256099942544/2247696110";
    private static final String YANDEX_REWARDED_UNIT = "demo-rewarded-yandex";
    private static final String YANDEX_NATIVE_UNIT = "demo-native-content-yandex";

    /**
     * A cached pool gives each execute a free or new thread, so the texture, the picture and the
     * figures load in parallel.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool();
    /**
     * Not final: clearData replaces these three, which is why each background task captures the
     * current object before it starts.
     */
    private MutableLiveData<SkinsInfoData> data = new MutableLiveData<>();
    private MutableLiveData<Bitmap> mainBitmap = new MutableLiveData<>();
    private MutableLiveData<Bitmap> avatarBitmap = new MutableLiveData<>();
    /**
     * -1 means no skin is shown, and increaseDownloads then does nothing.
     */
    private int skinId = -1;

    private final MutableLiveData<RewardedAd> rewardedAd = new MutableLiveData<>();
    private final MutableLiveData<com.yandex.mobile.ads.rewarded.RewardedAd> rewardedAdYandex = new MutableLiveData<>();
    private final MutableLiveData<com.yandex.mobile.ads.nativeads.NativeAd> nativeAdYandex = new MutableLiveData<>();
    private final MutableLiveData<NativeAd> nativeAdInstall = new MutableLiveData<>();

    /** Loads the skin's texture and 2D picture. */
    public void initMain(String id) {
        // An id that is not a plain integer, such as "12a", throws NumberFormatException here
        // before any load starts.
        skinId = Integer.parseInt(id);
        initReconnect(id);
    }

    /** Loads the skin's texture and 2D picture again, after a failure. */
    public void initReconnect(String id) {
        final int skin = Integer.parseInt(id);
        // Captured here so that a load finishing after clearData posts into the discarded object
        // rather than into the next skin's.
        final MutableLiveData<Bitmap> main = mainBitmap;
        final MutableLiveData<Bitmap> avatar = avatarBitmap;
        // postValue is used because these tasks run off the main thread; if two posts arrive
        // before the main thread runs, only the last one is delivered.
        executor.execute(() -> main.postValue(load("Skins/", skin)));
        executor.execute(() -> avatar.postValue(load("Skins2d/b", skin)));
    }

    public void getDataMain(int id) {
        skinId = id;
        getDataReconnect(id);
    }

    public void getDataReconnect(final int id) {
        final MutableLiveData<SkinsInfoData> target = data;
        executor.execute(() -> {
            try {
                target.postValue(ControllerApi.getInfo(id));
            } catch (IOException e) {
                // A failed read posts null. showAnswer instead keeps the current figures when it
                // fails.
                target.postValue(null);
            }
        });
    }

    public LiveData<SkinsInfoData> getData() {
        return data;
    }

    public LiveData<Bitmap> getMainBitmap() {
        return mainBitmap;
    }

    public LiveData<Bitmap> getAvatarBitmap() {
        return avatarBitmap;
    }

    /** Sends a like; the figures shown follow the server's answer. */
    public void setLikes(final int id) {
        showAnswer(() -> ControllerApi.like(id));
    }

    /** Counts a download; the figures shown follow the server's answer. */
    public void setDownloads(final int id) {
        showAnswer(() -> ControllerApi.download(id));
    }

    /** Counts a download of the skin shown. */
    public void increaseDownloads() {
        // Guards the -1 of a cleared or never-started preview; skin 0 is still counted.
        if (skinId >= 0) {
            setDownloads(skinId);
        }
    }

    /** Forgets the skin shown: the next preview starts from nothing, and late answers go nowhere. */
    public void clearData() {
        // Observers registered on the old objects stay attached to them, so the UI must fetch the
        // new ones through the getters to follow the next skin.
        skinId = -1;
        data = new MutableLiveData<>();
        mainBitmap = new MutableLiveData<>();
        avatarBitmap = new MutableLiveData<>();
    }

    public LiveData<RewardedAd> getRewardedAd() {
        return rewardedAd;
    }

    public void loadRewardedAds(Activity activity) {
        RewardedAd.load(activity, GOOGLE_REWARDED_UNIT, new AdRequest(), new AdLoadCallback<RewardedAd>() {
            @Override
            public void onAdLoaded(RewardedAd ad) {
                rewardedAd.setValue(ad);
            }

            @Override
            public void onAdFailedToLoad(AdError error) {
                // A failure sets the same null that the reset methods set, so observers cannot
                // tell a failed load from a reset.
                rewardedAd.setValue(null);
            }
        });
    }

    public void resetRewardedAds() {
        rewardedAd.setValue(null);
    }

    public LiveData<com.yandex.mobile.ads.rewarded.RewardedAd> getRewardedAdYandex() {
        return rewardedAdYandex;
    }

    public void loadRewardedYandex(Activity activity) {
        RewardedAdLoader loader = new RewardedAdLoader(activity);
        loader.setAdLoadListener(listener(rewardedAdYandex));
        loader.loadAd(new AdRequestConfiguration(YANDEX_REWARDED_UNIT));
    }

    public void resetRewardedYandexAds() {
        rewardedAdYandex.setValue(null);
    }

    public LiveData<com.yandex.mobile.ads.nativeads.NativeAd> getNativeAdYandex() {
        return nativeAdYandex;
    }

    public void loadNativeAdYandex(Activity activity) {
        NativeAdLoader loader = new NativeAdLoader(activity);
        loader.setAdLoadListener(listener(nativeAdYandex));
        loader.loadAd(new AdRequestConfiguration(YANDEX_NATIVE_UNIT));
    }

    public void resetNativeAd() {
        nativeAdYandex.setValue(null);
    }

    public LiveData<NativeAd> getNativeAdInstall() {
        return nativeAdInstall;
    }

    public void loadNativeAdInstall(Context context) {
        // Only success is handled here, so after a failed load nativeAdInstall keeps whatever it
        // held before.
        NativeAd.load(context, GOOGLE_NATIVE_UNIT, new AdRequest(), new AdLoadCallback<NativeAd>() {
            @Override
            public void onAdLoaded(NativeAd ad) {
                nativeAdInstall.setValue(ad);
            }
        });
    }

    public void resetNativeAdInstall() {
        nativeAdInstall.setValue(null);
    }

    @Override
    protected void onCleared() {
        // shutdownNow interrupts fetches that are still running and drops queued ones.
        executor.shutdownNow();
    }

    private void showAnswer(final Callable<SkinsInfoData> call) {
        // Captures the current figures object, as the fetches do, so a reply arriving after
        // clearData is not shown for the next skin.
        final MutableLiveData<SkinsInfoData> target = data;
        executor.execute(() -> {
            try {
                target.postValue(call.call());
            } catch (Exception ignored) {
                // The figures shown stay as they are.
            }
        });
    }

    private static Bitmap load(String folder, int id) {
        try {
            return ControllerApi.getBitmap(folder, id);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * One listener shape serves both the Yandex rewarded and native loads: the loaded ad, or null
     * after a failure, goes into the given LiveData.
     */
    private static <T> AdLoadListener<T> listener(final MutableLiveData<T> target) {
        return new AdLoadListener<T>() {
            @Override
            public void onAdLoaded(T ad) {
                target.setValue(ad);
            }

            @Override
            public void onAdFailedToLoad(AdRequestError error) {
                target.setValue(null);
            }
        };
    }
}
