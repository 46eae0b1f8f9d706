// Stands in for the IMA SDK (Google Interactive Media Ads): the error event of an ad load or playback; called members only.
package com.google.ads.interactivemedia.v3.api;

public interface AdErrorEvent {
    AdError getError();

    interface AdErrorListener {
        void onAdError(AdErrorEvent adErrorEvent);
    }
}
