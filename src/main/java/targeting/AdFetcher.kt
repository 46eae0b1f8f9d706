package targeting

import org.json.JSONObject

/**
 * Keeps the last ad response of each ad spot and the media and error URLs saved for it, for
 * [LocalAdFetcher] to hand on.
 */
object AdFetcher {
    class SavedAd(
        val adJson: JSONObject?, val mediaJson: JSONObject?, val trackingJson: JSONObject?, val extrasJson: JSONObject?,
        val rawResponse: String?, val headers: Map<String, String>?
    ) {
        var urls: ArrayList<String>? = null
        var errorUrls: ArrayList<String>? = null
    }

    private val savedAds = HashMap<String?, SavedAd>()

    @JvmStatic
    @Synchronized
    fun saveResponse(adSpotId: String?, adJson: JSONObject?, mediaJson: JSONObject?, trackingJson: JSONObject?,
                     extrasJson: JSONObject?, rawResponse: String?, headers: Map<String, String>?) {
        val saved = SavedAd(adJson, mediaJson, trackingJson, extrasJson, rawResponse, headers)
        savedAds[adSpotId]?.let { saved.urls = it.urls; saved.errorUrls = it.errorUrls }
        savedAds[adSpotId] = saved
    }

    @JvmStatic
    @Synchronized
    fun saveUrls(adSpotId: String?, urls: ArrayList<String>?, errorUrls: ArrayList<String>?) {
        val saved = savedAds.getOrPut(adSpotId) { SavedAd(null, null, null, null, null, null) }
        saved.urls = urls
        saved.errorUrls = errorUrls
    }

    @JvmStatic
    @Synchronized
    fun getSavedAd(adSpotId: String?): SavedAd? = savedAds[adSpotId]

    @JvmStatic
    @Synchronized
    fun clearAdSpot(adSpotId: String?) {
        savedAds.remove(adSpotId)
    }
}
