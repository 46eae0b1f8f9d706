package targeting

import org.json.JSONObject

/**
 * Hands the response saved in [AdFetcher] for an ad spot to a callback (all null when none is saved).
 */
object LocalAdFetcher {
    interface LocalAdCallback {
        fun onParsed(
            adJson: JSONObject?, mediaJson: JSONObject?, trackingJson: JSONObject?, extrasJson: JSONObject?,
            rawResponse: String?, headers: Map<String, String>?, urls: ArrayList<String>?, errorUrls: ArrayList<String>?
        )
    }

    @JvmStatic
    fun fetch(adSpotId: String?, callback: LocalAdCallback) {
        val saved = AdFetcher.getSavedAd(adSpotId)
        callback.onParsed(saved?.adJson, saved?.mediaJson, saved?.trackingJson, saved?.extrasJson,
            saved?.rawResponse, saved?.headers, saved?.urls, saved?.errorUrls)
    }
}
