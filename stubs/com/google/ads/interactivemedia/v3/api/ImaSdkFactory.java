// Stands in for the IMA SDK (Google Interactive Media Ads): the factory of its objects; called members only.
package com.google.ads.interactivemedia.v3.api;

import android.view.ViewGroup;

import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;

public class ImaSdkFactory {
    /** The container IMA shows its ads in, with the player the app plays them in. */
    public static AdDisplayContainer createAdDisplayContainer(ViewGroup container, VideoAdPlayer player) {
        // Drops container, which IMA's display container keeps.
        return () -> player;
    }
}
