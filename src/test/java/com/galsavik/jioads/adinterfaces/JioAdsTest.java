/*
 * Checks that the JioAds log level decides which `Logger.writer` lines reach the Android log under
 * tag "merc". `setUp` sets the level to NONE, releases the shared instance and clears
 * Robolectric's captured log, so every test starts from the same state. `printedAt` then sets one
 * level, writes one debug, one info and one error line, and reads back only the captured lines of
 * that tag. Each level is expected to let through its own priority and every higher one.
 */
package com.galsavik.jioads.adinterfaces;

import static org.junit.Assert.assertEquals;

import android.util.Log;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import app.timer.Logger;

@RunWith(RobolectricTestRunner.class)
public class JioAdsTest {
    @Before
    public void setUp() {
        JioAds.getInstance().setLogLevel(JioAds.LogLevel.NONE);
        // JioAds is reached through getInstance, so its state outlives a single test; resetting it
        // here keeps one test's level out of the next.
        JioAds.getInstance().release();
        ShadowLog.clear();
    }

    private List<String> printedAt(JioAds.LogLevel level) {
        // Clearing before each level keeps lines printed under an earlier level out of this
        // level's list.
        ShadowLog.clear();
        JioAds.Companion.getInstance().setLogLevel(level);
        Logger.writer.debug("d");
        Logger.writer.i("i");
        Logger.writer.error("e");
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("merc")) {
            // Each entry is the Android priority number followed by the message, for example INFO
            // (4) with "i" gives "4i".
            lines.add(item.type + item.msg);
        }
        return lines;
    }

    /** MainActivity's DEBUG level: MainActivityTest.launchSetsUpAppAndDestroyReleases. */
    @Test
    public void logLevelDecidesWhatMercPrints() {
        // NONE prints nothing, INFO drops only the debug line, and DEBUG keeps all three in
        // writing order.
        assertEquals("[]", printedAt(JioAds.LogLevel.NONE).toString());
        assertEquals("[" + Log.INFO + "i, " + Log.ERROR + "e]", printedAt(JioAds.LogLevel.INFO).toString());
        assertEquals("[" + Log.DEBUG + "d, " + Log.INFO + "i, " + Log.ERROR + "e]", printedAt(JioAds.LogLevel.DEBUG).toString());
    }
}
