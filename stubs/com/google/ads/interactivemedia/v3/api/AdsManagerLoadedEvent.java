// Stands in for the IMA SDK (Google Interactive Media Ads): the event that hands over a loaded AdsManager.
package com.google.ads.interactivemedia.v3.api;

public interface AdsManagerLoadedEvent {
    AdsManager getAdsManager();
}
