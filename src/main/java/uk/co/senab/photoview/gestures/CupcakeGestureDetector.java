package uk.co.senab.photoview.gestures;

import android.content.Context;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

import uk.co.senab.photoview.log.LogManager;

/**
 * Turns a single pointer's touch stream into drag callbacks and one fling callback on release. The
 * listener must be set before events arrive, or the first drag throws a NullPointerException.
 */
public class CupcakeGestureDetector implements GestureDetector {

    protected OnGestureListener mListener;
    // Last touch position
    float mLastTouchX;
    float mLastTouchY;
    // Minimum fling velocity
    final float mMinimumVelocity;
    // Touch slop
    final float mTouchSlop;
    private VelocityTracker mVelocityTracker;
    // Whether a drag is in progress
    private boolean mIsDragging;

    public CupcakeGestureDetector(Context context) {
        ViewConfiguration configuration =
                ViewConfiguration.get(context);
        mMinimumVelocity = configuration
                .getScaledMinimumFlingVelocity();
        mTouchSlop = configuration.getScaledTouchSlop();
    }

    /**
     * Every position this class reads goes through getActiveX and getActiveY, so an
     * override changes all of them at once.
     */
    float getActiveX(MotionEvent e) {
        return e.getX();
    }

    @Override
    public void setOnGestureListener(OnGestureListener listener) {
        this.mListener = listener;
    }

    @Override
    public boolean isScaling() {
        return false;
    }

    float getActiveY(MotionEvent e) {
        return e.getY();
    }

    @Override
    public boolean isDragging() {
        return mIsDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The action is not masked, so secondary-pointer actions match no case and are ignored.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                mVelocityTracker = VelocityTracker.obtain();
                if (null != mVelocityTracker) {
                    mVelocityTracker.addMovement(ev);
                } else {
                    // Without a tracker, drags are still reported but no fling can be.
                    LogManager.getLogger().i("CupcakeGestureDetector", "Velocity tracker is null");
                }

                mLastTouchX = getActiveX(ev);
                mLastTouchY = getActiveY(ev);
                mIsDragging = false;
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                final float x = getActiveX(ev);
                final float y = getActiveY(ev);
                final float dx = x - mLastTouchX;
                final float dy = y - mLastTouchY;

                // Once the slop is crossed, mIsDragging stays true until the next ACTION_DOWN. For
                // example, with a slop of 8 a move of (6, 8) is 10 away and starts the drag with
                // delta (6, 8).
                if (!mIsDragging) {
                    // Use Pythagoras to see if drag length reaches the
                    // touch slop
                    mIsDragging = Math.sqrt((dx * dx) + (dy * dy)) >= mTouchSlop;
                }

                if (mIsDragging) {
                    mListener.onDrag(dx, dy);

                    // The last position only moves while dragging, so the slop is measured from
                    // the down point and later deltas are per-event.
                    mLastTouchX = x;
                    mLastTouchY = y;

                    if (null != mVelocityTracker) {
                        mVelocityTracker.addMovement(ev);
                    }
                }
                break;
            }

            case MotionEvent.ACTION_CANCEL: {
                // Recycle Velocity Tracker
                if (null != mVelocityTracker) {
                    mVelocityTracker.recycle();
                    mVelocityTracker = null;
                }
                break;
            }

            case MotionEvent.ACTION_UP: {
                if (mIsDragging) {
                    if (null != mVelocityTracker) {
                        mLastTouchX = getActiveX(ev);
                        mLastTouchY = getActiveY(ev);

                        // Compute velocity in pixels per second
                        mVelocityTracker.addMovement(ev);
                        mVelocityTracker.computeCurrentVelocity(1000);

                        final float vX = mVelocityTracker.getXVelocity();
                        final float vY = mVelocityTracker.getYVelocity();

                        // If the velocity reaches the minimum fling velocity,
                        // notify the listener
                        if (Math.max(Math.abs(vX), Math.abs(vY)) >= mMinimumVelocity) {
                            // The velocity is negated and passed with the release position.
                            mListener.onFling(mLastTouchX, mLastTouchY, -vX, -vY);
                        }
                    }
                }

                // Recycle Velocity Tracker
                if (null != mVelocityTracker) {
                    mVelocityTracker.recycle();
                    mVelocityTracker = null;
                }
                break;
            }
        }

        // Always consumes the event, even actions it ignores.
        return true;
    }
}
