/*
 * parsedData is untyped; its type is whatever the caller passes.
 */
package app.player;

/**
 * Told when an ad response has been parsed and is ready to show.
 */
public interface AdListener {
    void onAdReady(Object parsedData);
}
