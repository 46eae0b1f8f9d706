/*
 * Builds one ExoPlayer lazily and turns its events into AdStateCallback calls, tracking the cycle
 * in playState: 0 idle or released, 1 preparing, 2 prepared, 3 playing, 4 paused, 5 ended, 8
 * hidden, -1 failed. setVideoURI or setVideoURIs must run first, since other controls do nothing
 * without a player. Releasing also drops the callback, so it must be set again before reuse.
 */
package player

import android.content.Context
import android.media.AudioManager
import android.os.Handler
import android.os.Looper
import android.view.TextureView
import app.player.AdStateCallback
import app.timer.Logger
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.Player
import model.AdCallback

/**
 * The PlayerView contract of VideoPlayerView over an ExoPlayer drawn on this TextureView, with the
 * same playState numbers and the same reports: onClick once prepared, onTimeUpdate(position,
 * duration) each second while playing, onComplete at the end, onSkip on an error; hideControls
 * releases the player. As an AdAnimator it also reports onPause when playback starts, onResume
 * when paused and onClose when resumed (JioMediationVideoController's mapping).
 */
class ExoPlayerView(context: Context) : TextureView(context), PlayerView, AdAnimator {

    /**
     * Null before the first setVideoURIs and after any release; the ?. calls make controls no-ops
     * then.
     */
    private var player: ExoPlayer? = null
    private var vastListener: AdStateCallback? = null
    private var playState: Int = 0
    private var fullScreen: Boolean = false
    private var objectNo: Int = 1
    private val handler = Handler(Looper.getMainLooper())
    private val progressRunnable = Runnable { updateProgress() }
    private val listener = object : Player.Listener {
        override fun onPlaybackStateChanged(state: Int) {
            // STATE_BUFFERING sends true and STATE_READY sends false, marking both ends of each
            // stall; IDLE and ENDED send nothing.
            if (state == Player.STATE_BUFFERING || state == Player.STATE_READY)
                vastListener?.onBuffering(state == Player.STATE_BUFFERING)
            // Requiring playState 1 limits the prepared report to the first READY after
            // setVideoURIs; a READY after a rebuffer or seek finds 2, 3 or 4 and is ignored.
            if (state == Player.STATE_READY && playState == 1) {
                playState = 2
                Logger.debug("ExoPlayer $objectNo prepared, duration ${getDuration()}")
                vastListener?.onClick()
            } else if (state == Player.STATE_ENDED) {
                Logger.debug("ExoPlayer $objectNo completed")
                playState = 5
                handler.removeCallbacks(progressRunnable)
                vastListener?.onComplete()
            }
        }

        // Only the change into playing is handled; a stop in playing that pause() did not cause,
        // such as at the end, sends no onResume.
        override fun onIsPlayingChanged(isPlaying: Boolean) {
            if (isPlaying) {
                // 3 is kept through a rebuffer, which is no new start.
                if (playState == 4) vastListener?.onClose() else if (playState != 3) vastListener?.onPause()
                playState = 3
                updateProgress()
            }
        }

        override fun onPlayerError(error: PlaybackException) {
            Logger.debug("ExoPlayer $objectNo error: ${error.message}")
            playState = -1
            handler.removeCallbacks(progressRunnable)
            vastListener?.onSkip()
        }
    }

    override fun setVideoURI(sourceUri: String?) {
        setVideoURIs(arrayListOf(sourceUri ?: ""))
    }

    override fun setVideoURIs(sourceUri: ArrayList<String>?) {
        // Built on the first call and reused after, so the texture and listener attach once; a
        // second call swaps the playlist on the same player.
        val exoPlayer = player ?: ExoPlayer.Builder(context).build().also {
            it.setVideoTextureView(this)
            it.addListener(listener)
            player = it
        }
        exoPlayer.setMediaItems(sourceUri.orEmpty().map { MediaItem.fromUri(it) })
        exoPlayer.prepare()
        playState = 1
    }

