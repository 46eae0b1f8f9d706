/*
 * Sends GET and POST requests through HttpRequestSender to a com.sun HttpServer on loopback, and
 * checks both what the server receives and what ResultCallback gets back. setUp resets
 * VolleyRequestManager and adds a queue listener that records each queued request's timeout, so
 * the tests can check how the timeout argument becomes milliseconds. The server's handler logs the
 * method, URI, X-Test header and body into seen, adds an X-Answer header, and answers 404 for
 * /missing. A success comes back through onResponse as body and headers, and a failure comes back
 * through onResult as a status and a payload.
 */
package ads.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.volley.RequestQueue;
import com.galsavik.jioads.callbacks.ResultCallback;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class HttpRequestSenderTest {
    private HttpServer server;
    private final List<String> seen = Collections.synchronizedList(new ArrayList<>());
    /**
     * Each element is either {status, result} from onResult or {body, headers} from onResponse, so
     * index 0 shows which path answered.
     */
    private final List<Object[]> results = new ArrayList<>();
    private final List<Integer> timeouts = new ArrayList<>();

    private final ResultCallback callback = new ResultCallback() {
        @Override public void onResult(int status, Object result) { results.add(new Object[]{status, result}); }
        @Override public void onResponse(String body, Map<String, String> headers) { results.add(new Object[]{body, headers}); }
    };

    @Before
    public void setUp() throws Exception {
        // Resets the shared manager before getOrCreate, so the listener is attached to the queue
        // this test's requests go through.
        VolleyRequestManager.setInstance(null);
        VolleyRequestManager.factory.getOrCreate(RuntimeEnvironment.getApplication()).getRequestQueue()
                .addRequestEventListener((request, event) -> { if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) timeouts.add(request.getTimeoutMs()); });
        server = LocalServer.http(0);
        server.createContext("/", ex -> {
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            seen.add(ex.getRequestMethod() + " " + ex.getRequestURI() + " h=" + ex.getRequestHeaders().getFirst("X-Test") + " b=" + body);
            ex.getResponseHeaders().add("X-Answer", "yes");
            LocalServer.reply(ex, ex.getRequestURI().getPath().equals("/missing") ? 404 : 200, "ok:" + body);
        });
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void getAndPostGoThroughVolleyWithHeadersAndBody() throws Exception {
        HttpRequestSender sender = new HttpRequestSender(RuntimeEnvironment.getApplication());
        assertTrue(VolleyRequestManager.factory.isVolleyAvailable());
        sender.send(0, LocalServer.url(server, "/get"), null, Collections.singletonMap("X-Test", "g"), 0, callback, false, false);
        LocalServer.await(() -> results.size() == 1);
        // A GET sends no body, so the handler replies "ok:" with nothing after it.
        assertEquals("ok:", results.get(0)[0]);
        assertEquals("yes", ((Map<?, ?>) results.get(0)[1]).get("X-Answer"));

        sender.send(1, LocalServer.url(server, "/post"), "a=1", Collections.singletonMap("X-Test", "p"), null, callback, true, true);
        LocalServer.await(() -> results.size() == 2);
        assertEquals("ok:a=1", results.get(1)[0]);
        assertEquals("[GET /get h=g b=, POST /post h=p b=a=1]", seen.toString());
        // Timeouts of 0 and null are both expected to become 20000 ms.
        assertEquals("requests queued by VolleyRequestManager, 20 s timeout", "[20000, 20000]", timeouts.toString());
    }

    @Test
    public void httpErrorAndMissingServerReportCodeAndError() throws Exception {
        HttpRequestSender sender = new HttpRequestSender(RuntimeEnvironment.getApplication());
        sender.send(0, LocalServer.url(server, "/missing"), null, null, 5, callback, false, false);
        LocalServer.await(() -> results.size() == 1);
        // A 404 comes back through onResult with its status and the raw response bytes, not
        // through onResponse.
        assertEquals(404, results.get(0)[0]);
        assertEquals("ok:", new String((byte[]) results.get(0)[1], StandardCharsets.UTF_8));

        String closed = LocalServer.url(server, "/x");
        // With the server stopped, nothing listens on the URL, and the test expects status 0 when
        // no HTTP response arrives.
        server.stop(0);
        sender.send(0, closed, null, null, 5, callback, false, false);
        LocalServer.await(() -> results.size() == 2);
        assertEquals(0, results.get(1)[0]);
        // A timeout of 5 is expected to become 5000 ms for both requests.
        assertEquals("[5000, 5000]", timeouts.toString());

        // A fresh server on a new port checks that a request with a null callback is still sent;
        // the handler's "nocb" entry proves it arrived.
        server = LocalServer.http(0);
        server.createContext("/", ex -> { seen.add("nocb"); LocalServer.reply(ex, 200, "x"); });
        sender.send(0, LocalServer.url(server, "/n"), null, null, 0, null, false, false);
        LocalServer.await(() -> seen.contains("nocb"));
    }
}
