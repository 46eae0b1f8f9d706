package com.galsavik.jioads.adinterfaces;

/**
 * The ad a JioAdView shows, handed to its AdViewController and to the player's renderer.
 */
public final class JioAd {
}
