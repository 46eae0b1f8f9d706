/*
 * Sends VAST error urls with an error code filled in by macro replacement, and records each send
 * as a high-priority error log. Each public method first checks for a non-empty url, taken from an
 * argument or from a creative's in-line or wrapper part. It then calls one private sender with a
 * fixed code, or with an empty code in the bulk and display cases. The application context is
 * needed for both macro replacement and sending; without it only a debug line is written.
 */
package adcontroller

import android.content.Context
import com.galsavik.jioads.adinterfaces.JioAdView
import com.galsavik.jioads.util.Utility
import model.AdCallback
import model.ErrorInfo
import app.timer.Logger
import ads.request.HttpRequestSender
import app.videoselect.Creative
import app.videoselect.MediaFileSelector

class VastErrorLogger(private val appContext: Context?, private val logEnabled: Boolean?) {

    /**
     * Builds the final url by passing every argument to Utility.replaceMacros as an instream video
     * ad, then sends it with the user agent header and logs the error. The url must be non-null
     * whenever a context exists, which each caller ensures by checking it first.
     */
    private fun fireErrorUrl(url: String?, errorCode: String, adSpotId: String?, advertisingId: String?,
                             templateId: String?, latLon: Map<String, String>?, mediationName: String?,
                             adExtras: String?, adSpot: JioAdView?) {
        val processedErrorUrl = appContext?.let {
            Utility.replaceMacros(
                it,
                url!!,
                adSpotId,
                Utility.getCcbValue(it, adSpotId),
                advertisingId,
                templateId,
                latLon,
                errorCode,
                JioAdView.AdType.INSTREAM_VIDEO,
                "",
                1,
                false,
                mediationName,
                adExtras,
                adSpot,
                false
            )
        }

        Logger.debug("Error Logging : $errorCode ,Error Url->$processedErrorUrl")
        // Without a context the debug line above still prints, with a null url, and nothing is
        // sent or logged.
        val context = appContext ?: return
        val sender = HttpRequestSender(context)
        sender.send(
            0,
            // strip leading and trailing characters up to and including the space
            processedErrorUrl?.trim { it <= ' ' },
            null,
            Utility.getUserAgentHeader(context),
            0,
            null,
            logEnabled,
            true
        )

        // Logged once per fired url, so fireErrorsForAds over three ads that have error urls
        // produces three entries.
        Utility.logError(context, adSpotId, ErrorInfo.Priority.HIGH, "VAST Error",
            "Error in VAST ad.ErrorCode:$errorCode", AdCallback(), "", "fireApiCall",
            "ErrorLoggingController", logEnabled, null)
    }

    /**
     * Sends code 402 for a media url; it differs from the PostLog variant only in writing the
     * debug line before the send.
     */
    fun fireMediaUriTimeoutError(mediaUri: String?, adSpotId: String?, advertisingId: String?,
                                 templateId: String?, latLon: Map<String, String>?, mediationName: String?,
                                 adExtras: String?, adSpot: JioAdView?) {
        if (mediaUri.isNullOrEmpty()) return
        Logger.debug("Firing Media URI Request TimeOut Error 402")
        fireErrorUrl(mediaUri, "402", adSpotId, advertisingId, templateId, latLon, mediationName, adExtras, adSpot)
    }

    fun fireMediaUriTimeoutErrorPostLog(mediaUri: String?, adSpotId: String?, advertisingId: String?,
                                        templateId: String?, latLon: Map<String, String>?, mediationName: String?,
                                        adExtras: String?, adSpot: JioAdView?) {
        if (mediaUri.isNullOrEmpty()) return
        fireErrorUrl(mediaUri, "402", adSpotId, advertisingId, templateId, latLon, mediationName, adExtras, adSpot)
        Logger.debug("Firing Media URI Request TimeOut Error 402")
    }

