/*
 * One no-argument callback, called when a pending UID fetch wait is cancelled.
 */
package app.player;

/**
 * A handler waiting for the UID fetch; told when the fetch timer cancels the pending handlers.
 */
public interface SubscriberListener {
    void onCancel();
}
