package app.player;

import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.ViewGroup;

import adcontroller.AdViewController;
import ads.request.HttpRequestSender;
import app.nativead.AdStatus;
import com.galsavik.jioads.adinterfaces.AdError;
import com.galsavik.jioads.adinterfaces.JioAd;
import com.galsavik.jioads.adinterfaces.JioAdView;
import com.galsavik.jioads.adinterfaces.JioAds;
import com.galsavik.jioads.util.AdUtil;
import com.galsavik.jioads.util.Utility;
import model.AdCallback;
import model.ErrorInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The PlayerControl of a JioAdView (its AdViewController creates it): it keeps the ad's playback
 * state, tells the view's listeners of events and errors, and reads the rest from the view and
 * its controller. isPrepared() and isDestroyed() are true once releaseAd() ran: callers stop
 * working with a released ad. Settings that nothing reads back are not kept.
 */
public class AdPlayer implements PlayerControl {

    private final JioAdView jioAdView;
    private final List<JioAdView.EventListener> listeners = new ArrayList<>();
    private final List<JioAdView.ErrorListener> errorListeners = new ArrayList<>();
    private JioAds.PlayerType playerType = JioAds.PlayerType.MEDIA_PLAYER;
    private boolean started, playing, paused, completed, skipped, ended, released, initialized;
    private boolean muted, fullscreen, clickable, skippable, visible;
    private boolean expired;
    private int volume = 100;
    private int index;
    private int retryCount;
    private long position;
    private long duration;
    private long startTime;
    private CountDownTimer timer;
    private String tag, userAgent, ctaUrl, ctaTracker;
    private AdError adError;

    public AdPlayer(JioAdView jioAdView) { this.jioAdView = jioAdView; }

    public void setPlayerType(JioAds.PlayerType playerType) { this.playerType = playerType; }

    @Override
    public void startAd() {
        started = true;
        playing = true;
        paused = false;
        startTime = System.currentTimeMillis();
    }

    @Override
    public void stopAd() {
        playing = false;
        ended = true;
    }

    @Override
    public void skipAd() {
        skipped = true;
        stopAd();
    }

    @Override
    public void replayAd() {
        position = 0;
        completed = false;
        ended = false;
        startAd();
    }

    @Override
    public void pauseAd() {
        if (playing) {
            paused = true;
            playing = false;
        }
    }

    @Override
    public void resumeAd() {
        if (paused) {
            paused = false;
            playing = true;
        }
    }

    @Override
    public AdViewController getAdSize() { return jioAdView.getAdViewController(); }

    @Override
    public void showCompanion() { }

    @Override
    public boolean isMuted() { return muted; }

    @Override
    public int getVolume() { return volume; }

    @Override
    public AdCallback getAdConfig() { return jioAdView.getCslValue(); }

    @Override
    public boolean isFullscreen() { return fullscreen; }

    @Override
    public int[] getBreakOffsets() { return null; }

    @Override
    public void releaseAd() {
        released = true;
        playing = false;
        setTimer(null);
        setState(JioAdView.AdState.DESTROYED);
    }

    @Override
    public int getDuration() { return (int) duration; }

    @Override
    public int getPosition() { return (int) position; }

    /**
     * Started, and neither playing, paused nor ended.
     */
    @Override
    public boolean isBuffering() { return started && !playing && !paused && !ended; }

    @Override
    public void restartAd() {
        retryCount++;
        replayAd();
    }

    @Override
    public String getAdId() { return jioAdView.getAdId(); }

    @Override
    public boolean isCompleted() { return completed; }

    @Override
    public boolean isSkippable() { return skippable; }

    @Override
    public boolean isClickable() { return clickable; }

    @Override
    public boolean isPrepared() { return released; }

    @Override
    public void clearState() {
        started = playing = paused = completed = skipped = ended = expired = false;
        position = 0;
        duration = 0;
        adError = null;
    }

    @Override
    public Map<String, String> getHeaders() { return getAdSize().getHeaders(); }

