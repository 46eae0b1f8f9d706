// Stands in for the IMA SDK (Google Interactive Media Ads): one ad of an AdsManager.
package com.google.ads.interactivemedia.v3.api;

public interface Ad {
    String getAdId();
}
