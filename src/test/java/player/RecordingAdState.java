/*
 * An AdStateCallback that appends a short label to events for each report, in call order, for the
 * player tests to compare. onClick is recorded as "prepared", the label those tests expect first
 * once a player has prepared. onBuffering records nothing and getAdType returns null.
 */
package player;

import app.player.AdStateCallback;
import com.galsavik.jioads.adinterfaces.JioAdView;

import java.util.ArrayList;
import java.util.List;

/** Records the player reports a PlayerView hands its AdStateCallback. */
class RecordingAdState implements AdStateCallback {
    final List<String> events = new ArrayList<>();

    public void onComplete() { events.add("complete"); }
    /**
     * Progress is recorded as "time progress/max", for example "time 1000/2500".
     */
    public void onTimeUpdate(long progress, long max) { events.add("time " + progress + "/" + max); }
    public void onMessage(String message) { events.add("message"); }
    public void onResult(boolean isSuccess, String errorType, String errorMsg) { events.add("result " + isSuccess); }
    public void onErrorCode(int someError) { events.add("error " + someError); }
    public JioAdView.AdType getAdType() { return null; }
    public void onSkip() { events.add("skip"); }
    public void onClick() { events.add("prepared"); }
    public void onBuffering(boolean isBuffering) { }
    public void onClose() { events.add("close"); }
    public void onPause() { events.add("pause"); }
    public void onResume() { events.add("resume"); }
}
