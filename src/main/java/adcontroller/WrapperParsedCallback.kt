/*
 * Handles a parsed wrapper response while the ad view is still unprepared. It saves the response's
 * urls for the ad spot when that is allowed, then always hands the response to the controller for
 * parsing.
 */
package adcontroller

import org.json.JSONObject
import targeting.AdFetcher
import targeting.LocalAdFetcher

internal class WrapperParsedCallback(
    private val adViewController: AdViewController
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
        if(adViewController.getAdView()?.isPrepared() != false) return

        // the urls are kept for the ad spot unless the duration is -1
        if (adViewController.getAdView()?.getDuration() != -1 && adViewController.getJioAdView()?.getAdSpotId() != null) {
            AdFetcher.saveUrls(adViewController.getJioAdView()!!.getAdSpotId(), urls, errorUrls)
        }

        adViewController.parseAdResponse(adJson, false, mediaJson, trackingJson, extrasJson, rawResponse, headers)
    }
}
