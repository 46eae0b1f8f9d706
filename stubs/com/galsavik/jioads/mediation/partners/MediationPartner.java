package com.galsavik.jioads.mediation.partners;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.galsavik.jioads.events.EventCallback;

import java.util.List;
import java.util.Map;

/**
 * Stands in for the mediation partners' ad services (Google Mobile Ads, IMA): what the four partner
 * classes share. An ad loads for the ad unit ("adunitid", else "adtagcode") it is given and
 * reports "loaded", "shown" and "impression" with that unit through the EventCallback; without a
 * unit the load fails through onError.
 */
public abstract class MediationPartner {
    /** Recorded for tests: the partner class last asked to load and the mediation params it got. */
    public static Class<?> lastLoaded;
    public static Map lastMediationParams;
    private EventCallback callback;
    private String adUnit;

    public void loadAd(Context context, EventCallback callback, Map adParams, Map mediationParams) {
        this.callback = callback;
        lastLoaded = getClass();
        lastMediationParams = mediationParams;
        Object unit = mediationParams == null ? null
                : mediationParams.containsKey("adunitid") ? mediationParams.get("adunitid") : mediationParams.get("adtagcode");
        if (unit == null) {
            callback.onError("101", "No ad unit to load");
            return;
        }
        adUnit = String.valueOf(unit);
        callback.onEvent("loaded", adUnit);
    }

    public void showAd() {
        if (callback != null && adUnit != null) callback.onEvent("shown", adUnit);
    }

    public void handleImpression(ViewGroup creative, View view, List overlays) {
        if (callback != null && adUnit != null) callback.onEvent("impression", adUnit);
    }
}
