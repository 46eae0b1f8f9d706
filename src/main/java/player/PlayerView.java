/*
 * Declares the contract for a video view that plays one URI or a list of them, controls volume,
 * seeking, full-screen mode and on-screen controls, reports state and position, and loads an ad
 * that reports back through a callback.
 */
package player;

import android.view.ViewParent;

import app.player.AdStateCallback;
import model.AdCallback;

import java.util.ArrayList;
import java.util.Map;

public interface PlayerView {

    void setVideoURI(String sourceUri);

    void setVideoURIs(ArrayList<String> sourceUri);


    void setVolume(float volume);

    void pause();

    void prepare();

    void reset();

    void start();

    void setFullScreen(boolean onFullScreen);

    void stopPlayback();

    boolean isPlaying();

    int getCurrentPosition();

    int getDuration();

    /**
     * The seek position is a long, while getCurrentPosition and getDuration return int.
     */
    void seekTo(long milis);

    void setObjectNo(int  exoPlayerHolderObjectHashCode);

    void setJioVastViewListener(AdStateCallback adStateCallback);

    int getPlayerState();

    void showControls();

    void hideControls();

    void queueUrls(ArrayList<String> filelist);

    void loadAd(final String mVideoTitle, final String mVideoSubTitle, final String mVideoId, final String mOrientation,
                final Map<String, String> mExtraParams, final Boolean adResetState, final String mAppName,
                final AdCallback callback, final String mDeviceId, final String mRandomCode);

    /**
     * Returns a boxed Integer, unlike setVolume, which takes a float.
     */
    Integer getVolume();

    /**
     * These three match android.view.View signatures, so a View subclass that implements this
     * interface already has them.
     */
    boolean isShown();

    void setVisibility(int visible);

    ViewParent getParent();


}
