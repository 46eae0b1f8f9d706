// Stands in for the IMA SDK (Google Interactive Media Ads): the manager that plays the loaded ads; called members only.
package com.google.ads.interactivemedia.v3.api;

public interface AdsManager {
    void addAdErrorListener(AdErrorEvent.AdErrorListener listener);

    void addAdEventListener(AdEvent.AdEventListener listener);

    void init();

    void start();

    void pause();

    void resume();

    void destroy();

    Ad getCurrentAd();
}
