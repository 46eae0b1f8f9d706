/*
 * Keeps little state of its own: whether the ad was started and skipped, the player type, and the
 * CTA URL and tracker. The ad state itself lives on the view, written through setState. Errors
 * flow through reportError, which logs them, marks the view FAILED and tells the error listeners;
 * events reach the event listeners through notifyEvent. showAd starts the ad once and signals the
 * controller's event listener on every call, and onCtaClicked fires the CTA tracker before
 * announcing the click.
 */
package app.player;

import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.ViewGroup;

import adcontroller.AdViewController;
import adcontroller.UidFetchController;
import ads.request.HttpRequestSender;
import app.nativead.AdStatus;
import app.nativeads.GifCallback;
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
 * The PlayerControl of a JioAdView (its AdViewController creates it): it keeps whether the ad was
 * started and skipped, tells the view's listeners of events and errors, and reads the rest from
 * the view and its controller. Members that nothing in the SDK calls, and state that nothing reads
 * back, do nothing and give the default.
 */
public class AdPlayer implements PlayerControl {

    /**
     * Source of the context, ids, state and attachment that the methods below read.
     */
    private final JioAdView jioAdView;
    /**
     * Kept in registration order; a listener added twice is called twice.
     */
    private final List<JioAdView.EventListener> listeners = new ArrayList<>();
    /**
     * Told only through reportError, separately from the event listeners.
     */
    private final List<JioAdView.ErrorListener> errorListeners = new ArrayList<>();
    /**
     * MEDIA_PLAYER until setPlayerType is called; usesExoPlayer compares it against EXO_PLAYER.
     */
    private JioAds.PlayerType playerType = JioAds.PlayerType.MEDIA_PLAYER;
    /**
     * started is only ever set to true; skipped is cleared by clearAd.
     */
    private boolean started, skipped;
    /**
     * ctaUrl is only read back by getCtaUrl; ctaTracker is fired by onCtaClicked.
     */
    private String ctaUrl, ctaTracker;

    public AdPlayer(JioAdView jioAdView) { this.jioAdView = jioAdView; }

    /**
     * The only setter of playerType; in this class it affects usesExoPlayer alone.
     */
    public void setPlayerType(JioAds.PlayerType playerType) { this.playerType = playerType; }

    /**
     * Only marks the ad started, which keeps showAd from calling it again.
     */
    @Override
    public void startAd() { started = true; }

    @Override
    public void stopAd() { }

    /**
     * Sets the flag isSkipped reports until clearAd runs.
     */
    @Override
    public void skipAd() { skipped = true; }

    /**
     * Only marks the ad started again; skipped is left as it is.
     */
    @Override
    public void replayAd() { startAd(); }

    @Override
    public void pauseAd() { }

    @Override
    public void resumeAd() { }

    @Override
    public AdViewController getAdViewController() { return jioAdView.getAdViewController(); }

    @Override
    public void showCompanion() { }

    @Override
    public boolean isMuted() { return false; }

    @Override
    public int getVolume() { return 0; }

    @Override
    public AdCallback getAdConfig() { return null; }

    @Override
    public boolean isFullscreen() { return false; }

    @Override
    public int[] getBreakOffsets() { return null; }

    @Override
    public void releaseAd() { }

    @Override
    public int getDuration() { return 0; }

    @Override
    public int getPosition() { return 0; }

    @Override
    public boolean isBuffering() { return false; }

    @Override
    public void restartAd() { }

    @Override
    public String getAdId() { return null; }

    @Override
    public boolean isCompleted() { return false; }

    @Override
    public boolean isSkippable() { return false; }

    @Override
    public boolean isClickable() { return false; }

    @Override
    public boolean isPrepared() { return false; }

    @Override
    public void clearState() { }

    @Override
    public Map<String, String> getHeaders() { return null; }

    @Override
    public long getElapsedTime() { return 0; }

    @Override
    public void setVolume(int volume) { }

    @Override
    public void setProgress(int index, boolean b) { }

    @Override
    public void seekTo(long seek) { }

