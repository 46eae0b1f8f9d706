/*
 * Evaluates targeting expressions against key-value data by running a targeting script inside an
 * off-screen WebView. The constructor posts WebView setup to the UI thread: it enables JavaScript,
 * registers JsBridge under "tvjsInterface" and loads the script, falling back to a bundled asset
 * when the fetched text is empty. checkAdLevelTargeting either runs the evaluation at once or,
 * while the page is still loading, stores the request for onPageFinished to replay. Answers from
 * the bridge, load errors and a 3-second timeout all meet in sendResponse, which forwards one
 * result per request to the listener on a separate thread. reset destroys the WebView so the next
 * request builds a new one.
 */
package targeting;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.player.AdEventListener;
import app.timer.Logger;
import app.timer.TargetingJs;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

public final class TargetingJsHandler {
   /**
    * Volatile because it is replaced on the UI thread and read from caller, bridge and UI threads.
    */
   private volatile WebView webView;
   private Activity activity;
   private AdEventListener jsCallback;
   private String adspotId;
   /**
    * Key values of a request waiting for the script to load; onPageFinished replays and then
    * clears it.
    */
   private JSONObject keyValueObj;
   /**
    * Makes sendResponse answer at most once per request; only checkAdLevelTargeting clears it.
    */
   private boolean responseSent;
   private String expressionValue;
   /**
    * Set by onPageStarted so that onPageFinished acts only on a load that was seen to start.
    */
   private boolean pageLoadStarted;
   private boolean jsLoaded;
   /**
    * Stops checkAdLevelTargeting from starting a second WebView setup while one is already
    * pending.
    */
   private boolean initInProgress;
   private JSONArray expressionArray;
   private final String interfaceName = "tvjsInterface";
   /**
    * Non-null only while a timeout is armed; sendResponse shuts it down and clears it.
    */
   private ScheduledExecutorService timeoutExecutor;

   public TargetingJsHandler(Activity mContext) {
      this.activity = mContext;
      this.initWebView();
   }

   /**
    * Reads the bundled targeting script from the assets.
    */
   private final String readAssetScript(AssetManager assetManager) {
      // Stays empty if opening or reading fails, so an error yields an empty script.
      StringBuilder contents = new StringBuilder();
      BufferedReader reader = null;
      InputStream input = null;

      try {
         try {
            input = assetManager.open("TargetingValidator.js");
            reader = new BufferedReader(new InputStreamReader(input));
            // The first line is seeded without a newline and each later line is prefixed with one,
            // so lines "a" and "b" give "a\nb" with no trailing newline. An empty asset makes
            // readLine return null, this constructor throws, and the catch leaves the result
            // empty.
            contents = new StringBuilder(reader.readLine());

            String text;
            while ((text = reader.readLine()) != null) {
               contents.append('\n');
               contents.append(text);
            }
         } catch (Exception e) {
            e.printStackTrace();
         } finally {
            if (reader != null) {
               reader.close();
            }

            if (input != null) {
               input.close();
            }
         }
      } catch (IOException e) {
         // Failures while closing are passed on unchecked
         throw sneakyThrow(e);
      }

      return contents.toString();
   }

