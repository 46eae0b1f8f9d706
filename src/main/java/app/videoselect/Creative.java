/*
 * Holds one parsed VAST ad as immutable data: Creative is the ad, InLine or Wrapper its body, Item
 * each creative inside, and RenditionGroup the linear of an Item. Nothing here parses or
 * validates; every field is stored as the constructor receives it, and the container getters read
 * through to the MediaFile so callers need not check it for null.
 */
package app.videoselect;

import java.util.List;

/**
 * A VAST {@code <Ad>}: its in-line or its wrapper part, its id, its sequence, the skip offset of
 * its linear and its first companion's resource. A linear media file of the VPAID framework makes
 * the ad a container: that file's URL, width, height and API framework, the ad parameters and the
 * duration in seconds.
 */
public final class Creative {
    /**
     * All fields are final and set once; any may be null, since the constructor checks none.
     */
    private final String id, skipOffset, companion, adParameters;
    private final Integer sequence, duration;
    private final InLine inLine;
    private final Wrapper wrapper;
    private final MediaFile container;

    /**
     * Passing a null container makes isContainer false and every getContainer method return null.
     */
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

    public Integer getDuration() { return duration; }

    public String getAdParameters() { return adParameters; }

    /**
     * Each container getter returns null rather than throwing when there is no container, so a
     * null can mean either no container or a missing attribute.
     */
    public String getContainerApiFramework() { return container != null ? container.getApiFramework() : null; }

    public boolean isContainer() { return container != null; }

    public String getContainerUrl() { return container != null ? container.getUrl() : null; }

    public String getContainerHeight() { return container != null ? container.getHeight() : null; }

    public String getContainerWidth() { return container != null ? container.getWidth() : null; }

    public String getId() { return id; }

    public String getSkipOffset() { return skipOffset; }

    public Integer getSequence() { return sequence; }

    public String getCompanion() { return companion; }

    public InLine getInLine() { return inLine; }

    public Wrapper getWrapper() { return wrapper; }

    /**
     * A VAST {@code <Creative>}: its linear, the linear's tracking events and its ad id.
     */
    public static final class Item {
        private final RenditionGroup linear;
        private final List<TrackingEvent> trackingEvents;
        private final String adId;

        /**
         * The list is kept as passed, not copied, so later changes by the caller show through
         * getTrackingEvents.
         */
        public Item(RenditionGroup linear, List<TrackingEvent> trackingEvents, String adId) {
            this.linear = linear;
            this.trackingEvents = trackingEvents;
            this.adId = adId;
        }

        public RenditionGroup getLinear() { return linear; }

        public List<TrackingEvent> getTrackingEvents() { return trackingEvents; }

        public String getAdId() { return adId; }
    }

    /**
     * {@code <InLine>}: the media files' API framework, the ad title and its creatives.
     */
    public static final class InLine {
        private final String errorUrl, apiFramework, title;
        private final List<Item> items;

        /**
         * The items list is kept as passed, not copied; a null list reaches callers of getItems as
         * null.
         */
        public InLine(String errorUrl, String apiFramework, String title, List<Item> items) {
            this.errorUrl = errorUrl;
            this.apiFramework = apiFramework;
            this.title = title;
            this.items = items;
        }

        public String getApiFramework() { return apiFramework; }

        public String getTitle() { return title; }

        public List<Item> getItems() { return items; }

        public String getErrorUrl() { return errorUrl; }
    }

    /**
     * {@code <Wrapper>}: its creatives.
     */
    public static final class Wrapper {
        private final String errorUrl;
        private final List<Item> items;

        /**
         * Unlike InLine, a wrapper carries no API framework or title, only its error URL and
         * items.
         */
        public Wrapper(String errorUrl, List<Item> items) {
            this.errorUrl = errorUrl;
            this.items = items;
        }

        public List<Item> getItems() { return items; }

        public String getErrorUrl() { return errorUrl; }
    }
}
