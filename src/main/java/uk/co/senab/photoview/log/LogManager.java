/*
 * One shared instance wraps android.util.Log: info lines go out through Log.i under the caller's
 * tag, and Log.i's result is returned.
 */
package uk.co.senab.photoview.log;

import android.util.Log;

/** The gesture detector's log: getLogger() gives the shared logger, i(tag, msg) logs at info. */
public final class LogManager {

    private static final LogManager LOGGER = new LogManager();

    public static LogManager getLogger() {
        return LOGGER;
    }

    public int i(String tag, String msg) {
        return Log.i(tag, msg);
    }
}
