/*
 * Adds no fields or behaviour; only its type sets companion events apart.
 */
package app.videoselect;

/**
 * A tracking event of a companion ad.
 */
public final class TrackingEvent2 extends TrackingEvent {
    public TrackingEvent2(String event, String url) {
        super(event, url);
    }
}
