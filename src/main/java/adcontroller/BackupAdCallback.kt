/*
 * Loads a locally saved backup ad once it has been parsed, but only while the player has not yet
 * prepared an ad. It stores the response's urls for the ad spot, then either takes the no-backup
 * path when nothing usable came back, or reads an expiry from the headers and passes the ad to the
 * controller to load. Any exception along the way is swallowed.
 */
package adcontroller

import android.text.TextUtils
import com.galsavik.jioads.util.AdUtil
import app.timer.Logger
import org.json.JSONObject
import targeting.AdFetcher
import targeting.LocalAdFetcher

class BackupAdCallback(
    private val jioVastAdController: JioVastAdController,
    private val adSpotId: String,
    private val cacheKey: String
) : LocalAdFetcher.LocalAdCallback {

    override fun onParsed(
        adJson: JSONObject?,
        mediaJson: JSONObject?,
        trackingJson: JSONObject?,
        extrasJson: JSONObject?,
        rawResponse: String?,
        headers: Map<String, String>?,
        urls: ArrayList<String>?,
        errorUrls: ArrayList<String>?
    ) {
        // Continues only when a player control exists and reports not prepared; a null control
        // also stops here.
        if (jioVastAdController.getPlayerControl()?.isPrepared() != false) return
        try {
            AdFetcher.saveUrls(adSpotId, urls, errorUrls)

            if (adJson == null && TextUtils.isEmpty(rawResponse)) {
                jioVastAdController.getAdSpot()?.let {
                    AdFetcher.clearAdSpot(it.getAdSpotId())
                }
                jioVastAdController.getMediaFileSelector()?.setUseCache(true)
                jioVastAdController.handleNoBackupAd()
                return
            }

            // Expiry is -1 when the headers are null, lack the key or hold a non-number; a header
            // value of "600" gives 600.
            val expiry = headers?.let {
                if (it.containsKey(AdUtil.RequestKey.PGM_EXPIRY.getValue())) {
                    try { java.lang.Long.parseLong(it[AdUtil.RequestKey.PGM_EXPIRY.getValue()]!!) } catch (e: Exception) { -1L }
                } else -1L
            } ?: -1L

            Logger.debug("$adSpotId: Selected Backup Ad from locally saved config")
            jioVastAdController.loadBackupAd(adJson, mediaJson, rawResponse, expiry, cacheKey)
        } catch (_: Exception) {
        }
    }
}
