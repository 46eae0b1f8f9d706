/*
 * Holds one ad spot's identity and state and forwards almost everything else to its
 * AdViewController. Events go one way: notifyClick, onAdPrepared, refresh and updateVisibility all
 * call notifyEvent, which hands the event to the controller's ad player; errors take the same
 * route through reportError. Ad settings such as media timeout, caching and error logging are read
 * from the controller's VAST fields on every call, so they follow whatever response the controller
 * holds.
 */
package com.galsavik.jioads.adinterfaces;

import android.content.Context;
import android.widget.RelativeLayout;

import adcontroller.AdViewController;
import com.galsavik.jioads.util.AdUtil;
import model.AdCallback;
import model.ErrorInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The view an app places for one ad spot. It creates its AdViewController, which creates the
 * PlayerControl; the ad's response headers, kept by the controller, give its settings.
 */
public class JioAdView extends RelativeLayout {

    private final String adSpotId;
    private final AdType adType;
    /**
     * Created in the constructor and never replaced, so every getter that reads the controller
     * sees the same one.
     */
    private final AdViewController adViewController;
    /**
     * Starts NOT_REQUESTED; setAdState and refresh are the only writers here.
     */
    private AdState adState = AdState.NOT_REQUESTED;
    private final Map<String, String> metaData = new HashMap<>();
    private final List<AdUtil.AdSize> dynamicDisplayAdSizes = new ArrayList<>();
    private final AdCallback cslValue = new AdCallback();
    private Integer videoBitRate;
    /**
     * Last visibility passed to updateVisibility; 0 until the first call, so the first 1 or 2
     * always notifies.
     */
    private int visibleState = 0;

    public JioAdView(Context context, String adSpotId, AdType adType) {
        super(context);
        this.adSpotId = adSpotId;
        this.adType = adType;
        // notifyEvent reads the adViewController field, so the callback passed here works only
        // once this assignment has completed.
        this.adViewController = new AdViewController(context, this, new JioAd(), this::notifyEvent);
    }

    private void notifyEvent(int event) {
        adViewController.getAdPlayer().notifyEvent(this, event);
    }

    public String getAdSpotId() { return adSpotId; }

    public AdType getAdType() { return adType; }

    public AdState getAdState() { return adState; }

    public void setAdState(AdState adState) { this.adState = adState; }

    public AdViewController getAdViewController() { return adViewController; }

    public String getPackageName() { return getContext().getPackageName(); }

    /**
     * The app's metadata for this ad spot, filled into URL macros; the map itself is kept, so an
     * app adds its entries to it.
     */
    public Map<String, String> getMetaData() { return metaData; }

    /**
     * The sizes a dynamic display ad may take; the list itself is kept.
     */
    public List<AdUtil.AdSize> getDynamicDisplayAdSizes() { return dynamicDisplayAdSizes; }

    public Integer getVideoBitRate() { return videoBitRate; }

    public void setVideoBitRate(Integer videoBitRate) { this.videoBitRate = videoBitRate; }

    /**
     * Always true; nothing here turns image loading off.
     */
    public boolean isImageLoadEnabled() { return true; }

    public String getAdId() { return adViewController.getResponseHeader(AdUtil.RequestKey.JIO_AD_ID); }

    public String getCampaignId() { return adViewController.getCampaignId(); }

    /**
     * The media timeout of the ad in seconds (header "mdt"), null when the ad gives none.
     */
    public Integer getMediaTimeout() {
        return adViewController.getVastField(AdUtil.RequestKey.Jio_MEDIA_TIMEOUT);
    }

    public boolean isCacheable() {
        Integer caching = adViewController.getVastField(AdUtil.RequestKey.Jio_MEDIA_CACHING);
        // Only an exact value of 1 turns caching on; null, 0 or any other number reads as off.
        return caching != null && caching == 1;
    }

    /**
     * Whether the ad asks for its errors to be logged (header "cls").
     */
    public boolean isCslEnabled() {
        Integer logging = adViewController.getVastField(AdUtil.RequestKey.Jio_ERROR_LOGGING);
        // As with caching, only exactly 1 enables logging; a missing field reads as disabled.
        return logging != null && logging == 1;
    }

    public AdCallback getCslValue() { return cslValue; }

    /**
     * DESTROYED is the only state counted as invalid; FAILED is not.
     */
    public boolean isInvalid() { return adState == AdState.DESTROYED; }

    public void onAdPrepared() { notifyEvent(EventListener.AD_PREPARED); }

    public void notifyClick() { notifyEvent(EventListener.AD_CLICKED); }

    /**
     * Asks the app to load a new ad in this view.
     */
    public void refresh() {
        // The state is reset before the event is sent, so a listener reacting to AD_REFRESH
        // already sees NOT_REQUESTED.
        adState = AdState.NOT_REQUESTED;
        notifyEvent(EventListener.AD_REFRESH);
    }

    /**
     * visibility: 1 = less than half shown, 2 = half or more; a change (or force) is told to the
     * event listeners.
     */
    public void updateVisibility(int visibility, boolean force) {
        // Calls with 2, 2, then 1 notify on the first and third only; force sends the event even
        // when nothing changed.
        if (force || visibleState != visibility) {
            visibleState = visibility;
            notifyEvent(EventListener.AD_VISIBILITY_CHANGED);
        }
    }

    public void reportError(AdError adError, boolean isExpired, ErrorInfo.Priority priority, String vastAdId, String method, String source) {
        adViewController.getAdPlayer().reportError(adError, isExpired, priority, vastAdId, method, source);
    }

    public enum AdType {
        INSTREAM_VIDEO,
        INSTREAM_AUDIO,
        INTERSTITIAL,
        CONTENT_STREAM,
        CUSTOM_NATIVE,
        DYNAMIC_DISPLAY
    }

    /**
     * NOT_REQUESTED until a response arrives, RECEIVED while it is parsed, PREPARED when ready,
     * FAILED after an error, DESTROYED once the player is released.
     */
    public enum AdState {
        NOT_REQUESTED,
        RECEIVED,
        PREPARED,
        FAILED,
        DESTROYED
    }

    public interface EventListener {
        int AD_PREPARED = 1;
        int AD_CLICKED = 2;
        int AD_VIEWABLE = 3;
        int AD_REFRESH = 4;
        int AD_VISIBILITY_CHANGED = 5;
        int AD_CTA_CLICKED = 6;

        void onAdEvent(JioAdView adView, int event);
    }

    public interface ErrorListener {
        void onAdError(JioAdView adView, AdError adError);
    }
}
