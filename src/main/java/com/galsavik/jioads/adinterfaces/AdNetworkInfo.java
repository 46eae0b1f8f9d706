/*
 * Holds a network name and type, both starting as "UNKNOWN".
 */
package com.galsavik.jioads.adinterfaces;

public class AdNetworkInfo {
    private String networkName;
    private String networkType;

    public AdNetworkInfo() {
        this.networkName = "UNKNOWN";
        this.networkType = "UNKNOWN";
    }
}