    /**
     * Uses the wrapper's error url with code 300, and does nothing if the creative has no wrapper
     * or the url is null or empty.
     */
    fun fireWrapperError(ad: Creative?, adSpotId: String, advertisingId: String,
                         templateId: String?, latLon: Map<String, String>?, mediationName: String?,
                         adExtras: String?, adSpot: JioAdView?) {
        val wrapper = ad?.getWrapper() ?: return
        val url = wrapper.getErrorUrl()
        if (url.isNullOrEmpty()) return
        Logger.debug("Firing Wrapper Error Event 300")
        fireErrorUrl(url, "300", adSpotId, advertisingId, templateId, latLon, mediationName, adExtras, adSpot)
    }

    /**
     * Same checks as fireWrapperError, but sends code 301.
     */
    fun fireWrapperRedirectError(ad: Creative?, adSpotId: String?, advertisingId: String?,
                                 templateId: String?, latLon: Map<String, String>?, mediationName: String?,
                                 adExtras: String?, adSpot: JioAdView?) {
        val wrapper = ad?.getWrapper() ?: return
        val url = wrapper.getErrorUrl()
        if (url.isNullOrEmpty()) return
        Logger.debug("Firing Wrapper Redirect Error Event 301")
        fireErrorUrl(url, "301", adSpotId, advertisingId, templateId, latLon, mediationName, adExtras, adSpot)
    }

    /**
     * Takes the url directly and sends code 303, skipping when the ad spot id is null as well as
     * when the url is empty.
     */
    fun fireWrapperEmptyError(url: String?, adSpotId: String?, advertisingId: String?,
                              templateId: String?, latLon: Map<String, String>?, mediationName: String?,
                              adExtras: String?, adSpot: JioAdView?) {
        if (url.isNullOrEmpty() || adSpotId == null) return
        Logger.debug("Firing Wrapper Empty Error Event 303")
        fireErrorUrl(url, "303", adSpotId, advertisingId, templateId, latLon, mediationName, adExtras, adSpot)
    }

    /**
     * Fires each ad's error url with an empty code; ads without an error url are skipped and the
     * rest still fire.
     */
    fun fireErrorsForAds(selector: MediaFileSelector?, adSpotId: String, advertisingId: String,
                         templateId: String?, latLon: Map<String, String>?, mediationName: String?,
                         adExtras: String?, adSpot: JioAdView?) {
        selector?.getAds()?.forEach { ad ->
            // the wrapper's error url is used only when the ad has no in-line part
            val inLine = ad?.getInLine()
            val url = if (inLine != null) inLine.getErrorUrl() else ad?.getWrapper()?.getErrorUrl()
            if (url.isNullOrEmpty()) return@forEach
            fireErrorUrl(url, "", adSpotId, advertisingId, templateId, latLon, mediationName, adExtras, adSpot)
        }
    }

    /**
     * Only the in-line part is consulted, so a wrapper-only creative sends nothing; otherwise code
     * 101 is sent.
     */
    fun fireNotValidSchemaError(ad: Creative?, adSpotId: String, advertisingId: String, templateId: String?,
                                latLon: Map<String, String>?, mediationName: String?, adExtras: String?, adSpot: JioAdView?) {
        val url = ad?.getInLine()?.getErrorUrl() ?: return
        if (url.isEmpty()) return
        Logger.debug("Firing Not Valid Schema Error 101")
        fireErrorUrl(url, "101", adSpotId, advertisingId, templateId, latLon, mediationName, adExtras, adSpot)
    }

    /**
     * Sends the given url with an empty error code and writes the debug line after the send.
     */
    fun fireMediaFileDisplayError(url: String?, adSpotId: String?, advertisingId: String?,
                                  templateId: String?, latLon: Map<String, String>?, mediationName: String?,
                                  adExtras: String?, adSpot: JioAdView?) {
        if (url.isNullOrEmpty()) return
        fireErrorUrl(url, "", adSpotId, advertisingId, templateId, latLon, mediationName, adExtras, adSpot)
        Logger.debug("Firing MediaFile Display Error = $url")
    }
}
