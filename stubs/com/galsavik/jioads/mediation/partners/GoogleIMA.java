// Stands in for the IMA video mediation partner (an ad service); see MediationPartner. Its methods are
// declared here because MediationSelector finds them with getDeclaredMethod.
package com.galsavik.jioads.mediation.partners;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.galsavik.jioads.events.EventCallback;

import java.util.List;
import java.util.Map;

public class GoogleIMA extends MediationPartner {
    @Override
    public void loadAd(Context context, EventCallback callback, Map adParams, Map mediationParams) {
        super.loadAd(context, callback, adParams, mediationParams);
    }

    @Override
    public void showAd() {
        super.showAd();
    }

    @Override
    public void handleImpression(ViewGroup creative, View view, List overlays) {
        super.handleImpression(creative, view, overlays);
    }
}
