/*
 * One callback that passes a MediaFileSelector together with an error message and an error name.
 */
package app.player;

import app.videoselect.MediaFileSelector;

public interface ErrorCallback {
    void onError(MediaFileSelector fileSelector, String errorMsg, String errName);
}
