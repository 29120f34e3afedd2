/*
 * Shows a three-column grid of skins whose content depends on mSource: mCount items, the stored
 * top list, or the liked ids. onCreate wires the three source buttons, starts loadFromServer,
 * preloads rewarded and native ads in MainViewModel, registers with AdShowManager and shows the
 * splash on a fresh start. On the Russian path askAge runs while the splash is up, and once the
 * answer is stored it loads an app-open ad that holds the splash until the ad has shown or failed
 * to show. loadFromServer retries until it has both the count and the top list, then redraws the
 * current source.
 */
package com.norlavik.babyskins.ui.activities;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.norlavik.babyskins.MyApp;
import com.norlavik.babyskins.R;
import com.norlavik.babyskins.data.managers.AdShowManager;
import com.norlavik.babyskins.data.managers.PreferencesManager;
import com.norlavik.babyskins.data.network.ControllerApi;
import com.norlavik.babyskins.data.viewmodel.MainViewModel;
import com.norlavik.babyskins.ui.adapters.ItemAdapter;
import com.norlavik.babyskins.ui.fragments.SplashFragment;
import com.yandex.mobile.ads.appopenad.AppOpenAd;
import com.yandex.mobile.ads.appopenad.AppOpenAdEventListener;
import com.yandex.mobile.ads.appopenad.AppOpenAdLoader;
import com.yandex.mobile.ads.common.AdError;
import com.yandex.mobile.ads.common.AdLoadListener;
import com.yandex.mobile.ads.common.AdRequestConfiguration;
import com.yandex.mobile.ads.common.AdRequestError;
import com.yandex.mobile.ads.common.MobileAds;

import java.io.IOException;
import java.util.ArrayList;

/** The start: the splash, then the grid of skins from one of three sources, all, top or liked. */
public class MainActivity extends AppCompatActivity {
    /**
     * Values of mSource; showSource applies the stored one again after each successful server
     * load.
     */
    private static final int SOURCE_ALL = 0, SOURCE_TOP = 1, SOURCE_FAVORITES = 2;
    private static final String YANDEX_APP_OPEN_UNIT = "demo-appopenad-yandex";

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private ItemAdapter mAdapter;
    private int mSource = SOURCE_ALL;
    /**
     * The skin count from the server; it stays 0 until loadFromServer succeeds.
     */
    private int mCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mAdapter = new ItemAdapter(this, 0);
        RecyclerView grid = findViewById(R.id.main_grid);
        grid.setLayoutManager(new GridLayoutManager(this, 3));
        grid.setAdapter(mAdapter);
        findViewById(R.id.main_all).setOnClickListener(v -> showSource(SOURCE_ALL));
        findViewById(R.id.main_top).setOnClickListener(v -> showSource(SOURCE_TOP));
        findViewById(R.id.main_favorites).setOnClickListener(v -> showSource(SOURCE_FAVORITES));
        loadFromServer();

        // Scoped to this activity, so any lookup keyed to this activity returns this same instance
        // with these ads.
        MainViewModel viewModel = new ViewModelProvider(this).get(MainViewModel.class);
        viewModel.loadRewardedAds(this);
        viewModel.loadNativeAdInstall(this);
        if (MyApp.getCheckRus()) {
            viewModel.loadRewardedYandex(this);
            viewModel.loadNativeAdYandex(this);
        }
        AdShowManager.setActivity(this);

