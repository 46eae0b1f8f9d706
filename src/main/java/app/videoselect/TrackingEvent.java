/*
 * Pairs an event name with its URL in public final fields; left open so TrackingEvent2 can extend
 * it.
 */
package app.videoselect;

/**
 * A VAST {@code <Tracking>} URL and the event it is fired for.
 */
public class TrackingEvent {
    public final String event;
    public final String url;

    public TrackingEvent(String event, String url) {
        this.event = event;
        this.url = url;
    }
}
