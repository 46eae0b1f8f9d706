/*
 * Declares the operations a player exposes: pausing, starting, reading state and position, setting
 * a video URL and ad listener, loading an ad, and releasing it.
 */
package controls;

import app.player.AdStateCallback;

import java.util.Map;

public interface PlayerControls {
    void pause();
    void start();
    int getState();
    void setVideoUrl(String url);
    void setVastListener(AdStateCallback listener);
    void release();
    int getCurrentPosition();
    void loadAd(String mVideoTitle, String mVideoSubTitle, String mVideoId,
                String mOrientation,
                Map<String, String> mExtraParams,  boolean shouldPlay);
}
