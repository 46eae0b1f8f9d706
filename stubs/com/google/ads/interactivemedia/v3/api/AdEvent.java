// Stands in for the IMA SDK (Google Interactive Media Ads): an ad event with its type; called members only.
package com.google.ads.interactivemedia.v3.api;

public interface AdEvent {
    AdEventType getType();

    /**
     * IMA's AdEventType has many more values.
     */
    enum AdEventType { LOADED, STARTED, COMPLETED, ALL_ADS_COMPLETED }

    interface AdEventListener {
        void onAdEvent(AdEvent adEvent);
    }
}
