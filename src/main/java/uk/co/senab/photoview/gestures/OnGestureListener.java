package uk.co.senab.photoview.a;

/** Listener of a gesture detector: drag deltas and the fling on release. */
public interface e_2 {

    /** A drag moved by (dx, dy) since the last reported position. */
    void a(float dx, float dy);

    /** A fling released at (startX, startY) with the given velocities in pixels per second. */
    void a(float startX, float startY, float velocityX, float velocityY);
}
