/*
 * Splash screen that can show a Smart AdServer interstitial before opening the home activity. Ad
 * settings come from string resources, with separate resources for phones and for other devices.
 * Ads count as enabled only when a boolean resource is set and all four ids are non-empty.
 * onCreate configures the SDK, and startHomeActivity either defers to the base class or loads an
 * interstitial. The interstitial's listener calls the base startHomeActivity once the ad fails to
 * load, fails to show, or is dismissed, and onDestroy releases the manager.
 */
package com.ralvavan.afdptemplatenextgen.activities

import android.content.pm.ActivityInfo
import android.os.Build
import android.os.Bundle
import android.support.annotation.RequiresApi
import android.text.TextUtils

import com.ralvavan.afdptemplatemodule.splashscreen.ModuleSKSplashscreenActivity
import com.ralvavan.afdptemplatenextgen.R
import com.ralvavan.afdptemplatenextgen.factory.NextGenViewInitializer
import com.ralvavan.stitch.domain.utils.view.StitchUtils
import com.ralvavan.storekit.activity.StoreKitViewInitializer
import com.smartadserver.android.library.model.SASAdElement
import com.smartadserver.android.library.model.SASAdPlacement
import com.smartadserver.android.library.ui.SASInterstitialManager
import com.smartadserver.android.library.util.SASConfiguration

import java.util.concurrent.atomic.AtomicBoolean

open class NextGenKioskSplashscreenActivity : ModuleSKSplashscreenActivity() {

    /**
     * siteId and formatId are later parsed as numbers, so their resources must hold digits.
     */
    data class SmartAdsSettings(val siteId: String, val pageId: String, val formatId: String, val targetId: String)

    /**
     * Recomputed on every access, so each read builds a new object from resources.
     */
    private val smartAdsSettings: SmartAdsSettings
        get() {
            if (StitchUtils.isSmartphone(this)) {
                val siteId = resources.getString(R.string.smartads_site_id_phone)
                val pageId = resources.getString(R.string.smartads_page_id_phone)
                val formatId = resources.getString(R.string.smartads_format_id_phone)
                val targetId = resources.getString(R.string.smartads_target_phone)

                return SmartAdsSettings(siteId, pageId, formatId, targetId)
            }
            else {
                val siteId = resources.getString(R.string.smartads_site_id)
                val pageId = resources.getString(R.string.smartads_page_id)
                val formatId = resources.getString(R.string.smartads_format_id)
                val targetId = resources.getString(R.string.smartads_target)

                return SmartAdsSettings(siteId, pageId, formatId, targetId)
            }
        }

    /**
     * A single empty id disables ads, and startHomeActivity then falls back to the base behaviour.
     */
    private val isSmartAdEnable: Boolean
        get() = (resources.getBoolean(R.bool.app_enable_smartads)
                && !TextUtils.isEmpty(smartAdsSettings.siteId)
                && !TextUtils.isEmpty(smartAdsSettings.pageId)
                && !TextUtils.isEmpty(smartAdsSettings.formatId)
                && !TextUtils.isEmpty(smartAdsSettings.targetId))

    private var interstitialManager: SASInterstitialManager? = null
    /**
     * Set while an ad load is in progress. Every listener callback except the video event clears
     * it.
     */
    private var isLoadingSmartAds: AtomicBoolean = AtomicBoolean(false)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (StitchUtils.isSmartphone(this)) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }

        if (isSmartAdEnable) {
            // siteId is parsed with toInt here, whereas loadInterstitialAd parses it with toLong.
            // A non-numeric value throws NumberFormatException from onCreate.
            SASConfiguration.getSharedInstance().configure(applicationContext, smartAdsSettings.siteId.toInt(), smartAdsSettings.targetId)
        }
    }

    override fun getPushActivityClass(): Class<*> {
        return NextGenDetailActivity::class.java
    }

    override fun getHomeActivityClass(): Class<*> {
        return NextGenKioskMainActivity::class.java
    }

    override fun createStoreKitViewInitializer(): StoreKitViewInitializer? = NextGenViewInitializer()

    /**
     * With ads enabled, the home activity is not started here. It is started later from a listener
     * callback.
     */
    override fun startHomeActivity() {
        if (isSmartAdEnable) {
            hideKeyboard()
            loadInterstitialAd()
        }
        else {
            super.startHomeActivity()
        }
    }

    override fun onDestroy() {
        // The manager stays null when no ad load was ever started, hence the null-checked call.
        interstitialManager?.onDestroy()
        super.onDestroy()
    }

    private fun loadInterstitialAd() {
        // getAndSet returns the previous value, so only a caller that finds it false continues.
        // For example, with two quick calls, the first sees false and sets it to true, and the
        // second sees true and returns.
        if(!isLoadingSmartAds.getAndSet(true)) {
            val sasAdPlacement = SASAdPlacement(smartAdsSettings.siteId.toLong(), smartAdsSettings.pageId, smartAdsSettings.formatId.toLong(), smartAdsSettings.targetId)

            interstitialManager = SASInterstitialManager(applicationContext, sasAdPlacement)
            interstitialManager?.let {
                it.setInterstitialListener(object : SASInterstitialManager.InterstitialListener {
                    // The ad is shown as soon as it loads. Navigation waits for the dismissed
                    // callback.
                    override fun onInterstitialAdLoaded(p0: SASInterstitialManager?, p1: SASAdElement?) {
                        isLoadingSmartAds.set(false)
                        interstitialManager?.show()
                    }

                    override fun onInterstitialAdFailedToLoad(p0: SASInterstitialManager?, p1: Exception?) {
                        isLoadingSmartAds.set(false)
                        // The qualified super call runs the base startHomeActivity and bypasses
                        // this class's override, so the ad path is not entered again.
                        super@NextGenKioskSplashscreenActivity.startHomeActivity()
                    }

                    @RequiresApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
                    override fun onInterstitialAdDismissed(p0: SASInterstitialManager?) {
                        isLoadingSmartAds.set(false)
                        super@NextGenKioskSplashscreenActivity.startHomeActivity()
                    }

                    override fun onInterstitialAdVideoEvent(p0: SASInterstitialManager?, p1: Int) {
                    }

                    // Clicking only clears the flag; the home activity still waits for dismissal.
                    override fun onInterstitialAdClicked(p0: SASInterstitialManager?) {
                        isLoadingSmartAds.set(false)
                    }

                    override fun onInterstitialAdFailedToShow(p0: SASInterstitialManager?, p1: Exception?) {
                        isLoadingSmartAds.set(false)
                        super@NextGenKioskSplashscreenActivity.startHomeActivity()
                    }

                    // Showing the ad only clears the flag; the home activity is started only after
                    // dismissal.
                    override fun onInterstitialAdShown(p0: SASInterstitialManager?) {
                        isLoadingSmartAds.set(false)
                    }
                })
            }
            // The listener is attached before loadAd, so callbacks from this load reach it.
            interstitialManager?.loadAd()
        }
    }
}
