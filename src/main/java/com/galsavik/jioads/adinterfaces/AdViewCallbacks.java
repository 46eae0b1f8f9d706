/*
 * Only a container for the nested listener interface; it declares no methods of its own.
 */
package com.galsavik.jioads.adinterfaces;

/**
 * Callbacks from an AdViewController to the ad view that owns it.
 */
public interface AdViewCallbacks {

    /**
     * Told of an ad event (the JioAdView.EventListener event codes).
     */
    interface JioAdViewListener {
        void onAdEvent(int event);
    }
}