    @Override
    public long getElapsedTime() { return started ? System.currentTimeMillis() - startTime : 0; }

    @Override
    public void setVolume(int seek) {
        volume = seek;
        muted = seek == 0;
    }

    @Override
    public void setProgress(int index, boolean b) {
        this.index = index;
        completed = b;
    }

    @Override
    public void seekTo(long seek) { position = seek; }

    @Override
    public void setTiming(long seek, long duration) {
        position = seek;
        this.duration = duration;
    }

    @Override
    public void setTimer(CountDownTimer timer) {
        if (this.timer != null) {
            this.timer.cancel();
        }
        this.timer = timer;
    }

    @Override
    public void setAdUrl(String skipTime) { }

    @Override
    public void addListener(JioAdView.EventListener listener) { listeners.add(listener); }

    @Override
    public void setAutoPlay(boolean b) { }

    @Override
    public void setMuteState(boolean mute, boolean flag) { muted = mute; }

    @Override
    public boolean isReady() { return jioAdView.getAdState() == JioAdView.AdState.PREPARED; }

    @Override
    public AdUtil.AdPodMode getAdCache() { return AdUtil.AdPodMode.NONE; }

    @Override
    public boolean isLoaded() { return isReady() || started; }

    @Override
    public AdError getAdUnit() { return adError; }

    @Override
    public void prepareAd() { setState(JioAdView.AdState.PREPARED); }

    @Override
    public int getRetryCount() { return retryCount; }

    @Override
    public boolean isExpired() { return expired; }

    @Override
    public Integer getWidth() { return jioAdView.getWidth(); }

    @Override
    public Integer getHeight() { return jioAdView.getHeight(); }

    @Override
    public Integer getBitrate() { return jioAdView.getVideoBitRate(); }

    @Override
    public Long getTimestamp() { return started ? startTime : null; }

    @Override
    public boolean isVisible() { return visible; }

    @Override
    public CountDownTimer getCountDownTimer() { return timer; }

    @Override
    public boolean isPaused() { return paused; }

    @Override
    public long getStartTime() { return startTime; }

    /**
     * The skip delay of the ad in seconds (header "skd").
     */
    @Override
    public Integer getDelay() { return getAdSize().getVastField(AdUtil.RequestKey.Jio_SKIP_DURATION); }

    /**
     * The click id of the given ad id (null: of the ad as a whole).
     */
    @Override
    public String getParam(String param) { return getAdSize().getClickId(param); }

    @Override
    public void setBounds(long startInsetWidth, long endInsetWidth) { }

    @Override
    public void setLooping(boolean looping) { }

    @Override
    public boolean isStarted() { return started; }

    @Override
    public boolean isError() { return adError != null; }

    @Override
    public void setTag(String tag) { this.tag = tag; }

    @Override
    public void setSkipEnabled(boolean b) { skippable = b; }

    @Override
    public AdCallback getConfig() { return jioAdView.getCslValue(); }

    @Override
    public void setUserAgent(String ua) { userAgent = ua; }

    @Override
    public void setClickEnabled(boolean b) { clickable = b; }

    /**
     * The advertising id the ad's URLs carry.
     */
    @Override
    public String getTag() { return tag; }

    @Override
    public void setReferrer(String referrer) { }

    @Override
    public void setCompleted(boolean b) {
        completed = b;
        if (b) {
            stopAd();
        }
    }

    @Override
    public AdStatus getTracker() {
        if (released) return AdStatus.RELEASED;
        if (skipped) return AdStatus.SKIPPED;
        if (completed) return AdStatus.COMPLETED;
        if (paused) return AdStatus.PAUSED;
        return playing ? AdStatus.PLAYING : AdStatus.IDLE;
    }

    @Override
    public void setFullscreen(boolean fullscreen) { this.fullscreen = fullscreen; }

    /**
     * The subscriber id the ad's URLs carry.
     */
    @Override
    public String getUserAgent() { return userAgent; }

    @Override
    public void setMuted(boolean mute) { muted = mute; }

    @Override
    public boolean isEnded() { return ended; }

