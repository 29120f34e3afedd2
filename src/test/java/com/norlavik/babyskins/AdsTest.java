/*
 * Robolectric tests of the app under the Russian locale: the splash waits for the age dialog's
 * answer, and installing and saving a skin finish with or without a rewarded ad. Each test
 * launches through TestApp, answers the age dialog with answerAge, then drives InstallTest's
 * steps. Frames stay paused from setup until answerAge resumes them.
 */
package com.norlavik.babyskins;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModelProvider;

import com.norlavik.babyskins.data.viewmodel.MainViewModel;
import com.norlavik.babyskins.ui.activities.MainActivity;
import com.norlavik.babyskins.ui.fragments.InstallFragment;
import com.yandex.mobile.ads.rewarded.RewardedAd;
import com.yandex.mobile.ads.rewarded.RewardedAdEventListener;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

/**
 * The "ru" qualifier selects the Russian resources, which the first test confirms through
 * MyApp.getCheckRus.
 */
@Config(qualifiers = "ru")
public class AdsTest extends TestApp {
    /** The splash's dots pulse until the age is answered: till then frames follow the test's clock, not each idle. */
    @Before
    public void framesFollowTheClock() {
        ShadowChoreographer.setPaused(true);
    }

    @Test
    public void russianSplashWaitsForTheAgeAnswer() throws Exception {
        MainActivity activity = launch();
        assertTrue(MyApp.getCheckRus());
        // Five seconds of looper clock pass with no answer, so the splash must still be attached.
        idle(5000);
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("splash"));
        answerAge(activity);
        // The default of true makes the check fail if answering never wrote the key.
        assertFalse(MyApp.getSharedPreferences().getBoolean("age_dialog", true));
    }

    @Test
    public void russianInstallAndDownloadRunWithoutAds() throws Exception {
        MainActivity activity = launch();
        answerAge(activity);
        InstallFragment install = InstallTest.openInstall(activity, 2);
        InstallTest.installPack(install, false);
        InstallTest.saveToGallery(install, "Petya.png");
    }

    @Test
    @SuppressWarnings("unchecked")
    public void russianInstallRunsAfterAWatchedAdOfAnyReward() throws Exception {
        MainActivity activity = launch();
        answerAge(activity);
        InstallFragment install = InstallTest.openInstall(activity, 1);
        // When shown, this ad reports shown, a reward of 5 and dismissal at once and in that
        // order, with no loading step.
        RewardedAd watched = new RewardedAd() {
            private RewardedAdEventListener listener;

            @Override
            public void setAdEventListener(RewardedAdEventListener listener) {
                this.listener = listener;
            }

            @Override
            public void show(android.app.Activity shownOn) {
                listener.onAdShown();
                listener.onRewarded(() -> 5);
                listener.onAdDismissed();
            }
        };
        ((MutableLiveData<RewardedAd>) new ViewModelProvider(activity).get(MainViewModel.class).getRewardedAdYandex()).setValue(watched);
        InstallTest.installPack(install, false);
    }

    /** Answers the age question; the splash then closes by itself. */
    private static void answerAge(MainActivity activity) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(5000);
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("splash"));
        // Frames resume only after the splash is gone; one frame delay is then run so pending
        // frames are drawn.
        ShadowChoreographer.setPaused(false);
        idle(ShadowChoreographer.getFrameDelay().toMillis());
    }
}
