/*
 * Full-screen host for an interstitial whose views AdViewTracker already holds. onCreate registers
 * the activity with the tracked interstitial view, builds or borrows the ad view and, for a video
 * ad, lays the tracked player over it and starts it; the public callbacks let that view drive the
 * skip countdown and closing.
 */
package com.galsavik.jioads.interstitial

import adcontroller.AdViewTracker
import android.app.Activity
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import app.interstitial.html.HtmlInterstitialCard
import app.timer.Logger
import com.galsavik.jioads.adinterfaces.JioAdView

/**
 * Shows an interstitial: the HTML card for adType "html", the ad view of the ad spot for "native",
 * with the player its JioInterstitialAdView prepared when that ad has video.
 */
class JioInterstitalAdActivity : Activity() {
    /**
     * True between onSkipCountdownStarted and onSkipCountdownFinished; while set, back does
     * nothing.
     */
    private var skipCountdownRunning = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        adShowing = true
        val tracker = AdViewTracker.getInstance()
        tracker.getInterstitialView()?.setAliveInterstitialActivityContext(this)
        val adView: View? = if (intent.getStringExtra("adType") == "html") {
            HtmlInterstitialCard(this, intent.getStringExtra("adData"), intent.getIntExtra("close_delay", 0),
                intent.getBooleanExtra("isEndCard", false)).inflateAdView()
        } else {
            // A view can have only one parent, so the tracked ad view is detached from wherever it
            // sits before it becomes this activity's content.
            tracker.getAdView()?.also { (it.parent as? ViewGroup)?.removeView(it) }
        }
        // closeAd only calls finish(), so onCreate goes on; with no ad view the video check below
        // fails and nothing more is shown.
        if (adView == null) closeAd() else setContentView(adView)
        val player = tracker.getPlayerView()
        if (adView is JioAdView && adView.getAdViewController().isVideoAdAvailable() && player is View) {
            (player.parent as? ViewGroup)?.removeView(player)
            addContentView(player, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
            player.start()
        }
    }

    fun onAdShown() {
        Logger.writer.debug("Interstitial ad shown")
    }

    fun onAdFailed() {
        closeAd()
    }

    fun onSkipCountdownStarted() {
        skipCountdownRunning = true
    }

    fun onSkipCountdownFinished() {
        skipCountdownRunning = false
    }

    fun closeAd() {
        finish()
    }

    override fun onBackPressed() {
        // Back closes the ad only once the skip countdown is over.
        if (!skipCountdownRunning) closeAd()
    }

    override fun onDestroy() {
        adShowing = false
        super.onDestroy()
    }

    companion object {
        /**
         * One flag shared by every instance; onCreate sets it and onDestroy clears it.
         */
        private var adShowing = false

        fun isAdShowing(): Boolean = adShowing
    }
}