    override fun queueUrls(filelist: ArrayList<String>?) {
        player?.addMediaItems(filelist.orEmpty().map { MediaItem.fromUri(it) })
    }

    override fun setVolume(volume: Float) {
        player?.volume = volume
    }

    /** A start before the player is prepared waits for it: ExoPlayer plays once ready. */
    override fun start() {
        player?.play()
    }

    override fun pause() {
        player?.pause()
        // Only a pause from playing reports onResume and moves to 4; pausing while preparing or
        // already paused sends nothing.
        if (playState == 3) {
            playState = 4
            vastListener?.onResume()
        }
    }

    override fun prepare() {
        seekTo(0L)
    }

    override fun seekTo(milis: Long) {
        player?.seekTo(milis)
    }

    override fun reset() {
        releasePlayer()
    }

    override fun stopPlayback() {
        // Unlike release, the player and callback stay; playState 0 means no prepared report until
        // setVideoURIs sets 1.
        player?.stop()
        playState = 0
    }

    override fun setFullScreen(onFullScreen: Boolean) {
        fullScreen = onFullScreen
    }

    override fun isPlaying(): Boolean = player?.isPlaying == true

    override fun getCurrentPosition(): Int = player?.currentPosition?.toInt() ?: 0

    /** -1 while the duration is unknown, as in VideoPlayerView. */
    override fun getDuration(): Int {
        val d = player?.duration ?: C.TIME_UNSET
        return if (d == C.TIME_UNSET) -1 else d.toInt()
    }

    override fun setObjectNo(exoPlayerHolderObjectHashCode: Int) {
        objectNo = exoPlayerHolderObjectHashCode
    }

    override fun setJioVastViewListener(adStateCallback: AdStateCallback?) {
        vastListener = adStateCallback
    }

    override fun setPlayerCallback(callback: AdStateCallback) {
        setJioVastViewListener(callback)
    }

    override fun getPlayerState(): Int = playState

    /** Releases the player in any state, leaving playState at 0. */
    override fun showControls() {
        releasePlayer()
    }

    /** Releases the player and marks the state 8. */
    override fun hideControls() {
        if (player != null) {
            // releasePlayer sets 0 and this overrides it; with no player nothing changes, so 8
            // only follows a real release.
            releasePlayer()
            playState = 8
        }
    }

    /** ExoPlayer reports its own failures through onPlayerError; no ad details are kept. */
    override fun loadAd(
        mVideoTitle: String?, mVideoSubTitle: String?, mVideoId: String?, mOrientation: String?,
        mExtraParams: Map<String, String>?, adResetState: Boolean?, mAppName: String?,
        callback: AdCallback?, mDeviceId: String?, mRandomCode: String?
    ) {
    }

    /** The device music stream volume, as VideoPlayerView reports it. */
    override fun getVolume(): Int? =
        (context.getSystemService(Context.AUDIO_SERVICE) as AudioManager).getStreamVolume(AudioManager.STREAM_MUSIC)

    private fun releasePlayer() {
        // Ticks and callback go first and the listener is detached before release, so nothing from
        // the shutdown reaches a caller.
        handler.removeCallbacks(progressRunnable)
        vastListener = null
        player?.removeListener(listener)
        player?.release()
        player = null
        playState = 0
    }

    private fun updateProgress() {
        // Removing first keeps at most one tick pending, since both the runnable and
        // onIsPlayingChanged call in here.
        handler.removeCallbacks(progressRunnable)
        val exoPlayer = player ?: return
        // When not playing the chain ends without rescheduling until playback starts again;
        // playing at 12,400 ms of 30,000 sends onTimeUpdate(12400, 30000) and queues the next tick
        // 1,000 ms later.
        if (exoPlayer.isPlaying) {
            vastListener?.onTimeUpdate(exoPlayer.currentPosition, getDuration().toLong())
            handler.postDelayed(progressRunnable, 1000)
        }
    }
}
