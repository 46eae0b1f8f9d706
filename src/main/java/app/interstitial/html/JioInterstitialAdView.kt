/*
 * Launches and tears down full-screen interstitial ads for one ad spot, using the ad type to
 * choose between an HTML/native activity and a video activity. setAdSpot must run first: for
 * VIDEO, or NATIVE when the controller reports a video, it builds a player view, starts loading
 * the first media URL and arms a timeout timer. showAd (STATIC, COMPANION, NATIVE) or playVideo
 * (VIDEO) then registers this object and its collaborators on the AdViewTracker singleton and
 * starts JioInterstitalAdActivity or JioVastInterstitialActivity, passing the ad's settings as
 * intent extras. The running activity hands its context back through the setAlive methods so that
 * forceCloseAd can close it. cleanUp, which is also reached on timeout or skip, drops every
 * reference.
 */
package app.interstitial.html

import adcontroller.AdViewController
import adcontroller.AdViewTracker
import adcontroller.JioVastAdController
import adcontroller.VastErrorLogger
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.MutableContextWrapper
import android.os.CountDownTimer
import android.text.TextUtils
import app.player.AdStateCallback
import app.player.PlayerControl
import app.player.TimerCallback
import app.timer.Logger
import com.galsavik.jioads.adinterfaces.AdError
import com.galsavik.jioads.adinterfaces.JioAdView
import com.galsavik.jioads.interstitial.JioInterstitalAdActivity
import com.galsavik.jioads.interstitial.JioVastInterstitialActivity
import com.galsavik.jioads.util.AdUtil
import java.io.Serializable
import player.ExoPlayerView
import player.PlayerView
import player.VideoPlayerView

/**
 * Interstitial ad view. Responsible to render interstitial ad
 *
 */
internal class JioInterstitialAdView {

    private val context:Context
    private var adSpotId:String?=null
    /**
     * Nullable; a null type matches no branch in setAdSpot or showAd, so nothing is prepared or
     * launched, and playVideo acts only for VIDEO.
     */
    private var interstitialType: InterstitialType?
    private var adViewController:AdViewController?=null
    /**
     * Set by the running interstitial activity; forceCloseAd casts it to JioInterstitalAdActivity,
     * so it must hold that activity, and it is cleared once closed.
     */
    private var aliveInterstitialActivityContext:Context?=null
    /**
     * Same as above, but for JioVastInterstitialActivity, which forceCloseAd casts it to.
     */
    private var aliveVastActivityContext:Context?=null
    private var adSpot: JioAdView?=null
    private var adViewListener:PlayerControl?=null
    private var videoAdEventListener: JioVastAdController?=null
    /**
     * Sent whole as a Serializable extra; when it is null or empty, initVideoView reports
     * ERROR_PLAYER_PREPARATION_FAILED instead of launching.
     */
    private var videoUrlList:List<Array<Any>>?=null
    /**
     * Stored by showAd; initHtmlView sends it through a string template, so a null value arrives
     * as the text "null".
     */
    private var adData:Any?=null
    /**
     * Sent to the video activity only when the controller has a reward timeout.
     */
    private var rewardAmount:Long?=0L
    /**
     * Refers to the same instance as exoPlayerView or mediaPlayerView; after prepareVideo exactly
     * one of those two is non-null.
     */
    private var playerView: PlayerView?=null
    private var exoPlayerView:ExoPlayerView?=null
    private var mediaPlayerView:VideoPlayerView?=null
    /**
     * Fixed in prepareVideo; selects which of the two player views is handed to the tracker.
     */
    private var useExoPlayer:Boolean = false
    private var videoListener: TimerCallback?=null
    /**
     * Set by the click callback so that the timeout's onFinish skips its error report.
     */
    private var videoFinished:Boolean = false
    private var timeoutTimer:CountDownTimer?=null
    /**
     * Stays -1 until playVideo stores the caller's layout ids.
     */
    private var portraitLayoutId:Int = -1
    private var landscapeLayoutId:Int = -1
    /**
     * Forwarded unchanged to every activity this class launches.
     */
    private var ccbString:String

