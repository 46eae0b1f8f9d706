/*
 * Receives results either as an int status with any object, or as a string status with a string
 * map.
 */
package com.galsavik.jioads.callbacks;

import java.util.Map;

public interface ResultCallback {
    public void onResult(int status, Object result);
    public void onResponse(String status, Map<String, String> result);
}
