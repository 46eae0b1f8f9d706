/*
 * Declares the one callback an SDK caller implements to hand over an ad response, already split
 * into JSON parts, raw text, headers and URL lists.
 */
package targeting

import org.json.JSONObject

/**
 * Holds the callback through which an SDK caller hands in a parsed ad response.
 */
object LocalAdFetcher {
    interface LocalAdCallback {
        fun onParsed(
            adJson: JSONObject?, mediaJson: JSONObject?, trackingJson: JSONObject?, extrasJson: JSONObject?,
            rawResponse: String?, headers: Map<String, String>?, urls: ArrayList<String>?, errorUrls: ArrayList<String>?
        )
    }
}
