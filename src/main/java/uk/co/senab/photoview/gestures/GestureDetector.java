package uk.co.senab.photoview.gestures;

import android.view.MotionEvent;

/** A gesture detector fed with touch events that reports to its listener. */
public interface GestureDetector {

    /** Sets the listener that hears drags and flings. */
    void setOnGestureListener(OnGestureListener listener);

    /** Whether a scale gesture is in progress. */
    boolean isScaling();

    /** Whether a drag is in progress. */
    boolean isDragging();

    /** Handles one touch event; true when consumed. */
    boolean onTouchEvent(MotionEvent ev);
}
