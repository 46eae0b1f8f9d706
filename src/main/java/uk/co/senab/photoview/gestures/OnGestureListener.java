package uk.co.senab.photoview.gestures;

/** Listener of a gesture detector: drag deltas and the fling on release. */
public interface OnGestureListener {

    /** A drag moved by (dx, dy) since the last reported position. */
    void onDrag(float dx, float dy);

    /** A fling released at (startX, startY) with the given velocities in pixels per second. */
    void onFling(float startX, float startY, float velocityX, float velocityY);
}
