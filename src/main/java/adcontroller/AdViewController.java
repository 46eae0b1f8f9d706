package adcontroller;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.webkit.WebView;

import app.nativead.NativeAdTracker;
import app.nativeads.GifCallback;
import app.nativeads.model.NativeAdData;
import app.player.AdPlayer;
import app.player.PlayerControl;
import app.videoselect.Creative;
import com.galsavik.jioads.adinterfaces.AdViewCallbacks;
import com.galsavik.jioads.adinterfaces.JioAd;
import com.galsavik.jioads.adinterfaces.JioAdView;
import com.galsavik.jioads.util.AdUtil;
import com.galsavik.jioads.util.Utility;
import mediation.MediationSelector;

import org.json.JSONObject;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class AdViewController {
    private final Context mContext;
    private final JioAdView mJioAdView;
    private final JioAd mJioAd;
    private final AdViewCallbacks.JioAdViewListener mJioAdViewListener;

    private HashMap<String, Boolean> adFlags;

    private final AdPlayer adPlayer;
    private Map<String, String> headers = new HashMap<>();
    private final Map<String, String> clickIds = new HashMap<>();
    private boolean nativeAd;
    private Object stateBinding;
    private NativeAdTracker nativeAdTracker;
    private WebView primaryAdHandler;
    private GifCallback eventListener;
    private MediationSelector mediationSelector;

    public AdViewController(Context mContext, JioAdView mJioAdView, JioAd mJioAd, AdViewCallbacks.JioAdViewListener mJioAdViewListener) {
        this.mContext = mContext;
        this.mJioAdView = mJioAdView;
        this.mJioAd = mJioAd;
        this.mJioAdViewListener = mJioAdViewListener;
        // adFlags starts as an empty map and is never null after construction; the other four
        // arguments are stored without checks.
        this.adFlags = new HashMap<>();
        this.adPlayer = new AdPlayer(mJioAdView);
    }

    public JioAdView getJioAdView() { return mJioAdView; }

    public PlayerControl getAdPlayer() { return adPlayer; }

    public PlayerControl getAdView() { return adPlayer; }

    /**
     * Keeps a parsed ad response (a saved one when isBackup): its headers give the ad's settings; a
     * mediation object ("med") of adJson goes to a MediationSelector; a VAST response is loaded by
     * the ad view's JioVastAdController (made on first use), whose ready ad goes through
     * ReadyCallback and whose errors are reported.
     */
    public void parseAdResponse(JSONObject adJson, boolean isBackup, JSONObject mediaJson, JSONObject trackingJson,
                                JSONObject extrasJson, String rawResponse, Map<String, String> headers) {
        this.headers = headers != null ? new HashMap<>(headers) : new HashMap<>();
        clickIds.clear();
        if (mJioAdView != null) {
            mJioAdView.setAdState(JioAdView.AdState.RECEIVED);
        }
        JSONObject mediation = adJson != null ? adJson.optJSONObject(AdUtil.RequestKey.Jio_ADS_MED.getValue()) : null;
        nativeAd = mediation != null && "native".equalsIgnoreCase(mediation.optString("type"));
        if (mediation != null) {
            Map<String, Object> params = new HashMap<>();
            params.put("adview", mJioAdView);
            mediationSelector = new MediationSelector(mContext, params, mediation);
        } else {
            mediationSelector = null;
        }
        if (!TextUtils.isEmpty(rawResponse) && rawResponse.contains("<VAST")) {
            if (!(stateBinding instanceof JioVastAdController)) {
                stateBinding = new JioVastAdController(mContext, mJioAdView, adPlayer);
            }
            ((JioVastAdController) stateBinding).load(rawResponse);
        }
    }

    /**
     * Hands on the data of a ready ad: native ad data goes to the event listener (a VAST ad stays
     * with its JioVastAdController).
     */
    public void processAdResponse(Object parsedData) {
        if (parsedData instanceof NativeAdData && eventListener != null) {
            eventListener.onResult((NativeAdData) parsedData);
        }
    }

    public void setEventListener(GifCallback eventListener) { this.eventListener = eventListener; }

    public GifCallback getEventListener() { return eventListener; }

    public NativeAdTracker getNativeAdTracker() { return nativeAdTracker; }

    public void setNativeAdTracker(NativeAdTracker nativeAdTracker) {
        this.nativeAdTracker = nativeAdTracker;
    }

    public WebView getPrimaryAdHandler() { return primaryAdHandler; }

    public void setPrimaryAdHandler(WebView primaryAdHandler) { this.primaryAdHandler = primaryAdHandler; }

    public Object getStateBinding() { return stateBinding; }

    public void setStateBinding(Object stateBinding) { this.stateBinding = stateBinding; }

    /**
     * The id of the first ad of the bound VAST response.
     */
    public String getVastAdId() {
        if (stateBinding instanceof JioVastAdController) {
            List<Creative> ads = ((JioVastAdController) stateBinding).getMediaFileSelector().getAds();
            if (ads != null && !ads.isEmpty() && ads.get(0) != null) {
                return ads.get(0).getId();
            }
        }
        return null;
    }

    /**
     * A VAST response with a playable media file is bound.
     */
    public boolean isVideoAdAvailable() {
        return stateBinding instanceof JioVastAdController && ((JioVastAdController) stateBinding).getMediaUrl(0) != null;
    }

    public MediationSelector getMediationSelector() { return mediationSelector; }

    /**
     * A mediation native ad: the mediation partner shows it.
     */
    public boolean isNativeAd() { return nativeAd; }

    public Map<String, String> getHeaders() { return headers; }

    public String getResponseHeader(AdUtil.RequestKey key) { return headers.get(key.getValue()); }

    public String getMediaUrl(AdUtil.RequestKey key) { return getResponseHeader(key); }

    /**
     * The header of the key as a number, null when absent or not a number.
     */
    public Integer getVastField(AdUtil.RequestKey key) {
        String value = getResponseHeader(key);
        try {
            return value == null ? null : Integer.valueOf(value.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public Integer getAdTimeout() { return getVastField(AdUtil.RequestKey.Jio_AD_REQ_TIMEOUT); }

    public Integer getRewardTimeout() { return getVastField(AdUtil.RequestKey.Jio_REWARDED); }

    public String getCampaignId() { return getResponseHeader(AdUtil.RequestKey.Jio_AD_CAMPAIGN_ID); }

    /**
     * Streaming delivery is preferred when header "strm" is "1" or lists the ad's id.
     */
    public boolean isStreamingEnabled(String adId) {
        String streaming = getResponseHeader(AdUtil.RequestKey.Jio_PRIORITY_STREAMING);
        return streaming != null && ("1".equals(streaming.trim()) || Arrays.asList(streaming.split(",")).contains(adId));
    }

    /**
     * The cache buster of the ad spot, sent as the request's ccb.
     */
    public String getRequestId() {
        return Utility.getCcbValue(mContext, mJioAdView != null ? mJioAdView.getAdSpotId() : null);
    }

    public String getAppPackageName() { return mContext.getPackageName(); }

    /**
     * One click id per ad id (null for the ad as a whole) for the current response.
     */
    public String getClickId(String adId) {
        String clickId = clickIds.get(adId);
        if (clickId == null) {
            clickId = Utility.getCCBString();
            clickIds.put(adId, clickId);
        }
        return clickId;
    }

    private SharedPreferences counters() {
        return mContext.getSharedPreferences("jio_ad_counters", Context.MODE_PRIVATE);
    }

    /**
     * Counts one impression ("i") or click ("c") against a frequency-cap key.
     */
    public void addFcapCount(String fcapKey, String type) {
        if (TextUtils.isEmpty(fcapKey)) {
            return;
        }
        String key = "fcap_" + fcapKey + "_" + type;
        counters().edit().putInt(key, counters().getInt(key, 0) + 1).apply();
    }

    /**
     * Counts one more ad shown in the ad spot's sequence.
     */
    public void incrementSequenceCounter() {
        String key = "seq_" + (mJioAdView != null ? mJioAdView.getAdSpotId() : null);
        counters().edit().putInt(key, counters().getInt(key, 0) + 1).apply();
    }

    public void notifyViewable() {
        if (mJioAdViewListener != null) {
            mJioAdViewListener.onAdEvent(JioAdView.EventListener.AD_VIEWABLE);
        }
    }

    public void fireCompanionTracking() {
        if (stateBinding instanceof JioVastAdController) {
            ((JioVastAdController) stateBinding).fireCompanionTracking();
        }
    }
}