    /**
     * Constructor for non-video ads: videoAdEventListener and videoUrlList stay null and
     * rewardAmount stays 0. As a result, error reports through the listener are skipped, and
     * playVideo would take the empty-list branch.
     */
    constructor (
        context: Context,
        _adSpotId: String?,
        interstitialType: InterstitialType?,
        adViewController: AdViewController,
        adViewListener:PlayerControl?,
        ccbString:String
    ) {
        this.context = context
        this.adSpotId = _adSpotId
        this.interstitialType = interstitialType
        this.adViewController = adViewController
        this.adViewListener = adViewListener
        this.ccbString = ccbString
    }

    /**
     * Constructor for video ads; adds the VAST controller, the media list and the reward amount
     * used by initVideoView.
     */
    constructor(
        context: Context,
        _adSpotId: String?,
        interstitialType: InterstitialType?,
        adViewController: AdViewController,
        adViewListener:PlayerControl?,
        videoAdEventListener: JioVastAdController?,
        videoUrlList:List<Array<Any>>?,
        rewardAmount:Long?,
        ccbString:String
    ) {
        this.context = context
        this.adSpotId = _adSpotId
        this.interstitialType = interstitialType
        this.adViewController = adViewController
        this.adViewListener = adViewListener
        this.videoAdEventListener = videoAdEventListener
        this.videoUrlList = videoUrlList
        this.rewardAmount = rewardAmount
        this.ccbString = ccbString
    }

    /**
     * Called back by the video activity so forceCloseAd can later close it.
     */
    fun setAliveVastActivityContext(aliveVastActivityContext: Context) {
        Logger.writer.debug(adSpotId+": setting aliveVastActivityContext")
        this.aliveVastActivityContext = aliveVastActivityContext
    }

    /**
     * Called back by the HTML/native activity so forceCloseAd can later close it.
     */
    fun setAliveInterstitialActivityContext(aliveActivityContext: Context) {
        Logger.writer.debug(adSpotId+": setting aliveInterstitialActivityContext")
        this.aliveInterstitialActivityContext = aliveActivityContext
    }

    /**
     * Must precede showAd or playVideo, because prepareVideo creates the player view that those
     * paths give to the tracker. A NATIVE ad prepares video only when the controller is non-null
     * and reports a video ad.
     */
    fun setAdSpot(adSpot: JioAdView?) {
        this.adSpot = adSpot
        when (interstitialType) {
            InterstitialType.VIDEO -> prepareVideo()
            InterstitialType.NATIVE -> if (adViewController?.isVideoAdAvailable() == true)
                prepareVideo()
            else -> {}
        }

    }

    fun setVideoListener(videoListener: TimerCallback) {
        this.videoListener = videoListener
    }

    fun setInterstitialType(interstitialType: InterstitialType) {
        this.interstitialType = interstitialType
    }

    /**
     * Closes any interstitial already on screen before launching. VIDEO and AUDIO launch nothing
     * here; video goes through playVideo.
     */
    fun showAd(adData:Any?) {
        this.adData = adData
        if (JioInterstitalAdActivity.isAdShowing() || JioVastInterstitialActivity.isAdShowing()) {
            forceCloseAd()
        }
        when (interstitialType) {
            InterstitialType.STATIC,
            InterstitialType.COMPANION -> initHtmlView()
            InterstitialType.NATIVE -> initNativeView()
            else -> {}
        }
    }

    /**
     * Any showing interstitial is force-closed even when the type is not VIDEO, in which case
     * nothing new is launched.
     */
    fun playVideo(portraitLayoutId: Int, landscapeLayoutId: Int) {
        if (JioInterstitalAdActivity.isAdShowing() || JioVastInterstitialActivity.isAdShowing()) {
            forceCloseAd()
        }
        if (interstitialType == InterstitialType.VIDEO) {
            this.portraitLayoutId = portraitLayoutId
            this.landscapeLayoutId = landscapeLayoutId
            initVideoView()
        }
    }

