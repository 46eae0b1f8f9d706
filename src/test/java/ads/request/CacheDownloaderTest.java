/*
 * Drives CacheDownloader against a hand-written HTTP server on loopback and against a local file.
 * It checks the per-key entries delivered to the callback, the files written under the files
 * directory, and the expiry records kept in CachePrefs. Each test goes through run, which starts
 * one downloader and pumps the main looper until one more answer arrives. The server returns
 * "DATA" plus the request path as the body, answers 404 for /gone, and turns a cc= query into a
 * Cache-Control header, so each URL picks its own caching rule. The hits list shows whether a
 * result came from the network or from the cache.
 */
package ads.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Looper;

import com.galsavik.jioads.adinterfaces.JioAds;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.timer.CachePrefs;

@RunWith(RobolectricTestRunner.class)
public class CacheDownloaderTest {
    /**
     * One day in milliseconds, the lifetime these tests expect when no max-age applies.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Holds every callback answer in arrival order, and run reads the newest one.
     */
    private final List<Map<String, CacheDownloader.CacheEntry>> results = new ArrayList<>();
    /**
     * It is synchronized because the server thread adds to it while the test thread reads it.
     */
    private final List<String> hits = Collections.synchronizedList(new ArrayList<>());
    private ServerSocket server;

    /** A bare HTTP server: com.sun's would send the header as "Cache-control". The query's cc= is sent as Cache-Control. */
    @Before
    public void setUp() throws Exception {
        // Port 0 takes any free port, and the backlog of 50 lets several downloads wait while this
        // loop serves one connection at a time.
        server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        // The loop ends after tearDown closes the socket: accept throws, the catch swallows the
        // exception, and isClosed then ends the while.
        new Thread(() -> {
            while (!server.isClosed()) {
                try (Socket s = server.accept()) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
                    // In a request line such as "GET /a.png?cc=x HTTP/1.1", the second
                    // space-separated token is the target, which keeps its path and query.
                    URI uri = URI.create(in.readLine().split(" ")[1]);
                    // Reads past the headers up to the blank line that ends them, and never reads
                    // a request body.
                    while (!in.readLine().isEmpty()) { }
                    hits.add(uri.getPath());
                    byte[] body = ("DATA" + uri.getPath()).getBytes(StandardCharsets.UTF_8);
                    // Because the socket is closed after each reply, Content-Length and
                    // Connection: close mark where the body ends. Example: for
                    // "/v.mp4?cc=max-age=600" the query is "cc=max-age=600", substring(3) drops
                    // "cc=", and the header sent is "Cache-Control: max-age=600".
                    String head = (uri.getPath().equals("/gone") ? "HTTP/1.1 404 Not Found" : "HTTP/1.1 200 OK")
                            + "\r\nContent-Length: " + body.length + "\r\nConnection: close\r\n"
                            + (uri.getQuery() == null ? "" : "Cache-Control: " + uri.getQuery().substring(3) + "\r\n") + "\r\n";
                    s.getOutputStream().write(head.getBytes(StandardCharsets.UTF_8));
                    s.getOutputStream().write(body);
                } catch (Exception ignored) {
                }
            }
        }).start();
    }

    @After
    public void tearDown() throws Exception {
        server.close();
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getLocalPort() + path;
    }

    private Map<String, CacheDownloader.CacheEntry> run(Map<String, String> urls, boolean ignoreCache, JioAds.MediaType type) throws Exception {
        int before = results.size();
        new CacheDownloader(app, urls, "ad7", "media", ignoreCache, type, responses -> {
            // The assertion runs inside the callback, so an answer delivered off the main looper
            // fails the test.
            assertSame(Looper.getMainLooper(), Looper.myLooper());
            results.add(responses);
        }, true, null).start();
        // Robolectric runs the posted callback only when the main looper is idled, so await both
        // pumps the looper and waits for the background download.
        LocalServer.await(() -> results.size() > before);
        return results.get(results.size() - 1);
    }

    /**
     * Network and cache reads return the bytes as data, while stored video and audio return a
     * String path, which this cast would reject.
     */
    private String text(Object bytes) {
        return new String((byte[]) bytes, StandardCharsets.UTF_8);
    }

    @Test
    public void startReadsEachUrlByKey() throws Exception {
        File local = new File(app.getFilesDir(), "local.txt");
        Files.write(local.toPath(), "LOCAL".getBytes(StandardCharsets.UTF_8));
        Map<String, String> urls = new LinkedHashMap<>();
        urls.put("ok", url("/a.png"));
        urls.put("missing", url("/gone"));
        urls.put("file", "file://" + local.getAbsolutePath());
        Map<String, CacheDownloader.CacheEntry> r = run(urls, false, JioAds.MediaType.IMAGE);
        assertEquals("DATA/a.png", text(r.get("ok").getData()));
        assertNull(r.get("missing").getData());
        assertEquals("LOCAL", text(r.get("file").getData()));
        // Nothing is recorded in image_cache_pref when ignoreCache is false.
        assertTrue(CachePrefs.getPreferences(app, "image_cache_pref").getAll().isEmpty());
    }

    /** The cached file's path recorded under the URL without its query; its lifetime (expiry minus save time) must be within 2 s of lifetime. */
    private String recorded(String pref, String url, long lifetime) {
        // Each record is "expiry|path" keyed by the URL without its query, and the stored file's
        // name holds its save time before "__". Example: a file named "1000__x" with expiry 601000
        // gives a lifetime of 600000, which matches max-age=600.
        String[] r = CachePrefs.getPreferences(app, pref).getString(url.split("\\?")[0], "").split("\\|");
        long actual = Long.parseLong(r[0]) - Long.parseLong(new File(r[1]).getName().split("__")[0]);
        // The check accepts an expiry up to 2 s later than the save time plus the lifetime, but
        // never earlier.
        assertTrue(lifetime + " vs " + actual, actual >= lifetime && actual < lifetime + 2000);
        return r[1];
    }

    /**
     * With ignoreCache true, video data is "path#ad7". The path points into files/media, holds the
     * body, and is recorded with a 600 s lifetime. A later run with ignoreCache false must read
     * that file back.
     */
    @Test
    public void ignoreCacheStoresFileWithExpiryThenReadsStoredPath() throws Exception {
        String url = url("/v.mp4?cc=max-age=600");
        String[] value = ((String) run(Collections.singletonMap("v", url), true, JioAds.MediaType.VIDEO).get("v").getData()).split("#");
        assertEquals("ad7", value[1]);
        assertEquals(value[0], recorded("video_cache_pref", url, 600_000L));
        assertEquals(new File(app.getFilesDir(), "media"), new File(value[0]).getParentFile());
        assertEquals("DATA/v.mp4", new String(Files.readAllBytes(new File(value[0]).toPath()), StandardCharsets.UTF_8));

        // After the server is closed, any network read would fail, so the matching body and the
        // single hit show that the second run read the cached file.
        server.close();
        assertEquals("DATA/v.mp4", text(run(Collections.singletonMap("v", url), false, JioAds.MediaType.VIDEO).get("v").getData()));
        assertEquals(1, hits.size());
    }

    /**
     * Expected expiry rules: max-age=600 gives 600 s even with ",public", and no header gives one
     * day. A no-store URL yields null data and no record, and the next URL in the same run still
     * downloads and is recorded.
     */
    @Test
    public void cacheControlDecidesExpiryAndNoStoreStoresNothing() throws Exception {
        String listed = url("/list.png?cc=max-age=600,public");
        assertEquals("DATA/list.png", text(run(Collections.singletonMap("k", listed), true, JioAds.MediaType.IMAGE).get("k").getData()));
        recorded("image_cache_pref", listed, 600_000L);
        String plain = url("/plain.png");
        assertEquals("DATA/plain.png", text(run(Collections.singletonMap("k", plain), true, JioAds.MediaType.IMAGE).get("k").getData()));
        recorded("image_cache_pref", plain, DAY);
        // 172800 s is two days, yet the lifetime checked below is DAY.
        String audio = url("/long.mp3?cc=max-age=172800");
        Object data = run(Collections.singletonMap("k", audio), true, JioAds.MediaType.AUDIO).get("k").getData();
        // Audio is recorded in the image preferences and, like video, returns the stored path
        // followed by "#ad7" instead of bytes.
        assertEquals(data, recorded("image_cache_pref", audio, DAY) + "#ad7");

        Map<String, String> urls = new LinkedHashMap<>();
        urls.put("n", url("/n.png?cc=no-store"));
        urls.put("k", url("/after.png"));
        Map<String, CacheDownloader.CacheEntry> r = run(urls, true, JioAds.MediaType.IMAGE);
        assertNull(r.get("n").getData());
        assertEquals("DATA/after.png", text(r.get("k").getData()));
        // Four records: list.png, plain.png, long.mp3 and after.png, and the no-store URL added
        // none.
        assertEquals(4, CachePrefs.getPreferences(app, "image_cache_pref").getAll().size());
    }

    /** Each failed URL carries its own error in the one answer; nothing is cached for it and no worker thread stays. */
    @Test
    public void failuresAreReportedPerUrlInOneAnswer() throws Exception {
        // Binding a socket and closing it at once leaves a port with no listener, so the
        // connection to it is refused.
        ServerSocket closed = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        closed.close();
        Map<String, String> urls = new LinkedHashMap<>();
        urls.put("refused", "http://127.0.0.1:" + closed.getLocalPort() + "/r.png");
        urls.put("gone", url("/gone"));
        urls.put("ok", url("/ok.png"));
        // A snapshot of the live threads before the run, used later to spot threads the run
        // started.
        Set<Thread> threads = Thread.getAllStackTraces().keySet();
        Map<String, CacheDownloader.CacheEntry> r = run(urls, true, JioAds.MediaType.IMAGE);
        // Gives late work time to post, so the check that there is one answer also covers a second
        // callback arriving late.
        LocalServer.settle();
        assertEquals(1, results.size());
        assertNotNull(r.get("refused").getError());
        assertNotNull(r.get("gone").getError());
        assertNull(r.get("gone").getData());
        assertNull(r.get("ok").getError());
        assertEquals("DATA/ok.png", text(r.get("ok").getData()));
        // Only ok.png leaves a record and a file in media; the failed URLs leave neither.
        assertEquals(1, CachePrefs.getPreferences(app, "image_cache_pref").getAll().size());
        assertEquals(1, new File(app.getFilesDir(), "media").list().length);
        // Executors' default thread factory names threads "pool-N-thread-M". Waiting until no such
        // thread from this run remains shows that none outlives the answer.
        LocalServer.await(() -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(t -> !threads.contains(t) && t.getName().startsWith("pool-")));
    }
}
