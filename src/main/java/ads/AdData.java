/*
 * A plain mutable holder for one parsed ad. Every field starts at null, or 0 for the ints, and
 * changes only through its setter. Each setter stores its argument exactly as given, with no
 * checks or conversion, and each getter returns that same reference. Numeric-looking values such
 * as sizes, duration, bitrate and price are kept as strings, so callers must parse and check them
 * themselves. AdResponseParser sets the id and swaps the image data after another parser fills the
 * rest.
 */
package ads;

import java.util.List;

public class AdData {
    /**
     * AdResponseParser overwrites this with the key the ad was found under, replacing any id set
     * while parsing the ad body.
     */
    private String adId;

    private String type;
    private String headline;
    private String body;
    private String advertiser;
    private String callToAction;

    /**
     * These URL fields hold whatever strings were supplied; nothing here checks that they are well
     * formed or non-empty.
     */
    private String pixelUrl;
    private String closeUrl;
    private String infoUrl;
    private String videoUrl;
    private String impressionUrl;

    private String trackingUrl;
    private String clickUrl;
    private String landingUrl;

    private String mediaType;
    /**
     * Width and height stay strings. The size pair used for banner selection in AdResponseParser
     * comes from the image data keys, not from these fields.
     */
    private String width;
    private String height;
    private String duration;
    private String bitrate;
    private String format;
    private String mimeType;
    private String thumbnail;
    /**
     * This holds two different things over the object's life. First it is a JSON object string
     * whose keys are sizes such as "300x250". AdResponseParser then replaces it with the single
     * banner chosen for the requested size.
     */
    private String imageData;

    private String vastUrl;
    private String skipOffset;
    /**
     * Remains 0 until set, so 0 cannot be told apart from "not supplied".
     */
    private int minDuration;

    /**
     * Both ints default to 0 when the source omits them, the same as an explicit zero.
     */
    private int discount;
    private int amount;

    /**
     * Both lists are null until set and are stored by reference, so later changes to the caller's
     * list show through the getters.
     */
    private List<String> clickTrackers;
    private List<String> impressionTrackers;

    private String description;
    private String errorUrl;

    private String primaryUrl;
    private String fallbackUrl;
    private String ctaTracker;
    private String clickTrackingUrl;
    private String iconimage;
    /**
     * Price is kept as raw text; no currency or number format is enforced.
     */
    private String price;

    public String getPrimaryUrl() {
        return primaryUrl;
    }

    public void setPrimaryUrl(String primaryUrl) {
        this.primaryUrl = primaryUrl;
    }

    public String getFallbackUrl() {
        return fallbackUrl;
    }

    public void setFallbackUrl(String fallbackUrl) {
        this.fallbackUrl = fallbackUrl;
    }

    public String getCtaTracker() {
        return ctaTracker;
    }

    public void setCtaTracker(String ctaTracker) {
        this.ctaTracker = ctaTracker;
    }

    public String getClickTrackingUrl() {
        return clickTrackingUrl;
    }

    public void setClickTrackingUrl(String clickTrackingUrl) {
        this.clickTrackingUrl = clickTrackingUrl;
    }

    public String getIconimage() {
        return iconimage;
    }

    public void setIconimage(String iconimage) {
        this.iconimage = iconimage;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getAdId() {
        return adId;
    }

    public void setMinDuration(int minDuration) {
        this.minDuration = minDuration;
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }

    public void setImpressionTrackers(List<String> impressionTrackers) {
        this.impressionTrackers = impressionTrackers;
    }

    /**
     * Leaves every field at its default; callers fill the object through the setters.
     */
    public AdData() {

    }

    public String getType() {
        return type;
    }

    public void setDiscount(int discount) {
        this.discount = discount;
    }

    public void setClickTrackers(List<String> clickTrackers) {
        this.clickTrackers = clickTrackers;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getHeadline() {
        return headline;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public void setHeadline(String headline) {
        this.headline = headline;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getCallToAction() {
        return callToAction;
    }

    public void setCallToAction(String callToAction) {
        this.callToAction = callToAction;
    }

    public String getAdvertiser() {
        return advertiser;
    }

    public void setAdvertiser(String advertiser) {
        this.advertiser = advertiser;
    }

    public String getImpressionUrl() {
        return impressionUrl;
    }

    public void setPixelUrl(String pixelUrl) {
        this.pixelUrl = pixelUrl;
    }

    public String getClickUrl() {
        return clickUrl;
    }

    public void setClickUrl(String clickUrl) {
        this.clickUrl = clickUrl;
    }

    public List<String> getImpressionTrackers() {
        return impressionTrackers;
    }

    public void setImpressionUrl(String impressionUrl) {
        this.impressionUrl = impressionUrl;
    }

    public List<String> getClickTrackers() {
        return clickTrackers;
    }

    public void setTrackingUrl(String trackingUrl) {
        this.trackingUrl = trackingUrl;
    }

    public String getImageData() {
        return imageData;
    }

    public void setCloseUrl(String closeUrl) {
        this.closeUrl = closeUrl;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setLandingUrl(String landingUrl) {
        this.landingUrl = landingUrl;
    }

    public int getDiscount() {
        return discount;
    }
    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public int getAmount() {
        return amount;
    }

    public void setVastUrl(String vastUrl) {
        this.vastUrl = vastUrl;
    }

    public void setSkipOffset(String skipOffset) {
        this.skipOffset = skipOffset;
    }

    public void setMediaType(String mediaType) {
        this.mediaType = mediaType;
    }

    public void setWidth(String width) {
        this.width = width;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public void setBitrate(String bitrate) {
        this.bitrate = bitrate;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    /**
     * AdResponseParser calls this a second time to replace the size map with the chosen banner.
     */
    public void setImageData(String imageData) {
        this.imageData = imageData;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public void setErrorUrl(String errorUrl) {
        this.errorUrl = errorUrl;
    }

    public void setInfoUrl(String infoUrl) {
        this.infoUrl = infoUrl;
    }
}
