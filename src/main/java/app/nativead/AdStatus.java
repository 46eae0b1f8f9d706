/*
 * AdPlayer.getAdStatus returns null rather than any of these.
 */
package app.nativead;

/**
 * Where an ad player stands, as PlayerControl.getAdStatus() reports it.
 */
public enum AdStatus {
    IDLE,
    PLAYING,
    PAUSED,
    COMPLETED,
    SKIPPED,
    RELEASED
}
