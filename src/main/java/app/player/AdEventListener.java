/*
 * Two callbacks: one takes an untyped event object, the other an AdError.
 */
package app.player;

import com.galsavik.jioads.adinterfaces.AdError;

public interface AdEventListener {
    void onEvent(Object data);

    void onAdReady(AdError error);
}
