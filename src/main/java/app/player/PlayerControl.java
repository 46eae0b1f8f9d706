/*
 * Declares the control surface of an ad player. It covers lifecycle commands such as start, stop,
 * pause, resume, skip, replay and release, along with many state flags. It also covers playback
 * timing, volume and mute, and hooks for event and error listeners, renderer setup, error
 * reporting and call-to-action clicks. Nothing here fixes an order of calls or links one method to
 * another, so those rules belong to each implementing class.
 */
package app.player;

import android.os.CountDownTimer;
import android.view.ViewGroup;

import adcontroller.AdViewController;
import app.nativead.AdStatus;
import com.galsavik.jioads.adinterfaces.AdError;
import model.AdCallback;
import model.ErrorInfo;
import com.galsavik.jioads.adinterfaces.JioAd;
import com.galsavik.jioads.adinterfaces.JioAdView;
import com.galsavik.jioads.adinterfaces.JioAds;
import com.galsavik.jioads.util.AdUtil;

import java.util.Map;

public interface PlayerControl {

    void startAd();

    void stopAd();

    void skipAd();

    void replayAd();

    void pauseAd();

    void resumeAd();

    AdViewController getAdViewController();

    void showCompanion();

    boolean isMuted();

    int getVolume();

    AdCallback getAdConfig();

    boolean isFullscreen();

    int[] getBreakOffsets();

    void releaseAd();

    int getDuration();

    int getPosition();

    boolean isBuffering();

    void restartAd();

    String getAdId();

    boolean isCompleted();

    boolean isSkippable();

    boolean isClickable();

    boolean isPrepared();

    void clearState();

    Map<String, String> getHeaders();

    long getElapsedTime();

    void setVolume(int volume);

    void setProgress(int index, boolean b);

    void seekTo(long seek);

    /**
     * Both values are long, while getDuration and getPosition return int, so a value above
     * Integer.MAX_VALUE cannot come back unchanged through those getters.
     */
    void setTiming(long seek, long duration);

    void setTimer(CountDownTimer timer);

    void setAdUrl(String skipTime);

    void addListener(JioAdView.EventListener listener);

    void setAutoPlay(boolean b);

    void setMuteState(boolean mute, boolean flag);

    boolean isReady();

    AdUtil.AdPodMode getAdPodMode();

    boolean isLoaded();

    AdError getAdError();

    void prepareAd();

    int getRetryCount();

    boolean isExpired();

    /**
     * Width, height, bitrate, timestamp and delay come back boxed, so they may be null, and
     * unboxing a null into a primitive throws NullPointerException.
     */
    Integer getWidth();

    Integer getHeight();

    Integer getBitrate();

    Long getTimestamp();

    boolean isVisible();

    CountDownTimer getCountDownTimer();

    boolean isPaused();

    long getStartTime();

    Integer getDelay();

    /**
     * Unlike getAdId, which takes nothing, this takes an ad id to look up.
     */
    String getClickId(String adId);

    void setBounds(long startInsetWidth, long endInsetWidth);

    void setLooping(boolean looping);

    boolean isStarted();

    boolean isError();

    void setTag(String tag);

    void setSkipEnabled(boolean b);

    /**
     * getConfig and getAdConfig both return AdCallback, and nothing in this interface ties the two
     * together.
     */
    AdCallback getConfig();

    void setUserAgent(String ua);

    void setClickEnabled(boolean b);

    String getAdvid();

    void setReferrer(String referrer);

    void setCompleted(boolean b);

    AdStatus getAdStatus();

    void setFullscreen(boolean fullscreen);

    String getSubscriberId();

    void setMuted(boolean mute);

    boolean isEnded();

    boolean isPlaying();

    boolean isSkipped();

    boolean isLive();

    void clearAd();

    boolean isPrecached();

    boolean isInitialized();

    boolean isLoading();

    boolean usesExoPlayer();

    boolean isDestroyed();

    boolean isAttached();

    int getState();

    int getErrorCode();

    JioAds.PlayerType getPlayerType();

    ViewGroup getContainer();

    int getIndex();

    void initPlayer();

    void hideAd();

    void showAd();

    void setRenderer(JioAd jioAd, boolean isSkippableAd);

    /**
     * The three trailing strings are positional (ad id, method, source), so swapping them at a
     * call site still compiles.
     */
    void reportError(AdError adError, boolean isExpired, ErrorInfo.Priority priority, String adId, String method, String source);

    void notifyEvent(JioAdView jioAdView, int event);

    void addErrorListener(JioAdView.ErrorListener errorListener);

    /**
     * The state is set as a JioAdView.AdState but read back as an int through getState, and no
     * mapping between the two is declared here.
     */
    void setState(JioAdView.AdState state);

    void setCtaUrl(String ctaUrl);

    void setCtaTracker(String ctaTracker);

    void onCtaClicked();
}
