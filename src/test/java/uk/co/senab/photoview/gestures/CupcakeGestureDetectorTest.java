/*
 * Feeds hand-made MotionEvents to a CupcakeGestureDetector and records, as strings, what its
 * OnGestureListener hears. The tests pin down touch slop, drag deltas and fling velocity. A move
 * is reported only once the finger is past the slop from the down point. The first drag carries
 * the whole offset from that point, and later drags carry the step from the previous move. A
 * release fires a fling at the release point after a fast drag, and nothing after a slow one.
 */
package uk.co.senab.photoview.gestures;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CupcakeGestureDetectorTest {
    /**
     * A fresh list for each test, because JUnit builds a new instance for each test method.
     */
    private final List<String> heard = new ArrayList<>();
    private final GestureDetector detector = new CupcakeGestureDetector(RuntimeEnvironment.getApplication());

    {
        detector.setOnGestureListener(new OnGestureListener() {
            @Override public void onDrag(float dx, float dy) { heard.add("drag " + dx + "," + dy); }
            @Override public void onFling(float x, float y, float vx, float vy) { heard.add("fling " + x + "," + y + " " + vx + "," + vy); }
        });
    }

    private void feed(int action, long t, float x, float y) {
        // Every event shares down time 0, so t alone spaces the events in time. recycle hands the
        // event back to the pool after the detector has seen it.
        MotionEvent ev = MotionEvent.obtain(0, t, action, x, y, 0);
        assertTrue(detector.onTouchEvent(ev));
        ev.recycle();
    }

    @Test
    public void dragPastSlopThenFastReleaseFlings() {
        feed(MotionEvent.ACTION_DOWN, 0, 0, 0);
        feed(MotionEvent.ACTION_MOVE, 10, 6, 8);     // 10 px: inside the 16 px slop of this config
        assertEquals(0, heard.size());
        // Past the slop, the first drag reports the full 12,16 from the down point, not the 6,8
        // step from the previous move.
        feed(MotionEvent.ACTION_MOVE, 20, 12, 16);   // 20 px from the down point
        feed(MotionEvent.ACTION_MOVE, 30, 62, 16);
        assertTrue(detector.isDragging());
        // The release at x 112 adds no drag, only the fling, and the fling's position is this
        // release point.
        feed(MotionEvent.ACTION_UP, 40, 112, 16);
        assertEquals("drag 12.0,16.0", heard.get(0));
        assertEquals("drag 50.0,0.0", heard.get(1));
        assertEquals(3, heard.size());
        String fling = heard.get(2);
        assertTrue(fling, fling.startsWith("fling 112.0,16.0 -"));
        // Takes the text between the last space and the last comma, which is the vx field.
        float vx = Float.parseFloat(fling.substring(fling.lastIndexOf(' ') + 1, fling.lastIndexOf(',')));
        assertTrue(fling, vx < -1000);  // about 5000 px/s to the right, negated
    }

    @Test
    public void tapAndSlowReleaseReportNoFling() {
        feed(MotionEvent.ACTION_DOWN, 0, 50, 50);
        // A tap that never moves gives neither a drag nor a fling.
        feed(MotionEvent.ACTION_UP, 80, 50, 50);
        assertEquals(0, heard.size());
        feed(MotionEvent.ACTION_DOWN, 1000, 0, 0);
        feed(MotionEvent.ACTION_MOVE, 2000, 10, 0);
        // At 20 px the slop is passed, giving drag 20,0. The next move then adds 10,0.
        feed(MotionEvent.ACTION_MOVE, 3000, 20, 0);
        feed(MotionEvent.ACTION_MOVE, 4000, 30, 0);
        // Ten px per second is too slow to fling, so the release reports nothing.
        feed(MotionEvent.ACTION_UP, 5000, 30, 0);
        assertEquals("[drag 20.0,0.0, drag 10.0,0.0]", heard.toString());
    }
}
