/*
 * Fires the impression and click trackers of a NativeAdTracker built from the application with
 * only tracker URLs. It then reads EventLogger's file in the files dir and expects one line per
 * event. Each line starts with "TS: " and ends with the event name and the ccb. The file is read
 * straight after the two calls with no wait.
 */
package app.timer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import app.nativead.NativeAdTracker;
import app.nativeads.model.NativeAdData;

@RunWith(RobolectricTestRunner.class)
public class EventLoggerTest {
    @Test
    public void impressionAndClickLinesAreAppendedToTheFilesDirLog() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        NativeAdData data = new NativeAdData(new JSONObject(
                "{\"imptrackers\":[\"http://127.0.0.1:9/i\"],\"clktrackers\":[\"http://127.0.0.1:9/c\"]}"));
        // Advid, uid, macro map and controller are null; firing trackers and logging still work.
        NativeAdTracker tracker = new NativeAdTracker(app, data, "spot1", "ccb1", null, null, null, null);
        tracker.fireImpressionUrls();
        tracker.fireClickTrackers();
        List<String> lines = Files.readAllLines(new File(app.getFilesDir(), EventLogger.FILE_NAME).toPath());
        // Exactly two lines, impression then click, in call order.
        assertEquals(2, lines.size());
        assertTrue(lines.get(0), lines.get(0).startsWith("TS: ") && lines.get(0).endsWith("| event: IMP_FIRED | ccb: ccb1"));
        assertTrue(lines.get(1), lines.get(1).endsWith("| event: CLK_FIRED | ccb: ccb1"));
    }
}
