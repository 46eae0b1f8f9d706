/*
 * Keeps one process-wide manager, created on the first getOrCreate call through the static
 * factory, which opens a RequestQueue on the application context when first needed. sendRequest
 * wraps the method, URL, body and headers in a PairRequest, sets a timeout and retry policy, and
 * enqueues it. On success Volley runs parseNetworkResponse and then deliverResponse, which passes
 * the decoded body and response headers to onResponse. On failure deliverError reports either a
 * status code with raw bytes or 0 with the error message. isVolleyAvailable lets callers check the
 * classpath before taking this path.
 */
package ads.request;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Pair;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.Volley;

import com.galsavik.jioads.callbacks.ResultCallback;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;

import app.timer.Logger;

import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * Sends string requests through one shared Volley RequestQueue and reports the body with headers,
 * or an error, to a ResultCallback.
 */
public final class VolleyRequestManager {
    /**
     * Callers reach the shared manager through factory.getOrCreate.
     */
    public static final VolleyProvider factory = new VolleyProvider(null);
    @SuppressLint("StaticFieldLeak")
    private static VolleyRequestManager instance;
    private final Context context;
    /**
     * Filled by the constructor through getRequestQueue and reused for every request after that.
     */
    private RequestQueue requestQueue;
    public final class PairRequest extends Request<Pair<String, Map<String, String>>> {
        private final Map<String, String> headers;
        private final String body;
        private Response.Listener<Pair<String, Map<String, String>>> successListener;
        public PairRequest(int method,
                           String url,
                           Map<String, String> headers,
                           String body,
                           Response.Listener<Pair<String, Map<String, String>>> listener,
                           Response.ErrorListener errorListener) {
            super(method, url, errorListener);
            this.headers = headers;
            this.body = body;
            this.successListener = listener;
        }

        @Override
        public Map<String, String> getHeaders() {
            // A null header map is sent as no extra headers instead of failing.
            return headers != null ? headers : Collections.<String, String>emptyMap();
        }

        @Override
        public byte[] getBody() {
            // A null body returns null rather than an empty array; a non-null body is always
            // encoded as UTF-8.
            return body != null ? body.getBytes(StandardCharsets.UTF_8) : null;
        }

        // Hands the response body together with the response headers to the listener
        @Override
        protected Response<Pair<String, Map<String, String>>> parseNetworkResponse(NetworkResponse response) {
            // Decodes as UTF-8 whatever charset the response declares, and lets HttpHeaderParser
            // build the cache entry from the response headers.
            return Response.success(
                    new Pair<String, Map<String, String>>(new String(response.data, StandardCharsets.UTF_8), response.headers),
                    HttpHeaderParser.parseCacheHeaders(response));
        }

        @Override
        protected void deliverResponse(Pair<String, Map<String, String>> response) {
            if (successListener != null) {
                successListener.onResponse(response);
            }
        }
    }

    private VolleyRequestManager(Context context) {
        this.context = context;
        this.requestQueue = getRequestQueue();
    }

    public VolleyRequestManager(Context context, DefaultConstructorMarker marker) {
        this(context);
    }

    public static final VolleyRequestManager getInstance() {
        return instance;
    }

    public static final void setInstance(VolleyRequestManager instance) {
        VolleyRequestManager.instance = instance;
    }

    /**
     * If no queue is available, the request is dropped and no callback ever fires.
     */
    private final <T> void enqueue(Request<T> request) {
        RequestQueue queue = this.getRequestQueue();
        if (queue != null) {
            queue.add(request);
        }
    }

    private static final void deliverSuccess(ResultCallback callback, Pair<String, Map<String, String>> response) {
        if (callback != null) {
            // first is the decoded body string and second the header map built in
            // parseNetworkResponse.
            callback.onResponse(response.first, response.second);
        }
    }

    /**
     * With a network response, passes its HTTP status and raw bytes; otherwise passes 0 and the
     * error's message, so a status of 0 marks a failure with no response received. A null callback
     * makes this do nothing.
     */
    private static final void deliverError(ResultCallback callback, VolleyError error) {
        NetworkResponse networkResponse;
        if (callback != null) {
            networkResponse = error.networkResponse;
            if (networkResponse != null) {
                callback.onResult(networkResponse.statusCode, networkResponse.data);
                return;
            }
        }

        if (callback != null) {
            callback.onResult(0, error.getMessage());
        }

    }

    public final void sendRequest(int method,
                                  String url,
                                  String body,
                                  Map<String, String> headers,
                                  Integer requestTimeOut,
                                  ResultCallback callback) {
        PairRequest request = new PairRequest(method, url,
                headers,
                body,
                 response -> deliverSuccess(callback, response),
                 error -> deliverError(callback, error));
        // Timeout is given in seconds; 20 seconds when missing or zero
        int timeoutMs;
        if (requestTimeOut == null || requestTimeOut == 0) {
            timeoutMs = 20000;
        } else {
            // For example, 5 becomes 5000 ms.
            timeoutMs = requestTimeOut * 1000;
        }

        // Allows one retry with backoff multiplier 1.0. DefaultRetryPolicy adds the current
        // timeout times the multiplier before a retry, so a 20000 ms first attempt is followed by
        // a 40000 ms retry.
        request.setRetryPolicy(new DefaultRetryPolicy(timeoutMs, 1, 1.0F));
        this.enqueue(request);
    }

    public final RequestQueue getRequestQueue() {
        if (this.requestQueue == null) {
            // Uses the application context so the long-lived queue does not keep the caller's
            // Activity.
            this.requestQueue = Volley.newRequestQueue(this.context.getApplicationContext());
        }

        return this.requestQueue;
    }

    public static final class VolleyProvider {
        private VolleyProvider() {
        }

        public VolleyProvider(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Synchronized on the provider, so two threads calling this at once still create only one
         * manager.
         */
        public final synchronized VolleyRequestManager getOrCreate(Context applicationContext) {
            if (VolleyRequestManager.getInstance() == null) {
                VolleyRequestManager.setInstance(new VolleyRequestManager(applicationContext, null));
            }

            return VolleyRequestManager.getInstance();
        }

        /**
         * Checks by class name only and logs the result on every call.
         */
        public final boolean isVolleyAvailable() {
            boolean available;
            try {
                Class.forName("com.android.volley.toolbox.Volley");
                Logger.Companion.debug("Volley library is available");
                available = true;
            } catch (ClassNotFoundException e) {
                Logger.Companion.debug("Using Default network library for network call");
                available = false;
            }

            return available;
        }
    }
}
