/*
 * Full-screen host for a video interstitial whose player AdViewTracker already holds; it moves
 * that player into its own content and starts it, and finishes at once when the tracker has no
 * player or the player is not a View.
 */
package com.galsavik.jioads.interstitial

import adcontroller.AdViewTracker
import android.app.Activity
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import app.timer.Logger

/**
 * Plays a video interstitial through the player its JioInterstitialAdView prepared with the first
 * media URL; the player reports progress, completion and skip to that view.
 */
class JioVastInterstitialActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        adShowing = true
        val tracker = AdViewTracker.getInstance()
        tracker.getInterstitialView()?.setAliveVastActivityContext(this)
        val player = tracker.getPlayerView()
        val view = player as? View
        if (player == null || view == null) {
            closeAd()
            return
        }
        Logger.writer.debug("${intent.getStringExtra("adSpotId")}: playing ${intent.getStringExtra("video_url")}")
        (view.parent as? ViewGroup)?.removeView(view)
        setContentView(view)
        player.start()
    }

    fun closeAd() {
        finish()
    }

    override fun onDestroy() {
        adShowing = false
        super.onDestroy()
    }

    companion object {
        /**
         * Shared by all instances: set in onCreate, cleared in onDestroy.
         */
        private var adShowing = false

        fun isAdShowing(): Boolean = adShowing
    }
}
