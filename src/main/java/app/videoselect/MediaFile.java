package app.videoselect;

/**
 * A VAST {@code <MediaFile>}: a() delivery, b() bitrate, c() minimum bitrate, d() width,
 * e() height, f() mime type, g() URL.
 */
public final class MediaFile {
    private final String delivery, type, bitrate, minBitrate, width, height, apiFramework, url;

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

    public String a() { return delivery; }

    public String b() { return bitrate; }

    public String c() { return minBitrate; }

    public String d() { return width; }

    public String e() { return height; }

    public String f() { return type; }

    public String g() { return url; }

    public String getApiFramework() { return apiFramework; }
}
