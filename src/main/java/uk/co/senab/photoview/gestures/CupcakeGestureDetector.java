package uk.co.senab.photoview.a;

import android.content.Context;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

import uk.co.senab.photoview.b.a_2;

/**
 * Turns a single pointer's touch stream into drag callbacks and one fling callback on release. The
 * listener in a must be set before events arrive, or the first drag throws a NullPointerException.
 */
public class CupcakeGestureDetector implements d_2 {

    protected e_2 a;
    // Last touch position
    float b;
    float c;
    // Minimum fling velocity
    final float e;
    // Touch slop
    final float d;
    private VelocityTracker f;
    // Whether a drag is in progress
    private boolean g;

    public CupcakeGestureDetector(Context context) {
        ViewConfiguration configuration =
                ViewConfiguration.get(context);
        e = configuration
                .getScaledMinimumFlingVelocity();
        d = configuration.getScaledTouchSlop();
    }

    /**
     * Every position this class reads goes through a(MotionEvent) and b(MotionEvent), so an
     * override changes all of them at once.
     */
    float a(MotionEvent e) {
        return e.getX();
    }

    @Override
    public void a(e_2 listener) {
        this.a = listener;
    }

    @Override
    public boolean a() {
        return false;
    }

    float b(MotionEvent e) {
        return e.getY();
    }

    @Override
    public boolean b() {
        return g;
    }

    @Override
    public boolean c(MotionEvent ev) {
        // The action is not masked, so secondary-pointer actions match no case and are ignored.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                f = VelocityTracker.obtain();
                if (null != f) {
                    f.addMovement(ev);
                } else {
                    // Without a tracker, drags are still reported but no fling can be.
                    a_2.a().b("CupcakeGestureDetector", "Velocity tracker is null");
                }

                b = a(ev);
                c = b(ev);
                g = false;
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                final float x = a(ev);
                final float y = b(ev);
                final float dx = x - b;
                final float dy = y - c;

                // Once the slop is crossed, g stays true until the next ACTION_DOWN. For example,
                // with a slop of 8 a move of (6, 8) is 10 away and starts the drag with delta (6,
                // 8).
                if (!g) {
                    // Use Pythagoras to see if drag length reaches the
                    // touch slop
                    g = Math.sqrt((dx * dx) + (dy * dy)) >= d;
                }

                if (g) {
                    a.a(dx, dy);

                    // The last position only moves while dragging, so the slop is measured from
                    // the down point and later deltas are per-event.
                    b = x;
                    c = y;

                    if (null != f) {
                        f.addMovement(ev);
                    }
                }
                break;
            }

            case MotionEvent.ACTION_CANCEL: {
                // Recycle Velocity Tracker
                if (null != f) {
                    f.recycle();
                    f = null;
                }
                break;
            }

            case MotionEvent.ACTION_UP: {
                if (g) {
                    if (null != f) {
                        b = a(ev);
                        c = b(ev);

                        // Compute velocity in pixels per second
                        f.addMovement(ev);
                        f.computeCurrentVelocity(1000);

                        final float vX = f.getXVelocity();
                        final float vY = f.getYVelocity();

                        // If the velocity reaches the minimum fling velocity,
                        // notify the listener
                        if (Math.max(Math.abs(vX), Math.abs(vY)) >= e) {
                            // The velocity is negated and passed with the release position.
                            a.a(b, c, -vX, -vY);
                        }
                    }
                }

                // Recycle Velocity Tracker
                if (null != f) {
                    f.recycle();
                    f = null;
                }
                break;
            }
        }

        // Always consumes the event, even actions it ignores.
        return true;
    }
}