   /**
    * Escapes a value so it can sit inside a double-quoted JS string literal of a javascript: URL.
    */
   private static String escapeJsString(String value) {
      // The extra 16 chars are only a capacity hint for the escapes.
      StringBuilder out = new StringBuilder(value.length() + 16);
      for (int i = 0; i < value.length(); i++) {
         char c = value.charAt(i);
         if (c == '\\' || c == '"' || c == '\'' || c == '%' || c == '<' || c == '>' || c < 0x20 || c == 0x2028 || c == 0x2029) {
            String hex = Integer.toHexString(c);
            out.append("\\u");
            for (int p = hex.length(); p < 4; p++) {
               out.append('0');
            }
            out.append(hex);
         } else {
            out.append(c);
         }
      }
      return out.toString();
   }

   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      // The cast to the inferred type T lets a checked exception leave without a throws clause;
      // the declared return type only lets callers write "throw sneakyThrow(e)".
      throw (T) thrown;
   }

   /**
    * Sets up WebView and related callbacks
    */
   private final void setupWebView(final Context context, WebViewClient webClient) {
      try {
         // The WebView is never attached to a layout; it only hosts the script.
         this.webView = new WebView(context);
         if (this.webView != null) {
            webView.setWebViewClient(webClient);
         }

         if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            WebView webView = this.webView;
            WebSettings settings = null;
            if (webView != null) {
               settings = webView.getSettings();
            }

            if (settings != null) {
               settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
            }

         }

         WebView webView = this.webView;
         WebSettings settings = null;
         if (webView != null) {
            settings = webView.getSettings();
         }

         if (settings != null) {
            settings.setJavaScriptEnabled(true);
         }

         WebView bridgeView = this.webView;
         if (bridgeView != null) {
            // The bridge must be registered before the page loads, so the script can see
            // "tvjsInterface" when it runs.
            bridgeView.addJavascriptInterface(new TargetingJsHandler.JsBridge(), interfaceName);
         }

         // The listener gets the script text; when that text is empty the bundled asset is read
         // instead.
         TargetingJs.readTargetingAsync(context, new TargetingJsHandler.ScriptLoadListener() {
            public void onScriptLoaded(String jscript) {
               String js = jscript;
               if (TextUtils.isEmpty(jscript)) {
                  Logger.Companion.debug(adspotId + ": js file is empty so reading it from assets");
                  AssetManager assets = context.getAssets();
                  js = readAssetScript(assets);
               }

               // The page is loaded only when the context is an Activity, since loading must be
               // posted to its UI thread.
               if (context instanceof Activity) {
                  final String script = js;
                  ((Activity) context).runOnUiThread(new Runnable() {
                     public final void run() {
                        // The script is inlined in the head of an empty page; onPageFinished then
                        // marks it as loaded and replays any pending request.
                        String html = "<!DOCTYPE html><html><head><script>" + script + "</script></head><body></body></html>";
                        WebView view = TargetingJsHandler.this.webView;
                        if (view != null) {
                           view.loadDataWithBaseURL("", html, "text/html", "UTF-8", null);
                        }
                     }
                  });
               }

            }
         });
      } catch (Exception e) {
         // A setup failure answers the current request, if any, with a failure.
         sendResponse(false, null);
      }

   }

   private final void evaluateExpression(final JSONObject keyValueObj, final String expressionVal) {
      if (webView != null) {
         this.activity.runOnUiThread(new Runnable() {
            public final void run() {

               // Runs on the UI thread, which the WebView calls require.
               String keyValues = keyValueObj.toString();
               // Escaped so the JSON can sit inside a JS string literal
               String jstr = escapeJsString(keyValues);
               // String.valueOf turns a null expression into the text "null". Both arguments are
               // escaped so that neither can end the quoted literal of the javascript: URL.
               String expr = escapeJsString(String.valueOf(expressionVal));
               Logger.Companion.debug("javascript:cq.isTargetingExpressionMatch(\"" + expr + "\",JSON.parse(\"" + jstr + "\"))");
               WebView view = webView;
               if (view != null) {
                  // Results come back only through the JsBridge methods, which call sendResponse.
                  view.loadUrl("javascript:cq.isTargetingExpressionMatch(\"" + expr + "\",JSON.parse(\"" + jstr + "\"))");
               }

            }
         });
      }

   }

   private final void evaluateTargetedAds(final JSONObject keyValueObj, final JSONArray expressionVal) {
      if (webView != null) {
         this.activity.runOnUiThread(new Runnable() {
            public final void run() {

               String keyValues = keyValueObj.toString();
               String expressions = expressionVal.toString();
               // Escaped so the JSON can sit inside a JS string literal
               String jstr = escapeJsString(keyValues);
               String expValJstr = escapeJsString(expressions);
               // Both the expression array and the key values go in as escaped JSON text and are
               // parsed back with JSON.parse inside the page.
               Logger.Companion.printLong("javascript:cq.getTargettedAds(JSON.parse(\"" + expValJstr + "\"),JSON.parse(\"" + jstr + "\"))");
               WebView view = webView;
               if (view != null) {
                  view.loadUrl("javascript:cq.getTargettedAds(JSON.parse(\"" + expValJstr + "\"),JSON.parse(\"" + jstr + "\"))");
               }

            }
         });
      }

   }

   private final WebViewClient webClient() {
      return new WebViewClient() {
         // Runs on the UI thread; a later onPageFinished acts only after this has set the flag.
         public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            Logger.Companion.debug(adspotId + ": JS loading started");
            pageLoadStarted = true;
         }

         public void onPageFinished(WebView view, String url) {
            Logger.Companion.debug(adspotId + ": JS loading Finished");
            // A finish without a matching start is only logged; the flag is cleared so a second
            // finish is also ignored.
            if (pageLoadStarted) {
               pageLoadStarted = false;
               jsLoaded = true;
               initInProgress = false;
               // Run the request that arrived while the script was still loading
               if (expressionValue != null && keyValueObj != null) {
                  // Only one stored request is replayed: the single expression if set, otherwise
                  // the expression array.
                  evaluateExpression(keyValueObj, expressionValue);

                  expressionValue = null;
               } else {
                  // With nothing pending, the method returns here without clearing keyValueObj.
                  if (expressionArray == null || keyValueObj == null) {
                     return;
                  }
                  evaluateTargetedAds(keyValueObj, expressionArray);

                  expressionArray = null;
               }

               keyValueObj = null;
            } else {
               Logger.Companion.debug("js loading not yet started");
            }

         }

         public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            Logger.Companion.error(adspotId + ": Error while executing JS: " + description + " - " + errorCode);
            // A failure is sent only when a single-expression request is pending; in every case
            // the WebView is then torn down.
            if (expressionValue != null && keyValueObj != null) {
               sendResponse(false, null);

            }

            TargetingJsHandler.this.reset();
         }

         public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            // Error descriptions are read on API level M and above; older levels log the error's
            // toString instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
               String message = adspotId + ": Error while executing JS: ";
               CharSequence errorText;
               if (error != null) {
                  errorText = error.getDescription();
               } else {
                  errorText = null;
               }

               Logger.Companion.error(message + errorText);
            } else {
               String message = adspotId + ": Error while executing JS: ";
               CharSequence errorText;
               if (error != null) {
                  errorText = error.toString();
               } else {
                  errorText = null;
               }

               Logger.Companion.error(message + errorText);
            }

            if (expressionValue != null && keyValueObj != null) {
               sendResponse(false, null);
            }

            TargetingJsHandler.this.reset();
         }
      };
   }

   private final void initWebView() {
      // Set before posting, so a request arriving before setup runs does not start a second
      // WebView.
      initInProgress = true;
      this.activity.runOnUiThread(new Runnable() {
         public final void run() {
            setupWebView(activity, webClient());
         }
      });
   }

   /**
    * Synchronized because the bridge thread, the timer thread and callers may race to answer; the
    * first caller wins and later ones only log.
    */
   public final synchronized void sendResponse(final boolean isSuccess, final Object response) {
      if (!responseSent) {
         responseSent = true;

         try {
            ScheduledExecutorService executor = timeoutExecutor;
            if (executor != null) {
               // shutdownNow cancels the pending timeout, and clearing the field lets the next
               // request arm a new one.
               executor.shutdownNow();
            }

            timeoutExecutor = null;
         } catch (Exception ignored) {
         }

         // A fresh single-thread executor per answer keeps the listener off the WebView, timer and
         // caller threads.
         ExecutorService service = Executors.newSingleThreadExecutor();
         Runnable runnable = new Runnable() {
            public final void run() {
               if (isSuccess) {
                  AdEventListener callback = jsCallback;
                  if (callback != null) {
                     callback.onEvent(response);
                  }
               } else {
                  AdEventListener callback = jsCallback;
                  if (callback != null) {
                     // A failure reaches the listener as a null event, and the failure response is
                     // never passed on.
                     callback.onEvent(null);
                  }
               }

            }
         };
         if (service != null) {
            service.submit(runnable);
            // The callback still runs; the thread ends after it.
            service.shutdown();
         }
      } else {
         Logger.Companion.debug(adspotId + ": else case of sendResponse");
      }

   }

   /**
    * Answers with a failure if the script does not respond in time.
    */
   private final void startTimeoutTimer() {
      // Only one timer is armed at a time; an existing one is left running.
      if (this.timeoutExecutor == null) {
         Logger.Companion.debug(adspotId + ": Starting jsOperationHandler Timer");
         this.timeoutExecutor = Executors.newScheduledThreadPool(1);
         Runnable r = new Runnable() {
            public final void run() {
               Logger.Companion.debug(adspotId + ": Inside run of jsOperationHandler, sending response on timer end");
               sendResponse(false, null);
            }
         };
         ScheduledExecutorService executor = this.timeoutExecutor;
         // After 3000 ms without an answer the request is completed with a failure; if an answer
         // came first, responseSent makes this call a no-op.
         executor.schedule(r, 3000L, TimeUnit.MILLISECONDS);
      }

   }

   public final void reset() {
      // The flags are cleared here, while removing the bridge and destroying the view are posted
      // to the UI thread.
      jsLoaded = false;
      initInProgress = false;
      adspotId = null;

      try {
         this.activity.runOnUiThread(new Runnable() {
            public final void run() {
               WebView view = TargetingJsHandler.this.webView;
               if (view != null) {
                  view.removeJavascriptInterface(interfaceName);
               }

               WebView destroyView = TargetingJsHandler.this.webView;
               if (destroyView != null) {
                  destroyView.destroy();
               }
            }
         });
      } catch (Exception ignored) {
      }

      // With the view null and initInProgress false, the next checkAdLevelTargeting builds a new
      // WebView.
      webView = null;
   }

   /**
    * Prepares the per-request state first: responseSent is cleared before the timer is armed, so
    * the timeout can answer this request. Then it evaluates at once if the script is loaded, or
    * stores the request for replay.
    */
   public final void checkAdLevelTargeting(String adspotId, JSONArray expressionVal, JSONObject keyValueObj, AdEventListener jsCallback) {
      Logger.Companion.debug(adspotId + ": Inside checkAdLevelTargetingForBunch()");
      this.responseSent = false;
      this.adspotId = adspotId;
      this.jsCallback = jsCallback;
      this.startTimeoutTimer();

      try {
         if (this.jsLoaded) {
            Logger.Companion.debug(adspotId + ": Js already loaded");
            evaluateTargetedAds(keyValueObj, expressionVal);
         } else {
            // If setup is already pending, the request is only stored; onPageFinished will pick it
            // up.
            if (webView == null && !this.initInProgress) {
               Logger.Companion.debug(adspotId + ": init wv");
               this.initWebView();
            }

            // Kept until the script has finished loading
            this.keyValueObj = keyValueObj;
            expressionArray = expressionVal;
         }
      } catch (Exception e) {
         sendResponse(false, null);
      }

   }

   /**
    * Receives the results of the targeting script.
    */
   public final class JsBridge {
      @JavascriptInterface
      public final void onMatchTargetingExpression(boolean isMatch) {
         // Bridge methods run on a WebView background thread rather than the UI thread;
         // sendResponse synchronizes them with the timer.
         Logger.Companion.debug(adspotId + ": matchTargetingExpression returned with: " + isMatch);
         sendResponse(true, Boolean.valueOf(isMatch));
      }

      @JavascriptInterface
      public final void onMatchTargettedAds(String[] targettedAdIds) {
         String prefix = String.valueOf(adspotId);
         String ids = Arrays.toString(targettedAdIds);
         Logger.Companion.debug(prefix + ": onMatchTargettedAds returned with: " + ids);
         // The ids array goes to the listener as the success response.
         sendResponse(true, targettedAdIds);
      }

      public JsBridge() {
      }
   }

   /**
    * Receives the script text used to build the page; an empty text makes setupWebView fall back
    * to the bundled asset.
    */
   public interface ScriptLoadListener {
      void onScriptLoaded(String jscript);
   }
}