    @Override
    public boolean isPlaying() { return playing; }

    @Override
    public boolean isSkipped() { return skipped; }

    /**
     * The view holds a received or prepared ad.
     */
    @Override
    public boolean isLive() {
        JioAdView.AdState state = jioAdView.getAdState();
        return state == JioAdView.AdState.RECEIVED || state == JioAdView.AdState.PREPARED;
    }

    /**
     * Readies the player for the next showing of the ad.
     */
    @Override
    public void clearAd() {
        skipped = completed = ended = visible = false;
        position = 0;
    }

    @Override
    public boolean isPrecached() { return jioAdView.isCacheable(); }

    @Override
    public boolean isInitialized() { return initialized; }

    @Override
    public boolean isLoading() { return jioAdView.getAdState() == JioAdView.AdState.RECEIVED; }

    /**
     * Renders through ExoPlayer (else through MediaPlayer).
     */
    @Override
    public boolean isRendering() { return playerType == JioAds.PlayerType.EXO_PLAYER; }

    @Override
    public boolean isDestroyed() { return released; }

    @Override
    public boolean isAttached() { return jioAdView.isAttachedToWindow(); }

    @Override
    public int getState() { return jioAdView.getAdState().ordinal(); }

    @Override
    public int getErrorCode() { return adError != null ? adError.getErrorCode().getCode() : 0; }

    @Override
    public JioAds.PlayerType getPlayerType() { return playerType; }

    @Override
    public ViewGroup getContainer() { return jioAdView; }

    @Override
    public int getIndex() { return index; }

    @Override
    public void initPlayer() { initialized = true; }

    @Override
    public void hideAd() { visible = false; }

    @Override
    public void showAd() {
        visible = true;
        if (!started) {
            startAd();
        }
    }

    @Override
    public void setRenderer(JioAd jioAd, boolean isSkippableAd) { skippable = isSkippableAd; }

    /**
     * Reports an ad error: logs it with its priority and place, marks the ad FAILED and tells the
     * error listeners.
     */
    @Override
    public void loadAd(AdError adError, boolean isExpired, ErrorInfo.Priority priority, String mCustomId, String sdkTrackId, String mAdId) {
        this.adError = adError;
        expired = isExpired;
        Utility.logError(jioAdView.getContext(), jioAdView.getAdSpotId(), priority, String.valueOf(adError.getErrorCode()),
                adError.getErrorDescription(), jioAdView.getCslValue(), mCustomId, sdkTrackId, mAdId,
                jioAdView.isCslEnabled(), jioAdView.getCampaignId());
        setState(JioAdView.AdState.FAILED);
        for (JioAdView.ErrorListener listener : new ArrayList<>(errorListeners)) {
            listener.onAdError(jioAdView, adError);
        }
    }

    @Override
    public void notifyEvent(JioAdView jioAdView, int typeVideoCompleted) {
        for (JioAdView.EventListener listener : new ArrayList<>(listeners)) {
            listener.onAdEvent(jioAdView, typeVideoCompleted);
        }
    }

    @Override
    public void addErrorListener(JioAdView.ErrorListener errorListener) { errorListeners.add(errorListener); }

    @Override
    public void setState(JioAdView.AdState state) { jioAdView.setAdState(state); }

    @Override
    public void setCtaUrl(String ctaUrl) { this.ctaUrl = ctaUrl; }

    @Override
    public void setCtaTracker(String ctaTracker) { this.ctaTracker = ctaTracker; }

    public String getCtaUrl() { return ctaUrl; }

    /**
     * A CTA click: fires the CTA tracker and tells the event listeners.
     */
    @Override
    public void onCtaClicked() {
        if (!TextUtils.isEmpty(ctaTracker)) {
            new HttpRequestSender(jioAdView.getContext()).send(0, ctaTracker.trim(), null, null, 0, null,
                    jioAdView.isCslEnabled(), true);
        }
        notifyEvent(jioAdView, JioAdView.EventListener.AD_CTA_CLICKED);
    }
}
