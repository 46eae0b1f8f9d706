// Stands in for the IMA SDK (Google Interactive Media Ads): the error an AdErrorEvent carries.
package com.google.ads.interactivemedia.v3.api;

public class AdError extends Exception {
    public AdError(String message) {
        super(message);
    }
}