    /**
     * The static isAdShowing flags gate each close. If a flag is set but the matching context was
     * never handed back, that activity stays open.
     */
    fun forceCloseAd() {
        Logger.writer.debug("${this.adSpot?.getAdSpotId()} : inside forceCloseAd()")
        if (JioInterstitalAdActivity.isAdShowing()) {
            if (aliveInterstitialActivityContext != null) {
                (aliveInterstitialActivityContext as JioInterstitalAdActivity).closeAd()
                aliveInterstitialActivityContext = null
            }
        }
        if (JioVastInterstitialActivity.isAdShowing()) {
            if (aliveVastActivityContext != null) {
                (aliveVastActivityContext as JioVastInterstitialActivity).closeAd()
                aliveVastActivityContext = null
            }
        }
    }

    /**
     * Cancels the timeout and drops all collaborators. Every player callback and the timer's
     * onFinish check adViewListener or videoListener first, so they become no-ops afterwards.
     * context, adSpotId and interstitialType are kept. Any exception is logged and the remaining
     * steps are skipped.
     */
    fun cleanUp() {
        Logger.writer.debug(adSpotId+": JioInterstitialAdView cleanUp")
        try {
            aliveVastActivityContext = null
            aliveInterstitialActivityContext = null
            if(timeoutTimer != null)
            {
                timeoutTimer!!.cancel()
                timeoutTimer = null
            }
            // Each player view is run through showControls then hideControls before its reference
            // is dropped.
            playerView?.showControls()
            playerView?.hideControls()
            videoAdEventListener = null
            playerView = null
            exoPlayerView?.showControls()
            exoPlayerView?.hideControls()
            exoPlayerView = null
            mediaPlayerView?.showControls()
            mediaPlayerView?.hideControls()
            mediaPlayerView = null
            adViewController = null
            adSpot?.setOnKeyListener(null)
            adSpot = null
            videoUrlList = null
            adViewListener = null
            videoListener = null
        } catch (e:Exception) {
            Logger.writer.error("Exception while doing cleanUp.Error: ${e.stackTrace}")
        }
    }

    /**
     * Populates the tracker before startActivity so the video activity can pick up the listener,
     * spot and player view once it starts.
     */
    private fun initVideoView() {
        try {
            Logger.writer.debug("Inside initVideoView")

            if (videoUrlList != null && videoUrlList!!.isNotEmpty()) {
                val mTracker = AdViewTracker.getInstance()
                mTracker?.setPlayerControl(adViewListener)
                mTracker?.setAdSpot(adSpot)
                mTracker?.setInterstitialView(
                    this
                )
                if (useExoPlayer) {
                    mTracker?.setExoPlayerView(exoPlayerView)
                } else {
                    mTracker?.setMediaPlayerView(mediaPlayerView)
                }

                val vastIntent = Intent(context, JioVastInterstitialActivity::class.java)
                // Only the first media URL of the VAST controller is sent as the playable video.
                vastIntent.putExtra("video_url", videoAdEventListener?.getMediaUrl(0))
                vastIntent.putExtra("adSpotId", adSpot?.getAdSpotId())
                vastIntent.putExtra(
                    "close_delay",
                    adViewController?.getVastField(AdUtil.RequestKey.Jio_SKIP_DURATION)
                )
                // The runtime cast throws ClassCastException if the list's concrete type is not
                // Serializable; the catch below turns that into ERROR_RENDITION_ERROR.
                vastIntent.putExtra(
                    "videoUrlList",
                    videoUrlList as Serializable?
                )
                vastIntent.putExtra("vastPortraitLayoutId", portraitLayoutId)
                vastIntent.putExtra("vastLandscapeLayoutId", landscapeLayoutId)
                // Passes the orientation in effect at launch, alongside the ad's requested
                // orientation below.
                vastIntent.putExtra(
                    "prevOrientation",
                    context.resources.configuration.orientation
                )
                vastIntent.putExtra(
                    "screen_orientation",
                    adViewController?.getVastField(AdUtil.RequestKey.Jio_AD_ORIENTATION)
                )
                if (adViewController?.getRewardTimeout() != null) {
                    vastIntent.putExtra("rewardAmount", rewardAmount)
                }
                vastIntent.putExtra("ccbString",ccbString)
                // NEW_TASK lets a non-Activity context start the activity; REORDER_TO_FRONT brings
                // an existing instance forward instead of stacking another.
                vastIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                vastIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
                context.startActivity(vastIntent)
                // The transition animation is then removed on the underlying Activity, unwrapping
                // a MutableContextWrapper first. If no Activity is found, the early return just
                // skips this final step.
                Logger.writer.debug("$adSpotId startActivity fired")
                (if (context is MutableContextWrapper) (context.baseContext as? Activity
                    ?: return) else context as? Activity
                    ?: return).overridePendingTransition(0, 0)
            } else {
                // No media to play: the failure is reported to the VAST controller and no activity
                // is started.
                Logger.writer.error(adSpotId + ": Video list empty")
                var adError =
                    AdError.create(AdError.ErrorCode.ERROR_PLAYER_PREPARATION_FAILED)
                adError.setErrorDescription("Player preparation failed")
                videoAdEventListener?.reportError(adError)
            }
        } catch (e: Exception) {
            // Any failure while building or starting the intent is reported as a rendition error.
            val adError =
                AdError.create(AdError.ErrorCode.ERROR_RENDITION_ERROR)
            adError.setErrorDescription("Interstitial Video Ad Error")
            videoAdEventListener?.reportError(adError)
        }
    }

