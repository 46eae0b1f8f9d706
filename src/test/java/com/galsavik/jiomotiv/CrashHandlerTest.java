/*
 * Checks the default uncaught-exception handler that launching MainActivity installs. A crash must
 * end up as one text file in the app's external "version" folder. That file starts with the OS
 * version, manufacturer and model, then holds the crash trace followed by each cause's trace, and
 * the crash must then pass to whatever handler was the default before launch. Each test first sets
 * its own recording handler so the chained call can be observed.
 */
package com.galsavik.jiomotiv;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.core.content.ContextCompat;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/** The handler MainActivity installs writes the crash log and hands on. */
@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {
    /**
     * Read when JUnit builds the test instance, which happens before any test body replaces the
     * default handler, so restoring it keeps later tests free of MainActivity's handler.
     */
    private final Thread.UncaughtExceptionHandler previousHandler = Thread.getDefaultUncaughtExceptionHandler();

    @After
    public void restoreHandler() {
        Thread.setDefaultUncaughtExceptionHandler(previousHandler);
    }

    @Test
    public void uncaughtExceptionWritesLogThenCallsPreviousHandler() throws IOException {
        // Slots for the thread and throwable the chained handler receives; the lambda can write
        // into an array but could not reassign a local.
        Object[] handedOn = new Object[2];
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> { handedOn[0] = t; handedOn[1] = e; });
        ShadowBuild.setManufacturer("Acme");
        ShadowBuild.setModel("X1");
        Robolectric.buildActivity(MainActivity.class).setup();
        // Drains work that setup posted to the main looper, so the handler is in place before it
        // is fetched below.
        shadowOf(Looper.getMainLooper()).idle();
        IOException cause = new IOException("disk full");
        IllegalStateException crash = new IllegalStateException("boom", cause);

        // Calls the installed handler directly instead of throwing, so the test thread keeps
        // running to inspect the file.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);

        File[] logs = new File(ContextCompat.getExternalFilesDirs(RuntimeEnvironment.getApplication(), null)[0], "version").listFiles();
        assertEquals(1, logs.length);
        // Expected name: a two-digit day, a three-letter month, a four-digit year, then hh:mm:ss
        // and a word suffix, ending in ".txt".
        assertTrue(logs[0].getName().matches("crash_\\d\\d-\\w{3}-\\d{4}_\\d\\d:\\d\\d:\\d\\d_\\w+\\.txt"));
        String log = new String(Files.readAllBytes(logs[0].toPath()), "UTF-8");
        assertTrue(log.startsWith("Android_version- " + android.os.Build.VERSION.RELEASE + "   Device- Acme   Model- X1\n"));
        int causeAt = log.indexOf("--------- Cause");
        // Order rules: the crash text comes before its first frame, indented four spaces, and that
        // frame comes before the "--------- Cause" separator; the cause's text is searched only
        // after the separator.
        assertTrue(log.indexOf(crash.toString()) < log.indexOf("    " + crash.getStackTrace()[0]));
        assertTrue(log.indexOf("    " + crash.getStackTrace()[0]) < causeAt);
        assertTrue(log.indexOf(cause.toString(), causeAt) < log.lastIndexOf("    " + cause.getStackTrace()[0]));
        assertArrayEquals(new Object[] {Thread.currentThread(), crash}, handedOn);
    }

    @Test
    public void recreatedActivityLogsCrashOnce() throws IOException {
        int[] handedOn = {0};
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> handedOn[0]++);
        // recreate() runs onCreate again on a new instance; a second handler stacked on the first
        // would write the trace twice and call the previous handler twice.
        Robolectric.buildActivity(MainActivity.class).setup().recreate();
        shadowOf(Looper.getMainLooper()).idle();
        IllegalStateException crash = new IllegalStateException("boom");

        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);

        File[] logs = new File(ContextCompat.getExternalFilesDirs(RuntimeEnvironment.getApplication(), null)[0], "version").listFiles();
        String log = "";
        // All files are concatenated so that a duplicate written to a second file is still caught.
        for (File f : logs) log += new String(Files.readAllBytes(f.toPath()), "UTF-8");
        assertTrue(log.contains(crash.toString()));
        // Equal first and last positions mean the crash text appears exactly once.
        assertEquals(log.indexOf(crash.toString()), log.lastIndexOf(crash.toString()));
        assertEquals(1, handedOn[0]);
    }
}
