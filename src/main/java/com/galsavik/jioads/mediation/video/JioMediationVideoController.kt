package com.galsavik.jioads.mediation.video

import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.RelativeLayout
import app.player.AdStateCallback
import app.timer.Logger
import com.google.ads.interactivemedia.v3.api.AdDisplayContainer
import com.google.ads.interactivemedia.v3.api.AdErrorEvent
import com.google.ads.interactivemedia.v3.api.AdEvent
import com.google.ads.interactivemedia.v3.api.AdsLoader
import com.google.ads.interactivemedia.v3.api.AdsManager
import com.google.ads.interactivemedia.v3.api.AdsManagerLoadedEvent
import com.google.ads.interactivemedia.v3.api.AdPodInfo
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory
import com.google.ads.interactivemedia.v3.api.player.AdMediaInfo
import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer
import com.google.ads.interactivemedia.v3.api.player.VideoProgressUpdate
import com.galsavik.jioads.adinterfaces.JioAdView
import player.AdAnimator

/**
 * Relays AdAnimator player events to the IMA VideoAdPlayer callbacks and pauses or resumes the
 * AdsManager.
 */
class JioMediationVideoController : AdErrorEvent.AdErrorListener, AdEvent.AdEventListener, AdsLoader.AdsLoadedListener {

    private var adContainer: FrameLayout? = null
    private var jioInstreamVideo: AdAnimator? = null
    private var currentAdMediaInfo: AdMediaInfo? = null
    private var adsManager: AdsManager? = null
    // The player IMA drives: it plays each ad media in jioInstreamVideo, whose reports go to the
    // callbacks IMA adds here.
    private var videoAdPlayer: VideoAdPlayer? = object : VideoAdPlayer {
        override fun addCallback(callback: VideoAdPlayer.VideoAdPlayerCallback) {
            callbacks.add(callback)
        }

        override fun removeCallback(callback: VideoAdPlayer.VideoAdPlayerCallback) {
            callbacks.remove(callback)
        }

        override fun loadAd(adMediaInfo: AdMediaInfo, adPodInfo: AdPodInfo?) {
            currentAdMediaInfo = adMediaInfo
            jioInstreamVideo?.setVideoURI(adMediaInfo.url)
        }

        override fun playAd(adMediaInfo: AdMediaInfo) {
            jioInstreamVideo?.start()
        }

        override fun pauseAd(adMediaInfo: AdMediaInfo) {
            jioInstreamVideo?.pause()
        }

        override fun stopAd(adMediaInfo: AdMediaInfo) {
            jioInstreamVideo?.stopPlayback()
        }

        override fun release() {
            jioInstreamVideo?.reset()
        }

        override fun getAdProgress(): VideoProgressUpdate {
            return VideoProgressUpdate((jioInstreamVideo?.currentPosition ?: 0).toLong(), (jioInstreamVideo?.duration ?: 0).toLong())
        }
    }
    private lateinit var jioAdView: JioAdView
    private var pausedByDev = false
    private var resumedByDev = false
    private var resumed = false
    private val callbacks = ArrayList<VideoAdPlayer.VideoAdPlayerCallback>()

    /** What IMA's AdsLoader is made with: the ad container and the VideoAdPlayer above. */
    var adDisplayContainer: AdDisplayContainer? = null
        private set

