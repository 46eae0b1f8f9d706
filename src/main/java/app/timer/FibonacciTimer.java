package app.timer;

import android.os.CountDownTimer;

public final class FibonacciTimer {
    private double initMarker = -1.0D;
    private double current;
    private double prevFib = 1.0D;
    private final double initial = 1.0D;
    private final double maxMinutes = 1440.0D;
    private double currFib = 1.0D;

    private FinishListener finishListener;

    private CountDownTimer timer;
    private long durationMillis;
    private long elapsedMillis = 1000L;

    private boolean running;

    /**
     * CountDownTimer.cancel does not call onFinish, so the listener is not notified and running
     * keeps its value.
     */
    public final void cancelTimer() {
        if(timer != null){
            if (timer != null) {
                timer.cancel();
            }
        }
    }

    /**
     * Starts a countdown whose length in minutes follows the Fibonacci sequence
     * and stops growing once it reaches maxMinutes.
     */
    public final void start(String packageName,FinishListener onFiboFinish) {
        finishListener = onFiboFinish;
        running = true;

        double minutes;
        // Successive calls give 1, 1, 2, 3, 5, 8 and so on in minutes. After 987 the sum 1597 is
        // capped at maxMinutes, and from then on current stays at 1440.
        if (initMarker == -1.0D) {
            minutes = initial;
            initMarker = 0.0D;
        } else {
            if (current == 0.0D) {
                current = initial;
            } else if (current < maxMinutes) {
                current = Math.min(prevFib + currFib, maxMinutes);
                prevFib = currFib;
                currFib = current;
            } else if (current == maxMinutes) {
                current = maxMinutes;
            }
            minutes = current;
        }

        // Minutes to milliseconds, for example 3 * 60 * 1000 = 180000.
        durationMillis = (long) (minutes * 60 * 1000);

        // The old timer must stop first. Otherwise its later onFinish would clear the new timer
        // field and fire its own listener.
        if (timer != null) {
            if (timer != null) {
                timer.cancel();
            }
            timer = null;
        }

        if (durationMillis > 0L) {
            FinishListener finishListener=onFiboFinish;
            timer = new CountDownTimer(durationMillis, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    elapsedMillis += 1000;
                }

                @Override
                public void onFinish() {
                    elapsedMillis += 1000;
                    // Clearing the field stops cancelTimer and the next start from acting on a
                    // finished timer.
                    timer = null;
                    running = false;
                    if (finishListener != null) {
                        finishListener.onFinished();
                    }
                }
            }.start();
        }
    }

    public interface FinishListener {
        void onFinished();
    }


    public final boolean isRunning() {
        return this.running;
    }

}