    @Override
    public void setTiming(long seek, long duration) { }

    @Override
    public void setTimer(CountDownTimer timer) { }

    @Override
    public void setAdUrl(String skipTime) { }

    @Override
    public void addListener(JioAdView.EventListener listener) { listeners.add(listener); }

    @Override
    public void setAutoPlay(boolean b) { }

    @Override
    public void setMuteState(boolean mute, boolean flag) { }

    @Override
    public boolean isReady() { return false; }

    @Override
    public AdUtil.AdPodMode getAdPodMode() { return null; }

    @Override
    public boolean isLoaded() { return false; }

    @Override
    public AdError getAdError() { return null; }

    @Override
    public void prepareAd() { }

    @Override
    public int getRetryCount() { return 0; }

    @Override
    public boolean isExpired() { return false; }

    @Override
    public Integer getWidth() { return null; }

    @Override
    public Integer getHeight() { return null; }

    @Override
    public Integer getBitrate() { return null; }

    @Override
    public Long getTimestamp() { return null; }

    @Override
    public boolean isVisible() { return false; }

    @Override
    public CountDownTimer getCountDownTimer() { return null; }

    @Override
    public boolean isPaused() { return false; }

    @Override
    public long getStartTime() { return 0; }

    @Override
    public Integer getDelay() { return null; }

    /**
     * The click id of the given ad id (null: of the ad as a whole).
     */
    @Override
    public String getClickId(String adId) { return getAdViewController().getClickId(adId); }

    @Override
    public void setBounds(long startInsetWidth, long endInsetWidth) { }

    @Override
    public void setLooping(boolean looping) { }

    @Override
    public boolean isStarted() { return false; }

    @Override
    public boolean isError() { return false; }

    @Override
    public void setTag(String tag) { }

    @Override
    public void setSkipEnabled(boolean b) { }

    @Override
    public AdCallback getConfig() { return null; }

    @Override
    public void setUserAgent(String ua) { }

    @Override
    public void setClickEnabled(boolean b) { }

    /**
     * The advertising id the ad's URLs carry: the one UidFetchController fetched or stored.
     */
    @Override
    public String getAdvid() { return UidFetchController.Companion.getAdvid(); }

    @Override
    public void setReferrer(String referrer) { }

    @Override
    public void setCompleted(boolean b) { }

    @Override
    public AdStatus getAdStatus() { return null; }

    @Override
    public void setFullscreen(boolean fullscreen) { }

    /**
     * The subscriber id the ad's URLs carry: the one UidFetchController fetched or stored.
     */
    @Override
    public String getSubscriberId() { return UidFetchController.Companion.getSubscriberId(); }

    @Override
    public void setMuted(boolean mute) { }

    @Override
    public boolean isEnded() { return false; }

    @Override
    public boolean isPlaying() { return false; }

    @Override
    public boolean isSkipped() { return skipped; }

    /**
     * The view holds a received or prepared ad.
     */
    @Override
    public boolean isLive() {
        // Example: after reportError the view is FAILED, so this gives false.
        JioAdView.AdState state = jioAdView.getAdState();
        return state == JioAdView.AdState.RECEIVED || state == JioAdView.AdState.PREPARED;
    }

    /**
     * Readies the player for the next showing of the ad.
     */
    @Override
    public void clearAd() { skipped = false; }

    @Override
    public boolean isPrecached() { return false; }

    @Override
    public boolean isInitialized() { return false; }

    @Override
    public boolean isLoading() { return false; }

    /**
     * Renders through ExoPlayer (else through MediaPlayer).
     */
    @Override
    public boolean usesExoPlayer() { return playerType == JioAds.PlayerType.EXO_PLAYER; }

    @Override
    public boolean isDestroyed() { return false; }

    /**
     * JioVastAdController passes this as the logging flag of every tracker it sends.
     */
    @Override
    public boolean isAttached() { return jioAdView.isAttachedToWindow(); }

    @Override
    public int getState() { return 0; }

    @Override
    public int getErrorCode() { return 0; }

    @Override
    public JioAds.PlayerType getPlayerType() { return null; }

