/*
 * Keeps one process-wide holder for the interstitial being shown. Callers store the ad view,
 * player control, HTML interstitial view and player view through setters, and the interstitial
 * activities read them back through getters. The ExoPlayer and MediaPlayer setters share one slot,
 * so the last one called wins. Every reference stays until it is overwritten.
 */
package adcontroller

import app.interstitial.html.JioInterstitialAdView
import app.player.PlayerControl
import com.galsavik.jioads.adinterfaces.JioAdView
import player.ExoPlayerView
import player.PlayerView
import player.VideoPlayerView

/**
 * Hands the interstitial being shown (its ad view, player control and prepared player) to the
 * interstitial activities; the controller it is given is not needed there.
 */
internal class AdViewTracker private constructor() {
    private var adSpot: JioAdView? = null
    private var playerControl: PlayerControl? = null
    private var interstitialView: JioInterstitialAdView? = null
    /**
     * Filled by either setExoPlayerView or setMediaPlayerView; getPlayerView returns whichever of
     * them was called last.
     */
    private var playerView: PlayerView? = null

    fun setAdViewController(adViewController: AdViewController?) {}
    fun setAdSpot(adSpot: JioAdView?) { this.adSpot = adSpot }
    fun getAdView(): JioAdView? = adSpot
    fun setPlayerControl(playerControl: PlayerControl?) { this.playerControl = playerControl }
    fun getPlayerControl(): PlayerControl? = playerControl
    fun setInterstitialView(interstitialView: JioInterstitialAdView?) { this.interstitialView = interstitialView }
    fun getInterstitialView(): JioInterstitialAdView? = interstitialView
    fun setExoPlayerView(exoPlayerView: ExoPlayerView?) { playerView = exoPlayerView }
    fun setMediaPlayerView(mediaPlayerView: VideoPlayerView?) { playerView = mediaPlayerView }
    fun getPlayerView(): PlayerView? = playerView

    companion object {
        private var instance: AdViewTracker? = null

        @Synchronized
        fun getInstance(): AdViewTracker {
            // Created lazily under the companion's lock, so concurrent first calls still share one
            // instance.
            return instance ?: AdViewTracker().also { instance = it }
        }
    }
}
