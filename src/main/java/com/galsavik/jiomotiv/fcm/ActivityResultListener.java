/*
 * Carries the request code, result code and Intent of Activity.onActivityResult.
 */
package com.galsavik.jiomotiv.fcm;

import android.content.Intent;

/**
 * Receives the activity results that MainActivity does not handle itself.
 */
public interface ActivityResultListener {
    void onActivityResult(int requestCode, int resultCode, Intent data);
}
