// Stands in for the mediation partners' ad services (Google Mobile Ads, IMA): what the four partner
// classes share. An ad loads for the ad unit ("adunitid", else "adtagcode") it is given and
// reports "loaded" (with the partner's class name and that unit, as the served ad names its
// partner), "shown" and "impression" (with that unit) through the EventCallback; without a unit the
// load fails through onError.
package com.galsavik.jioads.mediation.partners;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.galsavik.jioads.events.EventCallback;

import java.util.List;
import java.util.Map;

public abstract class MediationPartner {
    private EventCallback callback;
    private String adUnit;

    public void loadAd(Context context, EventCallback callback, Map adParams, Map mediationParams) {
        this.callback = callback;
        Object unit = mediationParams == null ? null
                : mediationParams.containsKey("adunitid") ? mediationParams.get("adunitid") : mediationParams.get("adtagcode");
        if (unit == null) {
            callback.onError("101", "No ad unit to load");
            return;
        }
        adUnit = String.valueOf(unit);
        callback.onEvent("loaded", getClass().getSimpleName() + " " + adUnit);
    }

    public void showAd() {
        if (callback != null && adUnit != null) callback.onEvent("shown", adUnit);
    }

    public void handleImpression(ViewGroup creative, View view, List overlays) {
        if (callback != null && adUnit != null) callback.onEvent("impression", adUnit);
    }
}
