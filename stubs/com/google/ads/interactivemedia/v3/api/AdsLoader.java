package com.google.ads.interactivemedia.v3.api;

/** Stands in for the IMA SDK (Google Interactive Media Ads):  the ads loader; only its listener is used. */
public interface AdsLoader {
    interface AdsLoadedListener {
        void onAdsManagerLoaded(AdsManagerLoadedEvent adsManagerLoadedEvent);
    }
}
