/*
 * Tests TargetingJs against a local HTTPS server on port 443 that serves the script and counts
 * requests. fetchTargetingJs saves the script under jio_js in the files dir with a newline after
 * each line. It stores in master_config_pref a time one day ahead and skips fetches until then.
 * readTargetingAsync passes the saved text, or an empty string before any save, to a callback on
 * another thread. setUp nulls VolleyRequestManager's instance and clears the log before each test.
 */
package app.timer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.galsavik.jioads.adinterfaces.JioAds;
import com.sun.net.httpserver.HttpsServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import ads.request.LocalServer;
import ads.request.VolleyRequestManager;

@RunWith(RobolectricTestRunner.class)
public class TargetingJsTest {
    /**
     * One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;
    private final Application app = RuntimeEnvironment.getApplication();
    private final File saved = new File(app.getFilesDir(), "jio_js/TargetingValidator.js");
    private final AtomicInteger hits = new AtomicInteger();
    /**
     * The server thread reads the script while the test thread changes it, so the field is
     * volatile.
     */
    private volatile String script = "var cq = 1;";
    private HttpsServer server;

    @Before
    public void setUp() throws Exception {
        VolleyRequestManager.setInstance(null);
        // Debug logging lets the "Next js will be fetched after" message be logged and found in
        // ShadowLog.
        JioAds.getInstance().setLogLevel(JioAds.LogLevel.DEBUG);
        ShadowLog.clear();
        server = LocalServer.https(443);
        server.createContext("/mdt/TargetingValidator.js", ex -> {
            hits.incrementAndGet();
            LocalServer.reply(ex, 200, script);
        });
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /**
     * Blocks until the async callback delivers text, then returns it.
     */
    private String read() throws Exception {
        AtomicReference<String> text = new AtomicReference<>();
        TargetingJs.readTargetingAsync(app, text::set);
        LocalServer.await(() -> text.get() != null);
        return text.get();
    }

    private String savedText() throws Exception {
        return new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void fetchSavesScriptAtMostOncePerDayAndReadGivesIt() throws Exception {
        assertEquals("", read());
        // The times taken before and after the fetch bound the stored next-fetch time to between
        // before plus one day and after plus one day.
        long before = Instant.now().toEpochMilli();
        TargetingJs.INSTANCE.fetchTargetingJs(app, false);
        LocalServer.await(() -> saved.exists() && hits.get() == 1);
        long after = Instant.now().toEpochMilli();
        assertEquals("var cq = 1;\n", savedText());
        // -1 is the default, returned when no time was stored.
        long next = (Long) CachePrefs.INSTANCE.get(app, 3, "master_config_pref", "jsStoreTime", -1L);
        assertTrue(next >= before + DAY && next <= after + DAY);
        assertEquals("var cq = 1;\n", read());

        // The script changes within the day, so no request is made, the count stays at 1 and the
        // skip is only logged.
        script = "var cq = 22;";
        TargetingJs.INSTANCE.fetchTargetingJs(app, false);
        assertTrue(ShadowLog.getLogsForTag("merc").stream().anyMatch(l -> l.msg.startsWith("Next js will be fetched after")));
        assertEquals(1, hits.get());

        // A stored time of 0 is already past, so the next fetch is allowed.
        CachePrefs.INSTANCE.put(app, 3, "master_config_pref", "jsStoreTime", 0L);
        TargetingJs.INSTANCE.fetchTargetingJs(app, false);
        // The file already exists, so the wait checks its length until the new script with its
        // newline has been written.
        LocalServer.await(() -> saved.length() == "var cq = 22;\n".length());
        assertEquals("var cq = 22;\n", read());
    }

    /** A saved script of several lines comes back once, line by line, and its reading thread ends. */
    @Test
    public void readGivesTheSavedScriptOnceAndEndsItsThread() throws Exception {
        // The script has two lines and no final newline; reading gives it back once, with a
        // newline after each line.
        TargetingJs.INSTANCE.saveTargetingFile(app, "// saved\nvar cq = 1;");
        List<String> texts = Collections.synchronizedList(new ArrayList<>());
        AtomicReference<Thread> reader = new AtomicReference<>();
        TargetingJs.readTargetingAsync(app, s -> { reader.set(Thread.currentThread()); texts.add(s); });
        LocalServer.await(() -> !texts.isEmpty());
        // join waits up to 2000 ms, after which the reading thread must have ended.
        reader.get().join(2000);
        assertFalse(reader.get().isAlive());
        assertEquals(Collections.singletonList("// saved\nvar cq = 1;\n"), texts);
    }
}
