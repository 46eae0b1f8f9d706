/*
 * send logs the request, then either hands it to the per-context VolleyRequestManager or runs
 * connect on a new thread. connect does the exchange with HttpURLConnection and passes its outcome
 * to deliver. deliver posts to the main looper: onResponse with the body and headers on a 2xx
 * status, onResult with the code and error otherwise. Without a callback the outcome is dropped.
 */
package ads.request;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.galsavik.jioads.callbacks.ResultCallback;
import com.galsavik.jioads.util.Utility;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.timer.Logger;

/**
 * Sends one HTTP request (method codes as Volley's: 0 GET, 1 POST, 2 PUT, 3 DELETE, ...) and
 * reports the body with the response headers, or the status code (0 without one) with the error,
 * on the main looper. Goes through Volley when it is on the class path; the timeout is in seconds,
 * 20 when 0 or null.
 */
public final class HttpRequestSender {
    /**
     * The method code indexes this array; a code outside 0 to 6 throws in send's log line before
     * any request is made.
     */
    private static final String[] METHODS = {"GET", "POST", "PUT", "DELETE", "HEAD", "OPTIONS", "TRACE"};
    private final Context context;

    public HttpRequestSender(Context context) {
        this.context = context;
    }

    public void send(final int method, final String url, final String body, final Map<String, String> headers,
                     final Integer timeout, final ResultCallback callback, final Boolean logEnabled,
                     final boolean isTracker) {
        Logger.writer.debug((isTracker ? "Tracker " : "Request ") + METHODS[method] + " " + url);
        if (VolleyRequestManager.factory.isVolleyAvailable()) {
            // logEnabled and isTracker are not passed on this path.
            VolleyRequestManager.factory.getOrCreate(context).sendRequest(method, url, body, headers, timeout, callback);
            return;
        }
        // One thread per request; a null logEnabled counts as false.
        new Thread(() -> connect(method, url, body, headers, timeout, callback, Boolean.TRUE.equals(logEnabled))).start();
    }

    private void connect(int method, String url, String body, Map<String, String> headers, Integer timeout,
                         ResultCallback callback, boolean logEnabled) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Seconds become milliseconds for both connect and read: 5 gives 5000, and null or 0
            // gives 20000.
            int timeoutMs = (timeout == null || timeout == 0 ? 20 : timeout) * 1000;
            connection.setConnectTimeout(timeoutMs);
            connection.setReadTimeout(timeoutMs);
            connection.setRequestMethod(METHODS[method]);
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            if (body != null) {
                // Output is enabled only when there is a body, and before getOutputStream is asked
                // for.
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            int code = connection.getResponseCode();
            boolean success = code >= 200 && code < 300;
            // The error stream can be null, as when the server sends no body; the text is then
            // empty.
            InputStream in = success ? connection.getInputStream() : connection.getErrorStream();
            String text = in == null ? "" : new String(Utility.readBytes(in), StandardCharsets.UTF_8);
            if (in != null) {
                in.close();
            }
            if (logEnabled) {
                Logger.writer.printLong(code + " " + text);
            }
            if (success) {
                Map<String, String> responseHeaders = new HashMap<>();
                for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
                    // The status line comes with a null key and is skipped; repeated headers are
                    // joined with commas.
                    if (header.getKey() != null) {
                        responseHeaders.put(header.getKey(), String.join(",", header.getValue()));
                    }
                }
                deliver(callback, text, responseHeaders, 0, null);
            } else {
                // A non-2xx status reports its code, with the response text as the error.
                deliver(callback, null, null, code, text);
            }
        } catch (Exception e) {
            Logger.writer.error("Request to " + url + " failed: " + e);
            // Bad URLs, timeouts and I/O failures all report code 0 with the exception message.
            deliver(callback, null, null, 0, e.getMessage());
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * headers acts as the success flag: non-null leads to onResponse, null to onResult.
     */
    private static void deliver(ResultCallback callback, String body, Map<String, String> headers, int code, Object error) {
        if (callback == null) {
            return;
        }
        // Callbacks always run on the main thread, whichever thread delivered the outcome.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (headers != null) {
                callback.onResponse(body, headers);
            } else {
                callback.onResult(code, error);
            }
        });
    }
}
