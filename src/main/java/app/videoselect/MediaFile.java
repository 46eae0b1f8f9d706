/*
 * Immutable record of one media file's attributes, all kept as text; Creative reads a container's
 * URL, size and API framework through these getters.
 */
package app.videoselect;

/**
 * A VAST {@code <MediaFile>}.
 */
public final class MediaFile {
    private final String delivery, type, bitrate, minBitrate, width, height, apiFramework, url;

    /**
     * Numeric attributes such as bitrate, width and height stay strings, so parsing them, and
     * handling a missing one, falls to the caller.
     */
    public MediaFile(String delivery, String type, String bitrate, String minBitrate, String width,
                     String height, String apiFramework, String url) {
        this.delivery = delivery;
        this.type = type;
        this.bitrate = bitrate;
        this.minBitrate = minBitrate;
        this.width = width;
        this.height = height;
        this.apiFramework = apiFramework;
        this.url = url;
    }

    public String getDelivery() { return delivery; }

    public String getBitrate() { return bitrate; }

    public String getMinBitrate() { return minBitrate; }

    public String getWidth() { return width; }

    public String getHeight() { return height; }

    public String getType() { return type; }

    public String getUrl() { return url; }

    public String getApiFramework() { return apiFramework; }
}
