package uk.co.senab.photoview.b;

import android.util.Log;

/** The gesture detector's log: a() gives the shared logger, b(tag, msg) writes at info level. */
public final class a_2 {

    private static final a_2 LOGGER = new a_2();

    public static a_2 a() {
        return LOGGER;
    }

    public int b(String tag, String msg) {
        return Log.i(tag, msg);
    }
}
