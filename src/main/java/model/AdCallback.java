package model;

/**
 * The config object that goes with an ad view's error logging (its csl value) and a player's
 * loadAd call (one class for the ads, b, errors and model names). Callers only create and hand it
 * on.
 */
public class AdCallback {
}
