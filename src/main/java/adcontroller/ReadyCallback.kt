/*
 * Handles the player's ready signal while the ad view exists and is unprepared. A live view that
 * is neither initialized nor completed is marked prepared, its native tracker and primary handler
 * are destroyed, and the spot is notified; the parsed data is then always processed.
 */
package adcontroller

import android.os.Handler
import android.os.Looper
import com.galsavik.jioads.adinterfaces.JioAdView
import app.player.AdListener

internal class ReadyCallback(
    private val adViewController: AdViewController
) : AdListener {

    override fun onAdReady(parsedData: Any?) {
        if (adViewController.getAdView()?.isPrepared() != false) return

        val state = adViewController.getAdView()
        if (state != null && state.isLive() && !state.isInitialized() && !state.isCompleted()) {
            adViewController.getAdView()?.setState(JioAdView.AdState.PREPARED)
            // Posting to the main looper runs onAdPrepared on the UI thread, whichever thread
            // delivered this callback.
            Handler(Looper.getMainLooper()).post {
                notifyAdSpot(adViewController)
            }
            adViewController.getNativeAdTracker()?.onDestroy()
            adViewController.setNativeAdTracker(null)
            adViewController.getPrimaryAdHandler()?.destroy()
            adViewController.setPrimaryAdHandler(null)
        }

        adViewController.processAdResponse(parsedData)
    }

    private fun notifyAdSpot(ac: AdViewController) {
        ac.getJioAdView()?.onAdPrepared()
    }
}
