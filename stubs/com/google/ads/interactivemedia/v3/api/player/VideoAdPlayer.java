package com.google.ads.interactivemedia.v3.api.player;

/** Stands in for the IMA SDK (Google Interactive Media Ads):  the video player IMA drives, and the callbacks it reports playback to. */
public interface VideoAdPlayer {
    VideoProgressUpdate getAdProgress();

    interface VideoAdPlayerCallback {
        void onPlay(AdMediaInfo adMediaInfo);

        void onPause(AdMediaInfo adMediaInfo);

        void onResume(AdMediaInfo adMediaInfo);

        void onEnded(AdMediaInfo adMediaInfo);

        void onError(AdMediaInfo adMediaInfo);

        void onAdProgress(AdMediaInfo adMediaInfo, VideoProgressUpdate videoProgressUpdate);
    }
}
