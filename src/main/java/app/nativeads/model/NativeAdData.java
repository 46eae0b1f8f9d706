/*
 * Wraps one JSON object and reads each value from it on every getter call, so later changes to the
 * object show through. A text is null for an absent key or JSON null, and otherwise the value's
 * string form. The object and array getters give null when the key is absent or holds another
 * type. clickTrackerList is the only state set from outside.
 */
package app.nativeads.model;

import com.galsavik.jioads.adinterfaces.JioAdView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * One native ad, read from its JSON object. Texts: title, body, desc, desc2, rating, downloads,
 * saleprice, likes, price, discount, phone, address, displayurl, iconurl, ctatext, ctaurl,
 * clickurl, fallbackurl, customcta, advertiser, campaignid (the frequency-cap key), vast (set for
 * a video ad). Arrays of URLs: imptrackers, viewableimptrackers, clktrackers. customimage: an
 * object of "WxH" keys to image URLs. The same object holds the extras.
 */
public class NativeAdData {
    /**
     * Held by reference and returned by getExtras, so callers and notifyConfigChange change what
     * the getters read.
     */
    private final JSONObject json;
    /**
     * Independent of the clktrackers array; null until setClickTrackerList is called.
     */
    private List<String> clickTrackerList;

    public NativeAdData(JSONObject json) {
        this.json = json;
    }

    private String text(String key) {
        // Example: rating 4.5 gives "4.5", title null gives null, and an absent desc gives null.
        return json.isNull(key) ? null : json.optString(key);
    }

    public String getTitle() {
        return text("title");
    }

    public String getBody() {
        return text("body");
    }

    public String getDescription() {
        return text("desc");
    }

    public String getDescription2() {
        return text("desc2");
    }

    public String getRating() {
        return text("rating");
    }

    public String getDownloads() {
        return text("downloads");
    }

    public String getSalePrice() {
        return text("saleprice");
    }

    public String getLikes() {
        return text("likes");
    }

    public String getPrice() {
        return text("price");
    }

    public String getDiscount() {
        return text("discount");
    }

    public String getPhone() {
        return text("phone");
    }

    public String getAddress() {
        return text("address");
    }

    public String getDisplayUrl() {
        return text("displayurl");
    }

    public String getIconUrl() {
        return text("iconurl");
    }

    public String getCtaLabel() {
        return text("ctatext");
    }

    public String getCtaUrl() {
        return text("ctaurl");
    }

    public String getClickUrl() {
        return text("clickurl");
    }

    public String getFallbackClickUrl() {
        return text("fallbackurl");
    }

    public String getCustomCta() {
        return text("customcta");
    }

    public String getAdvertiserName() {
        return text("advertiser");
    }

    public String getFcapKey() {
        return text("campaignid");
    }

    public JSONObject getSizeImageJson() {
        // Null when customimage is absent or is not an object.
        return json.optJSONObject("customimage");
    }

    public JSONArray getImpressionUrlArray() {
        return json.optJSONArray("imptrackers");
    }

    public JSONArray getViewableImpressionArray() {
        return json.optJSONArray("viewableimptrackers");
    }

    public JSONArray getClickTrackerArray() {
        return json.optJSONArray("clktrackers");
    }

    public List<String> getClickTrackerList() {
        return clickTrackerList;
    }

    public void setClickTrackerList(List<String> clickTrackerList) {
        this.clickTrackerList = clickTrackerList;
    }

    /**
     * A video ad: one carrying VAST, shown in an ad view of a type that can play it.
     */
    public boolean isVideoAdType(JioAdView.AdType adType) {
        // Example: an ad with vast, shown in an ad view of any other type, is not a video ad; an
        // ad without vast never is one.
        return text("vast") != null && (adType == JioAdView.AdType.CONTENT_STREAM
                || adType == JioAdView.AdType.CUSTOM_NATIVE || adType == JioAdView.AdType.DYNAMIC_DISPLAY);
    }

    public JSONObject getExtras() {
        return json;
    }

    public Object getExtraValue(String key) {
        // Unlike text, an explicit JSON null comes back as JSONObject.NULL, not null.
        return json.opt(key);
    }

    /**
     * Marks the configuration change held under key as handled.
     */
    public void notifyConfigChange(String key) throws JSONException {
        // Writes false in place of the value, so a later getExtraValue of key gives false.
        json.put(key, false);
    }
}