    @Override
    public ViewGroup getContainer() { return null; }

    @Override
    public int getIndex() { return 0; }

    @Override
    public void initPlayer() { }

    @Override
    public void hideAd() { }

    @Override
    public void showAd() {
        // The first showAd marks the ad started; later calls only signal onStart again.
        if (!started) {
            startAd();
        }
        // The listener is looked up anew on each call, so one set after the first showAd is still
        // reached; nothing is signalled when there is none.
        GifCallback eventListener = getAdViewController().getEventListener();
        if (eventListener != null) {
            eventListener.onStart();
        }
    }

    @Override
    public void setRenderer(JioAd jioAd, boolean isSkippableAd) { }

    /**
     * Reports an ad error: logs it with its priority and place, marks the ad FAILED and tells the
     * error listeners.
     */
    @Override
    public void reportError(AdError adError, boolean isExpired, ErrorInfo.Priority priority, String adId, String method, String source) {
        // The error code is logged as text, along with the view's csl settings and campaign id.
        Utility.logError(jioAdView.getContext(), jioAdView.getAdSpotId(), priority, String.valueOf(adError.getErrorCode()),
                adError.getErrorDescription(), jioAdView.getCslValue(), adId, method, source,
                jioAdView.isCslEnabled(), jioAdView.getCampaignId());
        // FAILED is set before any listener runs, so listeners reading the view already see it.
        setState(JioAdView.AdState.FAILED);
        // Iterates over a copy, so a listener that registers another during the callback does not
        // break the loop; the new listener is told only of later errors.
        for (JioAdView.ErrorListener listener : new ArrayList<>(errorListeners)) {
            listener.onAdError(jioAdView, adError);
        }
    }

    /**
     * Listeners receive the jioAdView argument, not the field.
     */
    @Override
    public void notifyEvent(JioAdView jioAdView, int event) {
        // Copied for the same reason as in reportError.
        for (JioAdView.EventListener listener : new ArrayList<>(listeners)) {
            listener.onAdEvent(jioAdView, event);
        }
    }

    /**
     * Duplicates are kept, and no method in this class removes a listener.
     */
    @Override
    public void addErrorListener(JioAdView.ErrorListener errorListener) { errorListeners.add(errorListener); }

    /**
     * No state is kept here; isLive reads it back from the view.
     */
    @Override
    public void setState(JioAdView.AdState state) { jioAdView.setAdState(state); }

    /**
     * Read back only through getCtaUrl; onCtaClicked does not use it.
     */
    @Override
    public void setCtaUrl(String ctaUrl) { this.ctaUrl = ctaUrl; }

    /**
     * Stored as given; onCtaClicked trims it before macro replacement.
     */
    @Override
    public void setCtaTracker(String ctaTracker) { this.ctaTracker = ctaTracker; }

    public String getCtaUrl() { return ctaUrl; }

    /**
     * A CTA click: fires the CTA tracker and tells the event listeners.
     */
    @Override
    public void onCtaClicked() {
        // Without a tracker no request is sent, but the click event is still announced.
        if (!TextUtils.isEmpty(ctaTracker)) {
            // The trimmed tracker gets the request id, the advertising and subscriber ids and the
            // click id of the whole ad filled in.
            String url = Utility.replaceMacros(jioAdView.getContext(), ctaTracker.trim(), jioAdView.getAdSpotId(),
                    getAdViewController().getRequestId(), getAdvid(), getSubscriberId(), jioAdView.getMetaData(), null,
                    jioAdView.getAdType(), null, 0, false, jioAdView.getPackageName(), getClickId(null), jioAdView, true);
            // A fresh sender for each click sends a GET without body, headers or callback, with
            // timeout 0 and logging per the csl setting.
            new HttpRequestSender(jioAdView.getContext()).send(0, url, null, null, 0, null,
                    jioAdView.isCslEnabled(), true);
        }
        // The request runs off this thread, so listeners can be told before it completes.
        notifyEvent(jioAdView, JioAdView.EventListener.AD_CTA_CLICKED);
    }
}
