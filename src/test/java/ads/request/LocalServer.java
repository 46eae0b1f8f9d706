/*
 * Helpers for starting local HTTP or HTTPS servers, building their URLs, writing replies, and
 * waiting on Robolectric's paused main looper. Network work runs on real background threads, but
 * main-looper callbacks run only when a test idles the looper, so every wait mixes idling with
 * real sleeps. await runs the tasks already due without moving the looper clock, while awaitClock,
 * stepClock and settle also advance the clock, so that delayed posts and timers fire.
 */
package ads.request;

import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Collection;
import java.security.KeyStore;
import java.util.function.BooleanSupplier;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import static org.robolectric.Shadows.shadowOf;

/** Local servers for the tests: HTTP on 127.0.0.1, HTTPS with the test keystore (trusted by the JVM's default HTTPS). */
public final class LocalServer {
    private LocalServer() {
    }

    /** An HTTP server on 127.0.0.1:port (0: any free port). */
    public static HttpServer http(int port) throws Exception {
        // HttpServer.create() with no address returns an unbound server, which start then binds.
        return start(HttpServer.create(), port);
    }

    /** An HTTPS server on 127.0.0.1:port with the certificate of src/test/resources/test-https.p12, which HttpsURLConnection is made to trust. */
    public static HttpsServer https(int port) throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = LocalServer.class.getResourceAsStream("/test-https.p12")) {
            ks.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, "changeit".toCharArray());
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // The same keystore gives both key and trust material, so the server presents the
        // certificate that the client side is set to accept.
        tmf.init(ks);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
        // This sets the default for every later HttpsURLConnection in the JVM, not only those made
        // by the caller.
        HttpsURLConnection.setDefaultSSLSocketFactory(ssl.getSocketFactory());
        HttpsServer s = HttpsServer.create();
        s.setHttpsConfigurator(new HttpsConfigurator(ssl));
        return start(s, port);
    }

    /** Binds and starts; a fixed port still held by another test run is retried for a few seconds. */
    private static <S extends HttpServer> S start(S s, int port) throws Exception {
        for (int i = 0; ; i++) {
            try {
                // A backlog of 0 makes HttpServer use the system default queue length.
                s.bind(new InetSocketAddress("127.0.0.1", port), 0);
                s.start();
                return s;
            } catch (BindException e) {
                // 50 retries 100 ms apart last about 5 s before the BindException is thrown again.
                if (i == 50) throw e;
                Thread.sleep(100);
            }
        }
    }

    /** An HTTP server on a free port that records each request's URI into hits and answers 200 with no body. */
    public static HttpServer recorder(Collection<String> hits) throws Exception {
        HttpServer s = http(0);
        s.createContext("/", ex -> {
            hits.add(ex.getRequestURI().toString());
            reply(ex, 200, "");
        });
        return s;
    }

    public static String url(HttpServer s, String path) {
        return "http://127.0.0.1:" + s.getAddress().getPort() + path;
    }

    public static void reply(HttpExchange ex, int code, String body) throws java.io.IOException {
        byte[] b = body.getBytes(StandardCharsets.UTF_8);
        // For HttpServer a length of 0 means a chunked body of unknown size, while -1 means no
        // body at all, so an empty body must map to -1.
        ex.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
        // Closing the response stream ends the exchange.
        try (OutputStream out = ex.getResponseBody()) {
            out.write(b);
        }
    }

    /** Runs the main looper until cond holds (at most 5 s). */
    public static void await(BooleanSupplier cond) throws InterruptedException {
        // 250 rounds of a 20 ms sleep make the 5 s limit. Each round idles the looper first, so
        // callbacks posted by background threads can change the condition.
        for (int i = 0; i < 250 && !cond.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // One last idle runs anything posted during the final sleep before the condition is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("condition not reached in time", cond.getAsBoolean());
    }

    /** Runs the main looper and its clock in 20 ms steps until cond holds (at most 5 s), then 200 ms more. */
    public static void awaitClock(BooleanSupplier cond) throws InterruptedException {
        stepClock(cond);
        // The extra 200 ms of looper time lets work delayed after the condition became true run
        // before the assertion.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue("condition not reached in time", cond.getAsBoolean());
    }

    /** Runs the main looper and its clock in 20 ms steps until cond holds (at most 5 s), and no further. */
    public static void stepClock(BooleanSupplier cond) throws InterruptedException {
        // Unlike await, each round moves the looper clock by 20 ms, so delays and countdowns
        // advance at about the pace of real time.
        for (int i = 0; i < 250 && !cond.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }

    /** Lets background work finish: 200 ms of the main looper's clock over about as much real time. */
    public static void settle() throws InterruptedException {
        // Ten 20 ms steps, with no condition and no assertion.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }
}
