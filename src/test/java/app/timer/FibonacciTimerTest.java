/*
 * Drives FibonacciTimer on Robolectric's paused main looper. Each start runs for the next
 * Fibonacci number of minutes and calls its listener once at the end. Runs stop growing at 1440
 * minutes, and cancelTimer stops a run without calling the listener. Starting again while a run is
 * active replaces that run.
 */
package app.timer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FibonacciTimerTest {
    private final FibonacciTimer timer = new FibonacciTimer();
    private int finished;

    private void start() {
        timer.start("com.example", () -> finished++);
    }

    /** Starts the next run and checks that its listener hears the end after exactly that many minutes. */
    private void runsFor(long minutes) {
        int before = finished;
        start();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(minutes).minusSeconds(1));
        assertEquals("still running before " + minutes + " min", before, finished);
        assertTrue(timer.isRunning());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("finished after " + minutes + " min", before + 1, finished);
        assertFalse(timer.isRunning());
    }

    @Test
    public void runsLastFibonacciMinutesUpTo1440() {
        for (long m : new long[] {1, 1, 2, 3, 5, 8}) {
            runsFor(m);
        }
        for (int i = 0; i < 10; i++) {   // 13 .. 987: each start replaces the previous run
            start();
        }
        // The ten replaced runs never finished, so only the first six runs have called the
        // listener.
        assertEquals(6, finished);
        // The next Fibonacci step after 987 would be 1597, which is over 1440, so the run lasts
        // 1440 minutes and stays there.
        runsFor(1440);
        runsFor(1440);
    }

    @Test
    public void cancelTimerStopsWithoutListener() {
        start();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        // Cancelled 30 seconds into a one-minute run; idling five more minutes shows the listener
        // never fires.
        timer.cancelTimer();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        assertEquals(0, finished);
    }
}