    /**
     * Keeps the given view (pause/resume log its ad spot) and moves the ad container (made on
     * first use, with the IMA display container around it) into it, detaching it from its current
     * parent first.
     */
    fun attachContainer(jioAdView: JioAdView) {
        this.jioAdView = jioAdView
        if (adContainer == null) {
            adContainer = FrameLayout(jioAdView.context)
            adDisplayContainer = ImaSdkFactory.createAdDisplayContainer(adContainer, videoAdPlayer)
        }
        adContainer?.let {
            // Already in this view, so it is not removed and re-added.
            if (it.parent == jioAdView)
                return
            if (it.parent != null)
                (it.parent as ViewGroup).removeView(it)

            // New params make the container fill the new parent, since the old ones belonged to
            // the previous parent.
            it.layoutParams = RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT
            )
            jioAdView.addView(it)
        }
    }

    fun setJioInstreamVideo(vp: AdAnimator) {
        Logger.debug("setVideoPlayer")
        jioInstreamVideo = vp
        jioInstreamVideo?.setPlayerCallback(object : AdStateCallback {
            override fun onSkip() {
                Logger.debug("playerCallback onError "+currentAdMediaInfo)
                // Player events are forwarded only while an ad media is current.
                currentAdMediaInfo?.let { callbacks.forEach { c -> c.onError(currentAdMediaInfo) } }
            }

            override fun onClick() {

            }

            override fun onResume() {
                Logger.debug("playerCallback paused "+currentAdMediaInfo)
                currentAdMediaInfo?.let { callbacks.forEach { c -> c.onPause(currentAdMediaInfo) } }
            }

            // An onPause from the player is reported to the callbacks as onPlay, and onResume
            // is reported as onPause.
            override fun onPause() {
                // the first playback start also resumes the ads manager
                if (!resumed) {
                    resume(false)
                }
                Logger.debug("playerCallback started "+currentAdMediaInfo)
                currentAdMediaInfo?.let { callbacks.forEach { c -> c.onPlay(currentAdMediaInfo) } }
            }

            override fun getAdType(): JioAdView.AdType {
                return jioAdView.adType
            }

            override fun onBuffering(isBuffering: Boolean) {
            }

            override fun onResult(success: Boolean, identifier: String, message: String) {
            }

            override fun onClose() {
                Logger.debug("playerCallback resume "+currentAdMediaInfo)
                currentAdMediaInfo?.let { callbacks.forEach { c -> c.onResume(currentAdMediaInfo) } }
            }

            override fun onComplete() {
                Logger.debug("playerCallback completed "+currentAdMediaInfo)
                currentAdMediaInfo?.let { callbacks.forEach { c -> c.onEnded(currentAdMediaInfo) } }
            }

            override fun onTimeUpdate(time: Long, totalDuration: Long) {
                if (currentAdMediaInfo != null && videoAdPlayer != null) {
                    callbacks.forEach {
                        // Progress is read from videoAdPlayer.adProgress; the time and
                        // totalDuration arguments are not used.
                        it.onAdProgress(currentAdMediaInfo, videoAdPlayer!!.adProgress)
                    }
                }

            }

            override fun onErrorCode(error: Int) {
            }

            override fun onMessage(message: String) {

            }

        })
    }

    fun pause(isPausedByDev: Boolean) {
        // Requires jioAdView to be set, otherwise the lateinit access throws.
        Logger.debug(jioAdView.adSpotId + ": JioMediationVideoController pause() " + adsManager?.currentAd?.adId)
        pausedByDev = isPausedByDev
        // A developer pause clears any earlier developer resume, so only the latest explicit
        // request is recorded.
        if (isPausedByDev) {
            resumedByDev = false
        }
        if (adsManager != null) {
            Logger.debug("pause() in mediation, iscalledbydev: " + isPausedByDev)
            Logger.debug("admanager pause $adsManager")
            adsManager?.pause()
        }
    }

    fun resume(isResumedByDev: Boolean) {
        Logger.debug(jioAdView.adSpotId + ": JioMediationVideoController resume() " + adsManager?.currentAd?.adId)
        resumedByDev = isResumedByDev
        // A developer resume likewise clears the developer pause flag.
        if (isResumedByDev) {
            pausedByDev = false
        }
        if (adsManager != null) {
            Logger.error("resume() in mediation, isCalledByDev: " + isResumedByDev)
            Logger.debug("admanager resume $adsManager")
            Logger.debug("admanager currentAd " + adsManager!!.currentAd?.adId)
            adsManager!!.resume()
            // `resumed` is set only once an ads manager exists, so the player's onPause keeps
            // calling resume(false) until one is present.
            if (!resumed) {
                resumed = true
            }
        }
    }

    override fun onAdsManagerLoaded(adsManagerLoadedEvent: AdsManagerLoadedEvent) {
        // The loaded manager is kept and reports its errors and events here.
        adsManager = adsManagerLoadedEvent.adsManager
        Logger.debug("onAdsManagerLoaded $adsManager")
        adsManager?.addAdErrorListener(this)
        adsManager?.addAdEventListener(this)
        adsManager?.init()
    }

    override fun onAdEvent(adEvent: AdEvent) {
        Logger.debug("IMA ad event " + adEvent.type + " " + currentAdMediaInfo)
        when (adEvent.type) {
            // A loaded ad starts unless the developer has paused it.
            AdEvent.AdEventType.LOADED -> if (!pausedByDev) adsManager?.start()
            AdEvent.AdEventType.ALL_ADS_COMPLETED -> {
                adsManager?.destroy()
                adsManager = null
            }
            else -> {}
        }
    }

    override fun onAdError(adErrorEvent: AdErrorEvent) {
        Logger.error("IMA ad error: " + adErrorEvent.error?.message + " " + currentAdMediaInfo)
        // The error of the current ad media is handed to the callbacks as a player error is.
        currentAdMediaInfo?.let { callbacks.forEach { c -> c.onError(currentAdMediaInfo) } }
    }

}