    /**
     * Serves STATIC and COMPANION ads in JioInterstitalAdActivity; COMPANION is marked as an end
     * card through the isEndCard extra.
     */
    private fun initHtmlView() {
        try {
            Logger.writer.debug("Inside initWebview")
            val mTracker = AdViewTracker.getInstance()
            mTracker?.setAdViewController(adViewController)
            mTracker?.setAdSpot(adSpot)
            mTracker?.setPlayerControl(adViewListener)
            mTracker?.setInterstitialView(this)
            val intent =
                Intent(context, JioInterstitalAdActivity::class.java)
            intent.putExtra("adType", "html")
            intent.putExtra("adData", "$adData")
            intent.putExtra(
                "isEndCard",
                interstitialType == InterstitialType.COMPANION
            )
            intent.putExtra("ccbString",ccbString)
            intent.putExtra(
                "close_delay",
                adViewController?.getVastField(AdUtil.RequestKey.Jio_SKIP_DURATION)
            )
            intent.putExtra(
                "screen_orientation",
                adViewController?.getMediaUrl(AdUtil.RequestKey.Jio_AD_ORIENTATION)
            )
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
            context.startActivity(intent)
            // As in initVideoView, the launch transition is disabled on the underlying Activity
            // when one can be found.
            Logger.writer.debug("$adSpotId startActivity fired")
            (if (context is MutableContextWrapper) (context.baseContext as? Activity
                ?: return) else context as? Activity
                ?: return).overridePendingTransition(0, 0)
        } catch (e: Exception) {
            val adError =
                AdError.create(AdError.ErrorCode.ERROR_RENDITION_ERROR)
            adError.setErrorDescription("Interstitial HTML Ad Error")
            videoAdEventListener?.reportError(adError)
        }
    }

