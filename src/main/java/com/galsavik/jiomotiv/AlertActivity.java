/*
 * A React activity that mounts the JavaScript component registered as "Alert"; onCreate adds
 * nothing beyond the superclass.
 */
package com.galsavik.jiomotiv;

import android.os.Bundle;

import com.facebook.react.ReactActivity;

public class AlertActivity extends ReactActivity {
    @Override
    protected String getMainComponentName() {
        return "Alert";
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
