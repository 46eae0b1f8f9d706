/*
 * Declares callbacks for a start signal, a native ad data result, and enabled-state changes.
 */
package app.nativeads;

import app.nativeads.model.NativeAdData;

public interface GifCallback {

    void onStart();

    void onResult(final NativeAdData nativeAdData);

    void onEnabledChanged(final boolean enabled);
}
