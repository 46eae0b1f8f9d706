package com.galsavik.jioads.adinterfaces;

/**
 * Interface for handling ad events.
 */
public interface AdEventListener {
    /**
     * Called when an ad error occurs.
     *
     * @param errorCode the error code
     * @param errorDescription the error description
     */
    void onAdError(String errorCode, String errorDescription);

    /**
     * Called when the ad is completed.
     */
    void onAdComplete();
}