        // After a recreation the FragmentManager restores the splash, so its tag shows whether the
        // splash is still up; a fresh start shows a new one.
        boolean splashShown = getSupportFragmentManager().findFragmentByTag("splash") != null;
        if (savedInstanceState == null) {
            new SplashFragment().show(getSupportFragmentManager(), "splash");
            splashShown = true;
        }
        // A recreated activity whose splash has already closed asks nothing; askAge itself skips
        // the dialog once the question has been answered.
        if (MyApp.getCheckRus() && splashShown) {
            // Posted, so that the question stands above the splash's window.
            mHandler.post(this::askAge);
        }
    }

    /** Refreshes one row of the grid, after its skin's preview closed. */
    public void updateItem(int position) {
        mAdapter.notifyItemChanged(position);
    }

    private void showSource(int source) {
        mSource = source;
        mAdapter.clearItems();
        if (source == SOURCE_TOP) {
            mAdapter.addCustomItems(PreferencesManager.getInstance().getTop());
        } else if (source == SOURCE_FAVORITES) {
            mAdapter.addFavoritesItems(PreferencesManager.getInstance().getFavorites());
        } else {
            mAdapter.addItems(mCount);
        }
        // One full redraw after the refill, because items were both removed and added.
        mAdapter.notifyDataSetChanged();
    }

    /** The number of skins and the top list; tried again every 4 s until the server answers. */
    private void loadFromServer() {
        // A new thread for each attempt; a failure schedules the next attempt 4000 ms later on the
        // main looper, and that attempt starts another thread.
        new Thread(() -> {
            try {
                final int count = ControllerApi.getCount();
                // Both requests must succeed: if getTop fails after getCount, nothing is applied
                // and both run again.
                final ArrayList<Integer> top = ControllerApi.getTop();
                mHandler.post(() -> {
                    // Applied on the main thread, where showSource touches the adapter; the top
                    // list is saved first so that a SOURCE_TOP redraw reads the new list.
                    mCount = count;
                    PreferencesManager.getInstance().setTop(top);
                    showSource(mSource);
                });
            } catch (IOException e) {
                mHandler.postDelayed(() -> {
                    // Ends the retry chain once the activity is destroyed; a success schedules no
                    // further attempt either.
                    if (!isDestroyed()) {
                        loadFromServer();
                    }
                }, 4000);
            }
        }).start();
    }

    /** The Russian path asks the age question once; the splash waits for the answer. */
    private void askAge() {
        if (isFinishing()) {
            return;
        }
        // The flag defaults to true, so a missing key means the question was never asked;
        // answerAge writes false, and every later start goes straight to the ad.
        if (!MyApp.getSharedPreferences().getBoolean("age_dialog", true)) {
            loadOpenAd();
            return;
        }
        new MaterialAlertDialogBuilder(this, R.style.MyDialogTheme)
                .setMessage(R.string.age_question)
                .setCancelable(false)
                .setPositiveButton(R.string.yes, (dialog, which) -> answerAge(true))
                .setNegativeButton(R.string.no, (dialog, which) -> answerAge(false))
                .show();
    }

    private void answerAge(boolean adult) {
        MyApp.getSharedPreferences().edit().putBoolean("age_dialog", false).apply();
        // A "no" to the age question marks the user as age restricted for Yandex ads.
        MobileAds.setAgeRestrictedUser(!adult);
        loadOpenAd();
    }

    /** An app-open ad that loads while the splash shows holds the splash, and closes it once shown. */
    private void loadOpenAd() {
        AppOpenAdLoader loader = new AppOpenAdLoader(this);
        loader.setAdLoadListener(new AdLoadListener<AppOpenAd>() {
            @Override
            public void onAdLoaded(AppOpenAd ad) {
                // Looked up when the ad loads: if the splash has already closed, the ad is dropped
                // and not shown over the grid.
                final SplashFragment splash = (SplashFragment) getSupportFragmentManager().findFragmentByTag("splash");
                if (splash == null || isFinishing()) {
                    return;
                }
                // blockDismiss comes before show, and both show outcomes then call
                // dismissWhenShowingOpenAd.
                splash.blockDismiss();
                ad.setAdEventListener(new AppOpenAdEventListener() {
                    @Override
                    public void onAdShown() {
                        splash.dismissWhenShowingOpenAd();
                    }

                    @Override
                    public void onAdFailedToShow(AdError adError) {
                        splash.dismissWhenShowingOpenAd();
                    }

                    @Override
                    public void onAdDismissed() {
                    }
                });
                ad.show(MainActivity.this);
            }

            // A failed load leaves the splash untouched.
            @Override
            public void onAdFailedToLoad(AdRequestError error) {
            }
        });
        loader.loadAd(new AdRequestConfiguration(YANDEX_APP_OPEN_UNIT));
    }
}
