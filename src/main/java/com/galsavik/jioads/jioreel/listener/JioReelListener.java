package com.galsavik.jioads.jioreel.listener;

/**
 * Listener a caller hands to JioReelConfig for JioReel events.
 */
public interface JioReelListener {
}
