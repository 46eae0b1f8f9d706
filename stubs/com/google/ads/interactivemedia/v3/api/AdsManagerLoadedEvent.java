package com.google.ads.interactivemedia.v3.api;

/** Stands in for the IMA SDK (Google Interactive Media Ads):  the event that hands over a loaded AdsManager. */
public interface AdsManagerLoadedEvent {
    AdsManager getAdsManager();
}
