/*
 * Keeps the latest media and error URL lists for each ad spot id. Both methods are synchronized on
 * the object, so a save and a clear never run at once.
 */
package targeting

/**
 * Keeps the media and error URLs saved for each ad spot.
 */
object AdFetcher {
    class SavedAd {
        var urls: ArrayList<String>? = null
        var errorUrls: ArrayList<String>? = null
    }

    private val savedAds = HashMap<String?, SavedAd>()

    @JvmStatic
    @Synchronized
    fun saveUrls(adSpotId: String?, urls: ArrayList<String>?, errorUrls: ArrayList<String>?) {
        val saved = savedAds.getOrPut(adSpotId) { SavedAd() }
        saved.urls = urls
        saved.errorUrls = errorUrls
    }

    @JvmStatic
    @Synchronized
    fun clearAdSpot(adSpotId: String?) {
        savedAds.remove(adSpotId)
    }
}
