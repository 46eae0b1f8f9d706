package uk.co.senab.photoview.a;

import android.view.MotionEvent;

/** A gesture detector fed with touch events that reports to its listener. */
public interface d_2 {

    /** Sets the listener that hears drags and flings. */
    void a(e_2 listener);

    /** Whether a scale gesture is in progress. */
    boolean a();

    /** Whether a drag is in progress. */
    boolean b();

    /** Handles one touch event; true when consumed. */
    boolean c(MotionEvent ev);
}