    /**
     * Launches the native layout, then either asks the PlayerControl to show the ad (no video) or
     * gives the tracker the player view built in setAdSpot (video). With a null controller,
     * neither comparison is true, so neither branch runs.
     */
    private fun initNativeView() {
        try {
            val mTracker = AdViewTracker.getInstance()
            mTracker?.setAdViewController(adViewController)
            mTracker?.setAdSpot(adSpot)
            mTracker?.setPlayerControl(adViewListener)
            mTracker?.setInterstitialView(this)

            val intent =
                Intent(context, JioInterstitalAdActivity::class.java)
            intent.putExtra("adType", "native")
            intent.putExtra("adSpotId", adSpotId)
            intent.putExtra("ccbString",ccbString)
            intent.putExtra("screen_orientation", adViewController?.getMediaUrl(AdUtil.RequestKey.Jio_AD_ORIENTATION))
            intent.putExtra("close_delay", adViewController?.getVastField(AdUtil.RequestKey.Jio_SKIP_DURATION))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
            context.startActivity(intent)
            // Example: with a listener present and isVideoAdAvailable() false, showAd() is called.
            // With the listener null and no video, the else branch checks the video flag again and
            // does nothing.
            if (adViewListener != null && adViewController?.isVideoAdAvailable() == false) {
                adViewListener?.showAd()
            } else {
                if (adViewController?.isVideoAdAvailable() == true) {
                    if (useExoPlayer) {
                        mTracker?.setExoPlayerView(exoPlayerView)
                    } else {
                        mTracker?.setMediaPlayerView(mediaPlayerView)
                    }
                }
            }
            (if (context is MutableContextWrapper) (context.baseContext as? Activity
                ?: return) else context as? Activity
                ?: return).overridePendingTransition(0, 0)
        } catch (e: Exception) {
            val adError =
                AdError.create(AdError.ErrorCode.ERROR_RENDITION_ERROR)
            adError.setErrorDescription("Interstitial native Ad Error")
            videoAdEventListener?.reportError(adError)
        }
    }

    private fun prepareVideo() {
        // The player type is fixed here from usesExoPlayer(): ExoPlayerView when true,
        // VideoPlayerView otherwise. Later tracker calls hand over whichever one was built.
        useExoPlayer = (adViewListener?.usesExoPlayer() == true)

        playerView = if (useExoPlayer) {
            val exoPlayerView = ExoPlayerView(context)
            this.exoPlayerView = exoPlayerView
            exoPlayerView
        } else {
            val mediaPlayerView = VideoPlayerView(context)
            this.mediaPlayerView = mediaPlayerView
            mediaPlayerView
        }
        // Most callbacks forward only while adViewListener is set and isPrepared() is not true; a
        // null result counts as not prepared.
        playerView?.setJioVastViewListener(object :AdStateCallback{
            override fun onTimeUpdate(currentPosition: Long, totalDuration: Long) {
                if (adViewListener != null && adViewListener?.isPrepared() != true) {
                    videoListener?.onProgress(currentPosition, totalDuration)
                }
            }

            override fun onClose() {
            }

            // Completion is forwarded to the TimerCallback as onStart.
            override fun onComplete() {
                videoListener?.onStart()
            }

            override fun onPause() {
            }

            override fun onResume() {
            }

            // Ends the TimerCallback. Unless the PlayerControl reports a skip, the timeout is
            // cancelled, a preparation failure is reported and everything is cleaned up.
            override fun onSkip() {
                if (adViewListener != null && adViewListener?.isPrepared() != true) {
                    videoListener?.onFinish()
                    if (adViewListener != null && adViewListener?.isSkipped() != true) {
                        if (timeoutTimer != null) {
                            timeoutTimer!!.cancel()
                            timeoutTimer = null
                        }
                        if (videoAdEventListener != null) {
                            Logger.writer.debug("prepareVideo error")
                            val adError= AdError.create(AdError.ErrorCode.ERROR_PLAYER_PREPARATION_FAILED)
                            adError.setErrorDescription("Player preparation failed")
                            videoAdEventListener!!.reportError(adError)
                        }
                        // cleanUp() nulls videoAdEventListener, so it runs after the report.
                        cleanUp()
                    }
                }
            }

            override fun onMessage(message: String) {
            }

            // Sets videoFinished before running the timer's onFinish synchronously, so that
            // onFinish's guard fails and no timeout error is logged. The timer is then cancelled
            // and the ad hidden.
            override fun onClick() {
                if (adViewListener != null && adViewListener!!.isPrepared() != true) {
                    videoFinished = true
                    if (timeoutTimer != null) {
                        timeoutTimer!!.onFinish()
                        timeoutTimer!!.cancel()
                        timeoutTimer = null
                    }
                    adViewListener?.hideAd()
                }
            }

            // Buffering state is passed to the TimerCallback as onStateChanged.
            override fun onBuffering(buffering: Boolean) {
                if (adViewListener != null && adViewListener!!.isPrepared() != true) {
                    videoListener?.onStateChanged(buffering)
                }
            }

            override fun onResult(isSuccess: Boolean, action: String?, reason: String?) {
            }

            override fun onErrorCode(errorCode: Int) {
            }

            // Identifies these callbacks as belonging to an interstitial ad.
            override fun getAdType(): JioAdView.AdType {
                return JioAdView.AdType.INTERSTITIAL
            }

        })
        // The URL is trimmed of leading and trailing characters at or below space. A null or empty
        // URL skips loading, but the timeout still starts and will eventually report
        // ERROR_TIMEOUT.
        val mediaUrl = videoAdEventListener?.getMediaUrl(0)
        Logger.writer.debug(adSpotId+": JioInterstitialAdView caching with $mediaUrl")
        if (!TextUtils.isEmpty(mediaUrl)) {
            playerView?.setVideoURI(mediaUrl!!.trim { it <= ' ' })
        }
        startVideoTimeout()
    }

