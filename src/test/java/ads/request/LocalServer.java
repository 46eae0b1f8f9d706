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
        tmf.init(ks);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
        HttpsURLConnection.setDefaultSSLSocketFactory(ssl.getSocketFactory());
        HttpsServer s = HttpsServer.create();
        s.setHttpsConfigurator(new HttpsConfigurator(ssl));
        return start(s, port);
    }

    /** Binds and starts; a fixed port still held by another test run is retried for a few seconds. */
    private static <S extends HttpServer> S start(S s, int port) throws Exception {
        for (int i = 0; ; i++) {
            try {
                s.bind(new InetSocketAddress("127.0.0.1", port), 0);
                s.start();
                return s;
            } catch (BindException e) {
                if (i == 50) throw e;
                Thread.sleep(100);
            }
        }
    }

    public static String url(HttpServer s, String path) {
        return "http://127.0.0.1:" + s.getAddress().getPort() + path;
    }

    public static void reply(HttpExchange ex, int code, String body) throws java.io.IOException {
        byte[] b = body.getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(b);
        }
    }

    /** Runs the main looper until cond holds (at most 5 s). */
    public static void await(BooleanSupplier cond) throws InterruptedException {
        for (int i = 0; i < 250 && !cond.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("condition not reached in time", cond.getAsBoolean());
    }
}
