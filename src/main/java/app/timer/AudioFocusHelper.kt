/*
 * Requests and releases system audio focus for media playback, and turns each focus change into a
 * gained or lost call on a FocusCallback. requestFocus makes a new listener and, on API 26 and
 * above, builds an AudioFocusRequest with media usage and music attributes that it keeps in a
 * field. abandonFocus releases through that stored request, or through the listener on older APIs.
 * abandonFocus only releases something once requestFocus has run, and it clears the listener
 * afterwards.
 */
package app.timer

import android.content.Context
import android.media.AudioAttributes
import android.media.AudioFocusRequest
import android.media.AudioManager
import android.os.Build

class AudioFocusHelper(
    private val mContext: Context,
    private val mAudioFocusCallback: FocusCallback
) {

    interface FocusCallback {
        fun onFocusGained()
        fun onFocusLost()
    }

    private var focusListener: AudioManager.OnAudioFocusChangeListener? = null
    private var focusRequest: AudioFocusRequest? = null

    /**
     * Any of the three gain codes maps to onFocusGained, and every other code maps to onFocusLost,
     * including transient loss and loss with ducking.
     */
    private fun onAudioFocusChanged(focusChange: Int) {
        Logger.writer.debug("Audio focus changed triggered: $focusChange")
        when (focusChange) {
            AudioManager.AUDIOFOCUS_GAIN, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT,
            AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK -> mAudioFocusCallback.onFocusGained()
            else -> mAudioFocusCallback.onFocusLost()
        }

    }
    fun requestFocus(): Boolean {
        Logger.writer.debug("Inside request audio focus")
        val audioManager =
            mContext.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        // Each call replaces the earlier listener, so only the latest request can be abandoned
        // later.
        focusListener = AudioManager.OnAudioFocusChangeListener {
            onAudioFocusChanged(it)
        }

        val result = if (Build.VERSION.SDK_INT >= 26) {
            val bu = AudioFocusRequest.Builder(
                AudioManager.AUDIOFOCUS_GAIN
            )
            if (Build.VERSION.SDK_INT >= 26) {
                val attributes = AudioAttributes.Builder()

                attributes.setUsage(AudioAttributes.USAGE_MEDIA)
                attributes.setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                bu.setAudioAttributes(attributes.build())
            }
            if (focusListener != null) {
                bu.setOnAudioFocusChangeListener(focusListener!!)
            }
            focusRequest = bu.build()
            // -1 is not AUDIOFOCUS_REQUEST_GRANTED, so this branch makes the method return false.
            if (focusRequest != null) audioManager.requestAudioFocus(focusRequest!!) else -1
        } else audioManager.requestAudioFocus(
            focusListener, AudioManager.STREAM_MUSIC,
            AudioManager.AUDIOFOCUS_GAIN
        )
        Logger.writer.debug("Audio focus granted: ${result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED}")
        // Only an immediate grant counts as success, so a delayed grant also returns false.
        return result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED
    }

    fun abandonFocus() {
        val audioManager =
            mContext.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        // On API 26 and above the same request object that was granted must be passed back. With
        // no stored request, the code falls back to abandoning by listener.
        if (Build.VERSION.SDK_INT >= 26 && focusRequest != null) {
            audioManager.abandonAudioFocusRequest(focusRequest!!)
            focusRequest = null
        } else {
            focusListener?.let { audioManager.abandonAudioFocus(it) }
        }
        focusListener = null
    }
}
