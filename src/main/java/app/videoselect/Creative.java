package app.videoselect;

import java.util.List;

/**
 * A VAST {@code <Ad>}: m() its in-line part or l() its wrapper part, h() its id, n() its sequence,
 * i() the skip offset of its linear, o() its first companion's resource. A linear media file of
 * the VPAID framework makes the ad a container (d()): e() that file's URL, g() its width,
 * f() its height, c() its API framework, b() the ad parameters, a() the duration in seconds.
 */
public final class Creative {
    private final String id, skipOffset, companion, adParameters;
    private final Integer sequence, duration;
    private final InLine inLine;
    private final Wrapper wrapper;
    private final MediaFile container;

    public Creative(String id, Integer sequence, String skipOffset, String companion, InLine inLine,
                    Wrapper wrapper, MediaFile container, String adParameters, Integer duration) {
        this.id = id;
        this.sequence = sequence;
        this.skipOffset = skipOffset;
        this.companion = companion;
        this.inLine = inLine;
        this.wrapper = wrapper;
        this.container = container;
        this.adParameters = adParameters;
        this.duration = duration;
    }

    public Integer a() { return duration; }

    public String b() { return adParameters; }

    public String c() { return container != null ? container.getApiFramework() : null; }

    public boolean d() { return container != null; }

    public String e() { return container != null ? container.getUrl() : null; }

    public String f() { return container != null ? container.getHeight() : null; }

    public String g() { return container != null ? container.getWidth() : null; }

    public String h() { return id; }

    public String i() { return skipOffset; }

    public Wrapper l() { return wrapper; }

    public InLine m() { return inLine; }

    public Integer n() { return sequence; }

    public String o() { return companion; }

    public InLine getInLine() { return inLine; }

    public Wrapper getWrapper() { return wrapper; }

    /**
     * A VAST {@code <Creative>}: a() its linear, b() the linear's tracking events, c() its ad id.
     */
    public static final class Item {
        private final RenditionGroup linear;
        private final List<TrackingEvent> trackingEvents;
        private final String adId;

        public Item(RenditionGroup linear, List<TrackingEvent> trackingEvents, String adId) {
            this.linear = linear;
            this.trackingEvents = trackingEvents;
            this.adId = adId;
        }

        public RenditionGroup a() { return linear; }

        public List<TrackingEvent> b() { return trackingEvents; }

        public String c() { return adId; }
    }

    /**
     * {@code <InLine>}: a() the media files' API framework, b() the ad title, g() its creatives.
     */
    public static final class InLine {
        private final String errorUrl, apiFramework, title;
        private final List<Item> items;

        public InLine(String errorUrl, String apiFramework, String title, List<Item> items) {
            this.errorUrl = errorUrl;
            this.apiFramework = apiFramework;
            this.title = title;
            this.items = items;
        }

        public String a() { return apiFramework; }

        public String b() { return title; }

        public List<Item> g() { return items; }

        public String getErrorUrl() { return errorUrl; }
    }

    /**
     * {@code <Wrapper>}: f() its creatives.
     */
    public static final class Wrapper {
        private final String errorUrl;
        private final List<Item> items;

        public Wrapper(String errorUrl, List<Item> items) {
            this.errorUrl = errorUrl;
            this.items = items;
        }

        public List<Item> f() { return items; }

        public String getErrorUrl() { return errorUrl; }
    }
}
