/*
 * A TextureView that plays one video through a single MediaPlayer and reports its progress to an
 * AdStateCallback. setVideoURI feeds prepareMedia, which creates or reuses the player and prepares
 * it asynchronously. The prepared listener then applies any pending seek and starts playback if
 * start was requested in the meantime. playState and targetState are shared integer states: calls
 * made before preparation only record targetState or pendingSeekPosition, and the prepared
 * callback acts on them. Once playing, updateProgress reports the time every second through the
 * view's Handler, and buffering updates drive a three-second check for playback stuck at one
 * position.
 */
package player

import android.app.AlertDialog
import android.content.Context
import android.content.res.Configuration
import android.graphics.SurfaceTexture
import android.media.AudioManager
import android.media.MediaPlayer
import android.net.Uri
import android.os.Handler
import android.text.TextUtils
import android.view.MotionEvent
import android.view.Surface
import android.view.TextureView
import android.view.View
import android.widget.MediaController
import adcontroller.VastErrorLogger
import app.player.AdStateCallback
import app.timer.Logger
import model.AdCallback
import com.galsavik.jioads.util.Utility
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class VideoPlayerView(context: Context) : TextureView(context),
    TextureView.SurfaceTextureListener,
    MediaController.MediaPlayerControl, PlayerView {

    /**
     * These details from loadAd are only read when the prepared callback throws, to build the
     * timeout error report.
     */
    private var mediaUrl: String? = null
    private var adSpotId: String? = null
    private var advertisingId: String? = null
    private var templateId: String? = null
    private var latLon: Map<String, String>? = null
    private var mediationName: String? = null
    private var adExtras: String? = null

    // All the stuff we need for playing and showing a video
    private var context: Context? = null
    /**
     * Video size in pixels, taken from the player when it is prepared and on size changes;
     * onMeasure reads it, and it stays 0 until then.
     */
    private var videoWidth: Int = 0
    private var videoHeight: Int = 0
    private var mediaPlayer: MediaPlayer? = null
    private var videoUri: Uri? = null
    /**
     * Cached duration in ms: -1 for a fresh player or when queried in an invalid state, and filled
     * in by the prepared callback or by getDuration.
     */
    private var duration: Int = 0
    /**
     * Current state: -1 after any error, 0 after release, 1 once prepareMedia has queued
     * preparation, 2 when prepared, 3 after start, 4 after pause, 5 on completion and 8 after
     * hideControls.
     */
    private var playState: Int = 0
    /**
     * The state callers asked for; start and pause set it even before preparation, so the prepared
     * callback knows whether to start.
     */
    private var targetState: Int = 0
    private var vastListener: AdStateCallback? = null
    private var progressRunnable: Runnable? = null
    /**
     * These three flags are set true by the prepared callback and are not cleared anywhere below.
     */
    private var canPause: Boolean = false
    private var canSeekForward: Boolean = false
    private var canSeekBackward: Boolean = false
    private var fullScreen: Boolean = false
    private var surface: Surface? = null
    private var handler: Handler? = null
    /**
     * Single-thread executor for the reuse path of prepareMedia; it is created lazily and shut
     * down in releasePlayer.
     */
    private var executor: ExecutorService? = null
    private var bufferPercent: Int = 0
    /**
     * Seek target in ms, kept while the player cannot seek yet; the prepared callback applies it
     * when it is non-zero.
     */
    private var pendingSeekPosition: Int = 0
    private var preparedListener: MediaPlayer.OnPreparedListener? = null
    private var completionListener: MediaPlayer.OnCompletionListener? = null
    private var errorListener: MediaPlayer.OnErrorListener? = null
    /**
     * Last position seen by the buffering listener or the stuck check; 0 means nothing is
     * recorded, and a position of 0 never counts as stuck.
     */
    private var stuckPosition: Int = 0
    /**
     * True while a stuck check is posted, so that repeated buffering updates do not post another
     * one.
     */
    private var stuckCheckPending: Boolean = false
    private var stuckHandler: Handler? = null
    private val stuckRunnable: Runnable
    private var bufferingListener: MediaPlayer.OnBufferingUpdateListener? = null
    private var sizeChangedListener: MediaPlayer.OnVideoSizeChangedListener? = null
    private var surfaceTextureRef: SurfaceTexture? = null
    /**
     * Passed to VastErrorLogger; false until loadAd or setVolleyEnabled changes it.
     */
    private var volleyEnabled: Boolean? = null
    private var vastTag: String? = null //video vast tag
    private var callback: AdCallback? = null
    /**
     * Identifies this player in log lines only.
     */
    private var objectNo: Int = 1

    init {
        this.context = context
        volleyEnabled = false
        // Progress ticks run through this one Runnable, so they can be removed from handler before
        // being reposted.
        progressRunnable = Runnable { updateProgress() }
        // Runs when prepareAsync finishes. It records the duration and size, allows pause and
        // seeking, notifies the listener through onClick, then applies pendingSeekPosition and
        // starts if start was called during preparation.
        preparedListener = MediaPlayer.OnPreparedListener { mediaPlayer ->
            playState = 2
            duration = mediaPlayer.duration
            Logger.debug("OnPreparedListener: Media Duration $duration")

            try {
                canPause = true
                canSeekBackward = true
                canSeekForward = true
                vastListener?.onClick()

                videoWidth = mediaPlayer.videoWidth
                videoHeight = mediaPlayer.videoHeight

                // The state is 2 here, so this Int seek runs now and clears the pending value; for
                // example, a seekTo(5000) made while preparing lands at 5000 ms.
                if (pendingSeekPosition != 0) {
                    this@VideoPlayerView.seekTo(pendingSeekPosition)
                }

                // targetState is 3 here only if start ran before preparation ended and no pause or
                // error came after it.
                if (targetState == 3) {
                    mediaPlayer.duration
                    start()
                }
            } catch (e: Exception) {
                e.printStackTrace()
                Logger.debug("Video Media player exception")
                // The timeout error is logged only with a non-empty URL, a context and latLon,
                // because latLon is passed with !!.
                if (mediaUrl != null && !TextUtils.isEmpty(mediaUrl) && this@VideoPlayerView.context != null && latLon != null) {
                    VastErrorLogger(
                        this@VideoPlayerView.context!!,
                        volleyEnabled
                    ).fireMediaUriTimeoutError(
                        mediaUrl, adSpotId, advertisingId, templateId,
                        latLon!!, mediationName, adExtras, null
                    )
                }
            }
        }
        // On completion both states become 5, which also stops updateProgress from reposting its
        // tick.
        completionListener = MediaPlayer.OnCompletionListener {
            Logger.debug("Media player $objectNo OnComplete listener")
            surface?.release()
            playState = 5
            targetState = 5
            vastListener?.onComplete()
        }
        // Errors set both states to -1. With a listener the ad is skipped; otherwise a
        // non-cancelable dialog is shown, but only while the view is attached to a window.
        errorListener = object : MediaPlayer.OnErrorListener {
            override fun onError(mp: MediaPlayer, what: Int, extra: Int): Boolean {
                Logger.debug("Error: $what,$extra")
                playState = -1
                targetState = -1
                if (vastListener != null) {
                    vastListener?.onSkip()
                } else {
                    val ctx = this@VideoPlayerView.context
                    if (windowToken != null && ctx != null) {
                        ctx.resources

                        AlertDialog.Builder(ctx).setTitle("Video")
                            .setMessage("error message")
                            .setPositiveButton(
                                "OK"
                            ) { dialog, whichButton ->
                                vastListener?.onComplete()
                            }
                            .setCancelable(false)
                            .show()
                    }
                }
                // Returning true marks the error as handled, so MediaPlayer does not go on to call
                // the completion listener.
                return true
            }
        }

        // Bound to the looper of the thread that constructs the view, like handler in initView.
        stuckHandler = Handler()
        // Posted three seconds after a buffering update finds the position unchanged with a full
        // buffer. If the position is still the same non-zero value, onResult(false, null, null) is
        // sent and stuckPosition is kept; otherwise the new position is recorded.
        stuckRunnable = Runnable {
            stuckCheckPending = false
            if (mediaPlayer != null) {
                if (stuckPosition != 0 && mediaPlayer!!.currentPosition != 0) {
                    if (stuckPosition == mediaPlayer!!.currentPosition) {
                        if (vastListener != null) {
                            Logger.debug("After 3 Seconds, the video is still stuck. Going for onStartPrepare")
                            vastListener?.onResult(false, null, null)
                        }
                        return@Runnable
                    }
                }
                stuckPosition = mediaPlayer!!.currentPosition
                stuckCheckPending = false
            } else {
                Logger.debug("MediaPlayer is empty inside Runnable")
            }
        }

        // Stores the percent and watches for a frozen position. With stuckPosition at 12000, an
        // update at 12000 ms and 100 percent posts a check for 3000 ms later. An update at any
        // other position becomes the new stuckPosition and removes any posted check.
        bufferingListener =
            MediaPlayer.OnBufferingUpdateListener { mp, percent ->
                bufferPercent = percent
                if (stuckPosition != 0 && mp!!.currentPosition != 0 && stuckPosition == mp.currentPosition) {
                    Logger.debug(
                        ("Media Player " + objectNo
                                + " OnBufferingUpdateListener(), Percent = " + percent
                                + ", Position = " + mp.currentPosition)
                    )
                    Logger.debug("Stucked Video !!!")
                    if (percent == 100 && !stuckCheckPending) {
                        stuckCheckPending = true
                        stuckHandler!!.postDelayed(stuckRunnable, (3 * 1000).toLong())
                    } else {
                        Logger.debug("Handler is already initiated or buffer percent is not 100")
                    }
                } else {
                    stuckPosition = mp!!.currentPosition
                    stuckHandler!!.removeCallbacks(stuckRunnable)
                }
            }
        sizeChangedListener = MediaPlayer.OnVideoSizeChangedListener { mp, w, h ->
            Logger.debug("Media Player $objectNo OnVideoSizeChangedListener() $w, $h")
            videoWidth = mp.videoWidth
            videoHeight = mp.videoHeight
        }
        // Registering this view as the texture listener routes the surface callbacks below to it.
        initView(context)
        surfaceTextureListener = this
    }

    // Constructors and initialization routines:
    private fun initView(context: Context) {
        this.videoHeight = 0
        this.videoWidth = 0
        this.playState = 0
        this.targetState = 0
        this.context = context
        this.handler = Handler()
    }

    /**
     * seekTo(0) resolves to the Int overload: it seeks to the start when the player can seek, and
     * otherwise leaves 0 pending.
     */
    override fun prepare() {
        seekTo(0)
    }

    /**
     * Unlike the Int overload, this keeps position as pending whether or not the seek ran. On API
     * 26 and above, SEEK_CLOSEST seeks to the nearest frame rather than a sync frame.
     */
    override fun seekTo(position: Long) {
        if (isInValidState()) {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                mediaPlayer?.seekTo(position, MediaPlayer.SEEK_CLOSEST)
            } else {
                mediaPlayer?.seekTo(position.toInt())
            }
        }
        pendingSeekPosition = position.toInt()
    }
    /**
     * Only stores the details; nothing is loaded or played until setVideoURI is called.
     */
    override fun loadAd(
        mediaUrl: String?,
        adSpotId: String?, advertisingId: String?, templateId: String?, latLon: Map<String, String>?,
        volleyEnabled: Boolean?,
        vastTag: String?, callback: AdCallback?,
        mediationName: String?, adExtras: String?
    ) {
        this.mediaUrl = mediaUrl
        this.adSpotId = adSpotId
        this.advertisingId = advertisingId
        this.templateId = templateId
        this.latLon = latLon
        this.volleyEnabled = volleyEnabled
        this.vastTag = vastTag
        this.callback = callback
        this.mediationName = mediationName
        this.adExtras = adExtras
    }

    override fun queueUrls(mediaUrl: ArrayList<String>?) {

    }

    fun getVolleyEnabled(): Boolean? {
        return volleyEnabled
    }

    /**
     * Releases the player only in a valid state, then sets playState to 8 on a view that no longer
     * has a player.
     */
    override fun hideControls() {
        if (isInValidState()) {
            releasePlayer()
            playState = 8
            Logger.debug("Released MediaPlayer " + objectNo)
        }
    }

    override fun canPause(): Boolean {
        return this.canPause
    }

    override fun canSeekBackward(): Boolean {
        return this.canSeekBackward
    }

    override fun canSeekForward(): Boolean {
        return this.canSeekForward
    }

    /**
     * An exception from stopping or releasing is logged rather than thrown.
     */
    override fun showControls() {
        try {
            if (mediaPlayer != null) {
                if (mediaPlayer?.isPlaying ==  true) {
                    mediaPlayer?.stop()
                }
                releasePlayer()
            }
        } catch (e: Exception) {
            Logger.error(("Error while releasing media player: " + Utility.printStacktrace(e)))
        }
    }

    /**
     * Drops the Surface and texture listener, then clears the player listeners, context, latLon,
     * vastListener, progress Runnable and handler before releasing the player. After this,
     * setVideoURI finds no context and sets the error state, and updateProgress does nothing.
     */
    override fun reset() {
        Logger.debug("Inside JioInstreamMediaPlayer cleanup")

        if (this.surface != null) {
            surface?.release()
            surface = null
            playState = 0
        }
        setSurfaceTextureListener(null)

        surface = null
        bufferingListener = null
        preparedListener = null
        completionListener = null
        errorListener = null
        sizeChangedListener = null
        context = null
        latLon = null
        vastListener = null
        progressRunnable = null
        handler = null
        releasePlayer()
    }

    /**
     * Uses the same lock as the executor runnable and releasePlayer; playState is left unchanged.
     */
    override fun stopPlayback() {

        if (mediaPlayer != null) {
            synchronized(mediaPlayer!!) {
                mediaPlayer?.stop()
                mediaPlayer?.reset()
            }
        }

    }

    override fun getAudioSessionId(): Int {
        return 0
    }

    /**
     * Last percent reported by the buffering listener, or 0 when there is no player.
     */
    override fun getBufferPercentage(): Int {
        return if (mediaPlayer != null) {
            bufferPercent
        } else 0

    }

    fun getBufferRunnable(): Runnable {
        return stuckRunnable
    }

    /**
     * Gives 0 before preparation, after release or after an IllegalStateException.
     */
    override fun getCurrentPosition(): Int {
        if (isInValidState()) {
            try {
                if (mediaPlayer != null) {
                    return mediaPlayer?.currentPosition!!
                }
            } catch (e: IllegalStateException) {
                e.printStackTrace()
            }

        }
        return 0
    }

    /**
     * Returns the cached duration once it is positive, and otherwise asks the player; outside a
     * valid state it stores and returns -1.
     */
    override fun getDuration(): Int {
        if (isInValidState()) {
            if (duration > 0) {
                return duration
            }

            if (mediaPlayer != null) {
                duration = mediaPlayer!!.duration
            }
            return duration
        }
        duration = -1
        return duration
    }

    fun getObjectNo(): Int {
        return objectNo
    }

    override fun getPlayerState(): Int {
        return playState
    }

    fun getSurfaceTextureRef(): SurfaceTexture? {
        return surfaceTextureRef
    }

    /**
     * Reads the music stream volume from AudioManager, not the level set by setVolume; any failure
     * gives 0.
     */
    override fun getVolume(): Int? {

        try {
            val audio = getContext().getSystemService(Context.AUDIO_SERVICE) as AudioManager
            return audio.getStreamVolume(AudioManager.STREAM_MUSIC)
        } catch (e: Exception) {
        }
        return 0
    }

    override fun isPlaying(): Boolean {
        if (isInValidState()) {
            if (mediaPlayer != null && mediaPlayer!!.isPlaying) {
                return true
            }
        }
        return false
    }

    /**
     * Sizes the view in one of three ways: aspect fit when Utility.isInPIPMode is true, raw video
     * size for a tall video in portrait outside full screen, and otherwise by orientation.
     */
    override fun onMeasure(wSpec: Int, hSpec: Int) {

        var wSpec = wSpec
        var hSpec = hSpec

        if (Utility.isInPIPMode(context)) {
            // getDefaultSize returns the spec size for AT_MOST or EXACTLY specs and the video size
            // for UNSPECIFIED ones.
            var width = getDefaultSize(videoWidth, wSpec)
            var height = getDefaultSize(videoHeight, hSpec)
            // Aspect fit by cross multiplication: a 1920x1080 video in a 1080x1920 space gives
            // 1920*1920 > 1080*1080, so height becomes 1080*1080/1920 = 607 and width stays 1080.
            if (videoWidth > 0 && videoHeight > 0) {
                if (videoWidth * height > width * videoHeight) {
                    height = width * videoHeight / videoWidth
                } else if (videoWidth * height < width * videoHeight) {
                    width = height * videoWidth / videoHeight
                }
            }
            wSpec = width
            hSpec = height
        } else if (context?.resources?.configuration?.orientation == Configuration.ORIENTATION_PORTRAIT && !fullScreen && videoWidth < videoHeight) {
            // In portrait without full screen, a taller-than-wide video is measured at its raw
            // pixel size; any other video is fitted into the specs below, as in full screen.
            if (videoWidth < videoHeight) {
                setMeasuredDimension(videoWidth, videoHeight)
                return
            }
        } else {
            val isPortrait =
                context?.resources?.configuration?.orientation == Configuration.ORIENTATION_PORTRAIT
            // In landscape, a video taller than it is wide is measured at its raw size. A wide or
            // square video, including one of still unknown 0x0 size, takes the parent's measured
            // size.
            if (!isPortrait) {
                wSpec = videoWidth
                hSpec = videoHeight
                if (wSpec >= hSpec) {
                    wSpec = (parent as View).measuredWidth
                    hSpec = (parent as View).measuredHeight
                }
            } else {
                // Portrait in full screen, or portrait with a wide video, uses the same aspect fit
                // as picture-in-picture.
                var width = getDefaultSize(videoWidth, wSpec)
                var height = getDefaultSize(videoHeight, hSpec)
                if (videoWidth > 0 && videoHeight > 0) {
                    if (videoWidth * height > width * videoHeight) {
                        height = width * videoHeight / videoWidth
                    } else if (videoWidth * height < width * videoHeight) {
                        width = height * videoWidth / videoHeight
                    }
                }
                wSpec = width
                hSpec = height
            }
        }
        // By this point wSpec and hSpec hold plain pixel sizes, not MeasureSpecs.
        setMeasuredDimension(wSpec, hSpec)
    }

    /**
     * Also called by prepareMedia for a texture that already exists. It wraps the view's current
     * texture, not the parameter, in a Surface, hands it to the player and releases the wrapper.
     * With no player it does nothing.
     */
    override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) {
        Logger.debug("Inside onSurfaceTextureAvailable")
        try {
            if (mediaPlayer != null) {
                this.surface = android.view.Surface(surfaceTexture)
                mediaPlayer!!.setSurface(this.surface)
                this.surface?.release()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            playState = -1
            targetState = -1
        }
    }

    /**
     * Returning false tells TextureView not to release the SurfaceTexture itself.
     */
    override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean {
        Logger.debug("Inside onSurfaceTextureDestroyed")
        this@VideoPlayerView.surface?.release()
        if (mediaPlayer != null) {
            mediaPlayer!!.setSurface(null)
        }
        return false
    }

    /**
     * Only the stored wrapper is replaced; setSurface is not called here.
     */
    override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) {
        this.surface?.release()
        this.surface = Surface(surface)
        Logger.debug("onSurfaceTextureSizeChanged && hashcode = ${surface.hashCode()}")
    }

    override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {
        // Each frame update wraps the texture in a new Surface, releasing the previous wrapper.
        this.surface?.release()
        this.surface = Surface(surface)
    }

    override fun onTrackballEvent(ev: MotionEvent): Boolean {
        return false
    }

    /**
     * targetState becomes 4 in every case, so a preparation that finishes later does not start
     * playback.
     */
    override fun pause() {
        if (isInValidState()) {
            if (mediaPlayer != null && mediaPlayer!!.isPlaying) {
                Logger.debug("mediaplayer pause")
                mediaPlayer?.pause()
                playState = 4
            }
        }
        targetState = 4
    }

    /**
     * Seeks now when the player can and clears the pending position; otherwise it stores msec for
     * the prepared callback.
     */
    override fun seekTo(msec: Int) {
        var pPos = msec
        if (isInValidState()) {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                mediaPlayer?.seekTo(msec.toLong(), MediaPlayer.SEEK_CLOSEST)
            } else {
                mediaPlayer?.seekTo(msec)
            }
            pPos = 0
        }
        pendingSeekPosition = pPos
    }

    override fun setFullScreen(fullScreen: Boolean) {
        this.fullScreen = fullScreen
    }

    override fun setJioVastViewListener(vastListener: AdStateCallback?) {
        this.vastListener = vastListener
    }

    override fun setObjectNo(objectNo: Int) {
        this.objectNo = objectNo
    }

    fun setSurfaceTextureRef(surfaceTexture: SurfaceTexture?) {
        surfaceTextureRef = surfaceTexture
    }

    /**
     * Clearing the pending seek keeps the prepared callback from seeking. Playback begins once the
     * prepared callback finds targetState at 3, or when start is called in a valid state.
     */
    override fun setVideoURI(uri: String?) {
        videoUri = Uri.parse(uri)
        pendingSeekPosition = 0
        invalidate()
        requestLayout()
        prepareMedia()
    }

    override fun setVideoURIs(uris: ArrayList<String>?) {

    }

    fun setVolleyEnabled(volleyEnabled: Boolean?) {
        this.volleyEnabled = volleyEnabled
    }

    override fun setVolume(volume: Float) {
        if (mediaPlayer != null) {
            mediaPlayer!!.setVolume(volume, volume)
        }
    }

    /**
     * Starts only a player in a valid state and begins the progress ticks; targetState becomes 3
     * in every case, so a call made while preparing takes effect in the prepared callback.
     */
    override fun start() {
        if (isInValidState()) {
            invalidate()
            requestLayout()
            mediaPlayer?.start()
            Logger.debug("default mediaplayer started")
            playState = 3
            updateProgress()
        }
        targetState = 3
    }

    /**
     * A new player gets fresh duration and buffer values, the listeners and any existing surface,
     * then has its source set and prepareAsync called on this thread. An existing player takes the
     * executor path. Failures set both states to -1, and all but the outermost catch also skip the
     * ad.
     */
    private fun prepareMedia() {
        try {
            if (context != null) {
                Logger.debug("prepareMedia MediaPlayer =  $objectNo")
                if (mediaPlayer == null) {
                    mediaPlayer = MediaPlayer()
                    duration = -1
                    bufferPercent = 0
                    attachListeners()
                    // A surface that became available before this player existed is attached now.
                    surfaceTexture?.let { onSurfaceTextureAvailable(it, width, height) }

                    try {
                        mediaPlayer?.setDataSource(context!!, videoUri!!)
                        mediaPlayer?.prepareAsync()
                    } catch (e: Exception) {
                        Logger.debug("prepareMedia error ${e.message}")

                        e.printStackTrace()
                        playState = -1
                        targetState = -1
                        vastListener?.onSkip()
                        return
                    }

                } else {
                    // Reuse path: the player is reset to idle, then setDataSource and prepareAsync
                    // run on the view's single-thread executor, holding the player's lock as the
                    // reset and release here do. A failure inside the runnable is reported on this
                    // thread as one below is, unless the player was released or a later setVideoURI
                    // has taken over; that call's runnable does the work instead.
                    try {
                        playState = 0
                        targetState = 0
                        val player = mediaPlayer!!
                        synchronized(player) { player.reset() }
                        // The executor is kept across reuses and only shut down in releasePlayer.
                        executor = executor ?: Executors.newFixedThreadPool(1)
                        // Set the data source and prepare off the calling thread
                        val uri = videoUri
                        val runnable = Runnable {
                            try {
                                synchronized(player) {
                                    if (videoUri !== uri) return@Runnable
                                    player.setDataSource(context!!, uri!!)
                                    player.prepareAsync()
                                }
                            } catch (e: Exception) {
                                Logger.debug("prepareMedia error ${e.message}")
                                handler?.post {
                                    if (mediaPlayer === player && videoUri === uri) {
                                        playState = -1
                                        targetState = -1
                                        vastListener?.onSkip()
                                    }
                                }
                            }
                        }
                        executor?.submit(runnable)
                    } catch (e: Exception) {
                        Logger.debug("prepareMedia error ${e.message}")

                        e.printStackTrace()
                        playState = -1
                        targetState = -1
                        vastListener?.onSkip()
                        return
                    }

                }
                // Reached only when no catch has returned; the prepared callback later moves the
                // state to 2.
                playState = 1
                return
            } else {
                // Without a context no source can be set, so the ad is skipped.
                playState = -1
                targetState = -1
                vastListener?.onSkip()
            }
        } catch (e: Exception) {
            Logger.debug("prepareMedia Exception")

            e.printStackTrace()
            playState = -1
            targetState = -1
        }

    }

    /**
     * After reset has cleared the listener fields, null is set for each of these.
     */
    private fun attachListeners() {

        mediaPlayer?.setOnPreparedListener(preparedListener)
        mediaPlayer?.setOnCompletionListener(completionListener)
        mediaPlayer?.setOnErrorListener(errorListener)
        mediaPlayer?.setOnBufferingUpdateListener(bufferingListener)
        mediaPlayer?.setOnVideoSizeChangedListener(sizeChangedListener)
    }

    private fun detachListeners() {
        mediaPlayer?.setOnCompletionListener(null)
        mediaPlayer?.setOnBufferingUpdateListener(null)
        mediaPlayer?.setOnPreparedListener(null)
        mediaPlayer?.setOnErrorListener(null)
        mediaPlayer?.setOnVideoSizeChangedListener(null)
    }

    /**
     * Does nothing without a player. Shutting down the executor still lets an already submitted
     * runnable run. The player is reset, detached from its surface and released under its lock
     * before the field is cleared.
     */
    private fun releasePlayer() {
        Logger.debug("Inside JioInstreamMediaPlayer release")

        if (mediaPlayer != null) {
            executor?.shutdown()
            executor = null
            // A player prepared later reports nothing until a new listener is set.
            vastListener = null
            detachListeners()
            synchronized(mediaPlayer!!) {
                mediaPlayer?.reset()
                mediaPlayer?.setSurface(null)
                mediaPlayer?.release()
            }
            mediaPlayer = null
            playState = 0
            targetState = 0
        }
    }

    /**
     * States -1, 0 and 1 are excluded, so only a prepared, started, paused or completed player can
     * seek, start or report position and duration.
     */
    private fun isInValidState(): Boolean {
        return mediaPlayer != null && playState != -1 && playState != 0 && playState != 1
    }

    //update current video progress
    private fun updateProgress() {
        // While playing, sends the position and cached duration and reposts itself every 1000 ms
        // unless the state is 0 or 5. When not playing it returns without reposting, so ticks stop
        // until start runs again. With no listener or no player, any posted tick is removed.
        if (progressRunnable != null) {
            if (vastListener != null && mediaPlayer != null) {
                if (mediaPlayer!!.isPlaying) {
                    val duration = (if (mediaPlayer == null) 0 else this.duration).toLong()
                    val curPosition = mediaPlayer?.currentPosition?.toLong() ?: 0L
                    vastListener?.onTimeUpdate(curPosition, duration)

                    // Removing first keeps only one tick queued when start calls this while a tick
                    // is already posted.
                    handler?.removeCallbacks(progressRunnable!!)

                    val state = if (mediaPlayer == null) 0 else getPlayerState()
                    if (state != 0 && state != 5) {
                        handler?.postDelayed(progressRunnable!!, 1000)
                    }
                }
                return
            }
            handler?.removeCallbacks(progressRunnable!!)
        }
    }

    companion object
}
