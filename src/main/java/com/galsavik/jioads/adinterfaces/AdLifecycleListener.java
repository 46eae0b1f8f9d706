/*
 * Contract for callbacks on an ad's load, failure, click and close.
 */
package com.galsavik.jioads.adinterfaces;

public interface AdLifecycleListener {
    public void  onAdLoaded();
    public void onAdFailed(String errorMessage);
    public void onAdClicked();
    public void onAdClosed();

}
