// Stands in for the IMA SDK (Google Interactive Media Ads): the pod of an ad that VideoAdPlayer.loadAd is told of.
package com.google.ads.interactivemedia.v3.api;

public interface AdPodInfo {
}