    /**
     * method to start the timout
     */
    private fun startVideoTimeout()
    {
        // Without an ad spot or a media timeout, no timer is created, so a video that never
        // prepares is not timed out here.
        if(adSpot!=null) {
            if (adSpot?.getMediaTimeout() != null) {
                Logger.writer.i("Ad timeout in seconds : ${adSpot?.getMediaTimeout()}")
                // The timeout is in seconds; for example, 15 becomes 15000 ms, with onTick logging
                // once per second along the way.
                val timeoutMillis: Long = (adSpot?.getMediaTimeout()!! * 1000).toLong()
                timeoutTimer = object : CountDownTimer(timeoutMillis, 1000) {
                    override fun onFinish() {
                        // Acts only if the player has not prepared, the ad was not clicked and
                        // cleanUp has not run. It then posts the first VAST error URL, when
                        // present, before reporting the timeout.
                        if (adViewListener != null && adViewListener!!.isPrepared() != true && !videoFinished) {
                            Logger.writer.debug(adSpotId+": JioInterstitialAdView Video Timed out")

                            videoAdEventListener?.getErrorUrl(0)?.let {
                                VastErrorLogger(context, adViewListener?.isAttached())
                                    .fireMediaUriTimeoutErrorPostLog(
                                        it,
                                        adSpotId,
                                        adViewListener?.getAdvid(),
                                        adViewListener?.getSubscriberId(),
                                        adSpot?.getMetaData(),
                                        adSpot?.getPackageName(),
                                        adViewListener?.getClickId(null),
                                        adSpot
                                    )
                            }

                            onVideoTimeout()
                        }
                    }

                    override fun onTick(millisUntilFinished: Long) {
                        Logger.writer.debug(
                            if (useExoPlayer)
                                "$adSpotId: JioInterstitialAdView ExoPlayer is getting prepared..."
                            else
                                "JioInterstitialAdView MediaPlayer is getting prepared..."
                        )
                    }
                }
                // Started here, so the countdown covers player preparation that prepareVideo has
                // just begun.
                timeoutTimer!!.start()

            }
        }
    }

    /**
     * On Video Timeout call this method
     */
    private fun onVideoTimeout()
    {
        // Reports ERROR_TIMEOUT before cleanUp, because cleanUp nulls videoAdEventListener;
        // exceptions are swallowed.
        Logger.writer.debug(adSpotId+": JioInterstitialAdView cancelVideoPreparing")
        try {
            if (videoAdEventListener != null) {
                val adError =
                    AdError.create(AdError.ErrorCode.ERROR_TIMEOUT)
                adError.setErrorDescription("Video Ad Timeout Error")
                videoAdEventListener?.reportError(adError)
            }
            cleanUp()
        } catch (e: Exception) {
            //do nothing
        }
    }

    /**
     * STATIC and COMPANION use the HTML activity, NATIVE the native layout, and VIDEO the VAST
     * activity. AUDIO matches no branch in this class.
     */
    enum class InterstitialType {
        NATIVE,
        STATIC,
        VIDEO,
        COMPANION,
        AUDIO
    }

}
