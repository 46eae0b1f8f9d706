/*
 * Acts as the listener for a subscriber id fetch. On either outcome it ends the controller's wait
 * by calling cancelUidFetchHandler, and on success it also stores the SIM identifier when a
 * context is available.
 */
package adcontroller

import android.content.Context
import app.timer.Logger
import app.player.AdEventListener
import com.galsavik.jioads.adinterfaces.AdError
import com.galsavik.jioads.util.Utility

/**
 * Receives the result of fetchUidForPhone and cancels the UID fetch handler.
 *
 * @param context reference to Android context
 * @param controller controller whose UID fetch handler is cancelled
 */
class SubscriberIdCallback(private val context: Context?, private val controller: UidFetchController) : AdEventListener {

    override fun onEvent(obj: Any?) {
        context?.also {
            Utility.storeSIMIdentifier(it)
        }
        app.timer.Logger.writer.debug("UidFetchController: Subscriber Id received")
        controller.cancelUidFetchHandler()
    }

    /**
     * A failure still cancels, so waiting handlers are released without waiting for the 2-second
     * timer.
     */
    override fun onAdReady(error: AdError) {
        Logger.writer.debug("UidFetchController: Subscriber Id failure")
        controller.cancelUidFetchHandler()
    }
}
