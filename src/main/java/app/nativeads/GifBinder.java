/*
 * Declares a receiver for a container view group and a string cache key.
 */
package app.nativeads;

import android.view.ViewGroup;

public interface GifBinder {
    void bindContainer(final ViewGroup container);
    void setCacheKey(final String value);
}
