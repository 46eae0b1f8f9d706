/*
 * Static logging front end over android.util.Log with the fixed tag "merc", gated by the log level
 * in JioAds.Config. Info and error lines print unless the level is NONE, and debug lines print
 * only at DEBUG. All three public static fields point to one shared LogWriter, and the static
 * debug and error methods delegate to it. The one-argument methods turn a null message into an
 * empty string before logging.
 */
package app.timer;

import android.util.Log;

import com.galsavik.jioads.adinterfaces.JioAds;
import com.galsavik.jioads.util.Utility;

public final class Logger {
    public static final LogWriter writer;
    /** The same writer under the names other callers use. */
    public static final LogWriter logWriter;
    public static final LogWriter Companion;

    static {
        writer = new LogWriter();
        logWriter = writer;
        Companion = writer;
    }

    public static void debug(String msg) {
        writer.debug(msg);
    }

    public static void error(String msg) {
        writer.error(msg);
    }

    public static final class LogWriter {
        public final void i(String message) {
            if (JioAds.Config.getInstance().getLogLevel() != JioAds.LogLevel.NONE) {
                if (message == null) {
                    message = "";
                }
                Log.i("merc", message);
            }
        }

        public final void error(String message, Throwable exception) {
            if (JioAds.Config.getInstance().getLogLevel() != JioAds.LogLevel.NONE) {
                Log.e("merc", message, exception);
            }
        }

        public final void error(String msg) {
            if (JioAds.Config.getInstance().getLogLevel() != JioAds.LogLevel.NONE) {
                if (msg == null) {
                    msg = "";
                }
                Log.e("merc", msg);
            }
        }

        public final void debug(String msg) {
            if (JioAds.Config.getInstance().getLogLevel() == JioAds.LogLevel.DEBUG) {
                if (msg == null) {
                    msg = "";
                }
                Log.d("merc", msg);
            }
        }

        /**
         * Splits text into 4000-character pieces, each logged through debug, so nothing appears
         * unless the level is DEBUG. For example, 9500 characters give two full chunks (0 to 4000
         * and 4000 to 8000) and then a remainder of 1500 covering 8000 to 9500. A null string logs
         * one empty debug line.
         */
        public final void printLong(String str) {
            try {
                if (str != null) {
                    int maxLogSize = 4000;
                    int chunkCount = str.length() / maxLogSize;
                    int remainder = str.length() % maxLogSize;

                    for (int i = 0; i < chunkCount; i++) {
                        int start = i * maxLogSize;
                        int end = (i + 1) * maxLogSize;
                        String chunk = str.substring(start, end);
                        debug(chunk);
                    }
                    if (remainder > 0) {
                        String lastChunk = str.substring(maxLogSize * chunkCount, str.length());
                        debug(lastChunk);
                    }
                } else {
                    debug("");
                }
            } catch (Exception e) {
                // A failure while slicing or logging is reported at error level rather than thrown
                // to the caller.
                error("Error while printing long Response: " + Utility.printStacktrace(e));
            }

        }

        private LogWriter() {
        }
    }
}
