/*
 * Adds one setter to PlayerView; ExoPlayerView forwards it to setJioVastViewListener, so both
 * replace the same single callback.
 */
package player

import app.player.AdStateCallback

/**
 * The instream video player that JioMediationVideoController plays IMA ads in, driven as a
 * PlayerView; it reports its playback through the callback given here (ExoPlayerView is one).
 */
interface AdAnimator : PlayerView {
    fun setPlayerCallback(callback: AdStateCallback)
}
