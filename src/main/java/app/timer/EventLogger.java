/*
 * Appends one line per call to a single file under getFilesDir(); lines build up across runs and
 * nothing here trims the file.
 */
package app.timer;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Appends ad event lines (impressions, clicks) to a log file in the app's files dir.
 */
public final class EventLogger {
    public static final String FILE_NAME = "jioads_events.log";

    private EventLogger() {
    }

    /**
     * Static and synchronized, so concurrent callers write whole lines in turn; null inputs are
     * dropped and write failures only logged.
     */
    public static synchronized void logEvent(Context context, String line) {
        if (context == null || line == null) {
            return;
        }
        try (FileWriter writer = new FileWriter(new File(context.getFilesDir(), FILE_NAME), true)) {
            writer.write(line + "\n");
        } catch (IOException e) {
            Logger.writer.error("Exception while writing event log: " + e);
        }
    }
}
