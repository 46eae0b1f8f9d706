package com.google.ads.interactivemedia.v3.api.player;

/** Stands in for the IMA SDK (Google Interactive Media Ads):  the playback progress of an ad (only handed on here). */
public class VideoProgressUpdate {
    public VideoProgressUpdate(long currentTimeMs, long durationMs) {
    }
}
