/*
 * Passes a parsed local ad response to the controller for parsing, as long as the ad view has not
 * been prepared yet.
 */
package adcontroller

import org.json.JSONObject
import targeting.LocalAdFetcher

class ParsedCallback(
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
        // A null ad view also returns here, so parsing needs an existing, unprepared view.
        if (adViewController.getAdView()?.isPrepared() != false) return
        adViewController.parseAdResponse(adJson, false, mediaJson, trackingJson, extrasJson, rawResponse, headers)
    }
}
