// Stands in for the IMA SDK (Google Interactive Media Ads): the ad container with the player IMA drives.
package com.google.ads.interactivemedia.v3.api;

import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;

public interface AdDisplayContainer {
    VideoAdPlayer getPlayer();
}
