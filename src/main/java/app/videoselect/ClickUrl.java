/*
 * Immutable holder of one URL; the field is public and final.
 */
package app.videoselect;

/**
 * A VAST click tracking URL.
 */
public final class ClickUrl {
    public final String url;

    public ClickUrl(String url) {
        this.url = url;
    }
}
