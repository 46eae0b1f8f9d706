/*
 * Gson fills name from the JSON key "Name"; a getter exposes it.
 */
package com.galsavik.jiomotiv.fcm.model;

import com.google.gson.annotations.SerializedName;

public class NamePayload {
    @SerializedName(value = "Name")
    private String name;

    public String getName() {
        return name;
    }
}
