package com.galsavik.jioads.adinterfaces;

import android.content.Context;

import java.util.HashMap;

public final class AdViewController {
    private final Context mContext;
    private final JioAdView mJioAdView;
    private final JioAd mJioAd;
    private final AdViewCallbacks.JioAdViewListener mJioAdViewListener;

    private HashMap<String, Boolean> adFlags;

    public AdViewController(Context mContext, JioAdView mJioAdView, JioAd mJioAd, AdViewCallbacks.JioAdViewListener mJioAdViewListener) {
        this.mContext = mContext;
        this.mJioAdView = mJioAdView;
        this.mJioAd = mJioAd;
        this.mJioAdViewListener = mJioAdViewListener;
        // adFlags starts as an empty map and is never null after construction; the other four
        // arguments are stored without checks.
        this.adFlags = new HashMap<>();
    }
}
