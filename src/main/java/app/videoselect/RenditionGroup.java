/*
 * Immutable data for one linear, held by Creative.Item; both lists are kept as passed.
 */
package app.videoselect;

import java.util.List;

/**
 * A VAST {@code <Linear>}: its media files, its duration ("HH:MM:SS"), its click-through URL and
 * click trackers.
 */
public final class RenditionGroup {
    private final List<MediaFile> mediaFiles;
    /**
     * duration is the raw text; Utility.convertTimeToSec turns it into seconds, so "00:00:30"
     * gives 30 and an empty or null duration gives 0.
     */
    private final String duration, clickThrough;
    private final List<ClickUrl> clickTrackers;

    public RenditionGroup(List<MediaFile> mediaFiles, String duration, String clickThrough, List<ClickUrl> clickTrackers) {
        this.mediaFiles = mediaFiles;
        this.duration = duration;
        this.clickThrough = clickThrough;
        this.clickTrackers = clickTrackers;
    }

    public List<MediaFile> getMediaFiles() { return mediaFiles; }

    public String getDuration() { return duration; }

    public String getClickThrough() { return clickThrough; }

    public List<ClickUrl> getClickTrackers() { return clickTrackers; }
}
