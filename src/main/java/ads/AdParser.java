/*
 * Copies the fields of one JSON ad into a fresh AdData in a single pass. Texts go through text and
 * numbers default to 0. Images are kept as their JSON string, and tracker arrays become lists.
 */
package ads;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds one AdData from the "ad" object of an xray ad. Keys read: title, ctaText, amount (the
 * price shown), price (the price struck through when discount, a percent, is above 0), icon,
 * images (an object of "WxH" keys to image URLs), primaryUrl, fallbackUrl, ctaTracker,
 * clickTrackingUrl, impTrackers and clickTrackers (arrays of URLs). A missing text stays null and
 * a missing tracker array gives an empty list.
 */
public final class AdParser {

    public AdData parse(JSONObject ad) {
        AdData adData = new AdData();
        adData.setHeadline(text(ad, "title"));
        adData.setBody(text(ad, "ctaText"));
        // An absent or non-numeric amount or discount gives 0.
        adData.setAmount(ad.optInt("amount"));
        adData.setPrice(text(ad, "price"));
        adData.setDiscount(ad.optInt("discount"));
        adData.setIconimage(text(ad, "icon"));
        JSONObject images = ad.optJSONObject("images");
        // Null when images is absent or holds something other than an object.
        adData.setImageData(images == null ? null : images.toString());
        adData.setPrimaryUrl(text(ad, "primaryUrl"));
        adData.setFallbackUrl(text(ad, "fallbackUrl"));
        adData.setCtaTracker(text(ad, "ctaTracker"));
        adData.setClickTrackingUrl(text(ad, "clickTrackingUrl"));
        adData.setImpressionTrackers(urls(ad.optJSONArray("impTrackers")));
        adData.setClickTrackers(urls(ad.optJSONArray("clickTrackers")));
        return adData;
    }

    private static String text(JSONObject ad, String key) {
        // isNull covers both an absent key and JSON null; any other value, numbers included, comes
        // back in its string form.
        return ad.isNull(key) ? null : ad.optString(key);
    }

    private static List<String> urls(JSONArray array) {
        List<String> list = new ArrayList<>();
        // A null array gives an empty list, and null entries are skipped.
        for (int i = 0; array != null && i < array.length(); i++) {
            if (!array.isNull(i)) {
                list.add(array.optString(i));
            }
        }
        return list;
    }
}
