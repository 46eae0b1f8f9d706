package app.player;

import com.galsavik.jioads.adinterfaces.JioAdView;

public interface AdStateCallback {
    void onComplete();

    void onTimeUpdate(long progress, long max);

    void onMessage(String message);

    void onResult(boolean isSuccess, String errorType, String errorMsg);

    void onErrorCode(int errorCode);

    /**
     * getAdType is the one member that returns a value. Implementations must supply an ad type,
     * not just react.
     */
    JioAdView.AdType getAdType();

    void onSkip();

    void onClick();

    void onBuffering(boolean isBuffering);

    void onClose();

    void onPause();

    void onResume();
}
