/*
 * Sets up shared state when the process starts. The application context, the "baby_skins"
 * preferences and the Russian-path flag are kept in the companion so that Java code reads them
 * through static getters. Google Mobile Ads starts on every launch, the Yandex SDK only on the
 * Russian path, and Appodeal only off it. WorkManager gets a default configuration.
 */
package com.norlavik.babyskins

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import androidx.work.Configuration
import com.appodeal.ads.Appodeal
import com.google.android.gms.ads.MobileAds
import com.norlavik.babyskins.utils.MyConfig

class MyApp : Application(), Configuration.Provider {

    override fun onCreate() {
        super.onCreate()
        appContext = applicationContext
        sharedPreferences = getSharedPreferences("baby_skins", Context.MODE_PRIVATE)
        // The Russian path shows Yandex ads and asks the age question; elsewhere Appodeal serves.
        checkRus = resources.configuration.locales[0].language == "ru"
        MobileAds.initialize(this)
        if (checkRus) {
            com.yandex.mobile.ads.common.MobileAds.initialize(this)
        } else {
            Appodeal.initialize(this, MyConfig.APPODEAL_KEY,
                Appodeal.INTERSTITIAL or Appodeal.REWARDED_VIDEO or Appodeal.NATIVE)
        }
    }

    override fun getWorkManagerConfiguration(): Configuration = Configuration.Builder().build()

    companion object {
        @JvmStatic
        var checkRus = false
            private set

        // Lateinit, so reading it before onCreate has run throws; PreferencesManager.getInstance
        // rebuilds its instance whenever this object changes.
        @JvmStatic
        lateinit var sharedPreferences: SharedPreferences
            private set

        @JvmStatic
        lateinit var appContext: Context
            private set

        /** While set, grid cards show no picture instead of loading one. */
        @JvmStatic
        var picassoHolderLocker = false
    }
}
