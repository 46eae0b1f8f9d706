/*
 * Timer notifications for progress with two positions, running-state changes, start and finish.
 */
package app.player;

public interface TimerCallback {
    void onProgress(long currentPosition, long playbackPosition);
    void onStateChanged(boolean isRunning);
    void onFinish();
    void onStart();
}
