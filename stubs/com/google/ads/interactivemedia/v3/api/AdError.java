package com.google.ads.interactivemedia.v3.api;

/** Stands in for the IMA SDK (Google Interactive Media Ads):  the error an AdErrorEvent carries. */
public class AdError extends Exception {
    public AdError(String message) {
        super(message);
    }
}
