/*
 * Checks the WebView-based geofence views. create() has the registered view managers make a view
 * and attaches it to the activity. FCMModule methods then load the matching asset page, inject
 * script and parameters once the page finishes, and ask the page for coordinates. loadAndFinish()
 * acts as the WebView finishing the first load and records the URLs the module loads next, and
 * pageAnswers() calls the AndroidInterface bridge as the page's getDataAndroid would, so the
 * callback given to getCordinatesGeoFence receives that JSON. The last test reads the asset pages
 * to confirm they define every function the module calls.
 */
package com.galsavik.jiomotiv.geofence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.CallbackImpl;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewManager;
import com.galsavik.jiomotiv.MainActivity;
import com.galsavik.jiomotiv.editgeofence.EditCircleWebViewManager;
import com.galsavik.jiomotiv.editgeofence.EditPolygonWebViewManager;
import com.galsavik.jiomotiv.editgeofence.EditRectangleWebViewManager;
import com.galsavik.jiomotiv.fcm.FCMModule;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The geofence views the app's packages register, driven by FCMModule as React would. */
@RunWith(RobolectricTestRunner.class)
public class GeoFenceTest {
    private MainActivity activity;
    private FCMModule module;
    private ThemedReactContext themed;
    private List<ViewManager> managers;
    private final CallbackImpl cb = new CallbackImpl();

    @Before
    public void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ReactInstanceManager manager = ((ReactApplication) RuntimeEnvironment.getApplication()).getReactNativeHost().getReactInstanceManager();
        ReactApplicationContext context = (ReactApplicationContext) manager.getCurrentReactContext();
        module = context.getNativeModule(FCMModule.class);
        // Builds every view manager the app's packages register, so views are looked up by name as
        // React would do it.
        managers = manager.createAllViewManagers(context);
        // Ties the React context to the activity, so the views created below have an activity
        // context.
        themed = new ThemedReactContext(context, activity);
    }

    /**
     * React makes views of the manager registered under that name (the manager keeps the latest)
     * and shows them in the activity's window.
     */
    private WebView create(String name) {
        for (ViewManager m : managers) {
            if (m.getName().equals(name)) {
                // The first view is thrown away on purpose: the module must act only on the latest
                // view the manager made, which the assertSame checks on getView confirm.
                m.createView(themed);
                WebView view = (WebView) m.createView(themed);
                activity.addContentView(view, view.getLayoutParams());
                return view;
            }
        }
        throw new AssertionError("no view manager " + name);
    }

    /**
     * Loads the page (as the module does), then finishes it as the WebView would and returns the
     * URLs the module's client then loads (seen by a client watching the following page loads).
     */
    private List<String> loadAndFinish(WebView view, String page) {
        shadowOf(Looper.getMainLooper()).idle();
        // The module must load the page from the asset folder with JavaScript and DOM storage
        // enabled.
        assertEquals("file:///android_asset/" + page, shadowOf(view).getLastLoadedUrl());
        assertTrue(view.getSettings().getJavaScriptEnabled());
        assertTrue(view.getSettings().getDomStorageEnabled());
        // Fires the module's own onPageFinished first; only afterwards is a recording client
        // swapped in, so the module's follow-up loads appear as onPageStarted calls.
        shadowOf(view).getWebViewClient().onPageFinished(view, shadowOf(view).getLastLoadedUrl());
        final List<String> loaded = new ArrayList<>();
        view.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView v, String url, Bitmap favicon) {
                loaded.add(url);
            }
        });
        // Dispatches page-load callbacks for the URLs loaded since the swap, so each one reaches
        // onPageStarted.
        shadowOf(view).performSuccessfulPageLoadClientCallbacks();
        shadowOf(Looper.getMainLooper()).idle();
        return loaded;
    }

    /** What the page's getDataAndroid() does: hands its shape to AndroidInterface.getCoordinates. */
    private void pageAnswers(WebView view, String json) throws Exception {
        assertEquals("javascript:getDataAndroid()", shadowOf(view).getLastLoadedUrl());
        // The bridge is called by reflection because its type is not visible from here.
        Object bridge = shadowOf(view).getJavascriptInterface("AndroidInterface");
        Method getCoordinates = bridge.getClass().getMethod("getCoordinates", String.class);
        getCoordinates.invoke(bridge, json);
    }

    @Test
    public void createViewLoadsPageAndAnswersCoordinates() throws Exception {
        WebView view = create("RCTGeoFenceNativeView");
        assertSame(view, WebViewManager.getView());
        // The place name goes inside double quotes with its quotes escaped as \"FC\", the
        // coordinates go in single quotes, and the script argument is passed unchanged to
        // createScript. The location arrives through evaluateJavascript rather than loadUrl.
        module.setGeoFenceLocation(18.52, 73.85, "Pune \"FC\" Road", "<script>");
        assertEquals(Arrays.asList("javascript:createScript('<script>')"), loadAndFinish(view, "GeoFenceCreate.html"));
        assertEquals("setGeoFenceLocation('18.52','73.85',\"Pune \\\"FC\\\" Road\")", shadowOf(view).getLastEvaluatedJavascript());

        module.getCordinatesGeoFence("CreateGeoFence", cb);
        shadowOf(Looper.getMainLooper()).idle();
        pageAnswers(view, "{\"type\":\"CIRCLE\"}");
        // Both answers, including the empty one, reach the callback stored by the single
        // getCordinatesGeoFence call, in order.
        pageAnswers(view, "");
        assertEquals("{\"type\":\"CIRCLE\"}", cb.calls.get(0)[0]);
        assertEquals("", cb.calls.get(1)[0]);

        // Each shape type maps to a "javascript:setdrawingmode<type>()" load.
        String[][] calls = {{"rectangle", "setdrawingmoderectangle"}, {"circle", "setdrawingmodecircle"}, {"polygon", "setdrawingmodepolygon"}};
        for (String[] call : calls) {
            module.setGeoFenceType(call[0]);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("javascript:" + call[1] + "()", shadowOf(view).getLastLoadedUrl());
        }
        module.deleteShape();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:deleteShape()", shadowOf(view).getLastLoadedUrl());
        // Like the location, changePlace is sent through evaluateJavascript with the name in
        // escaped double quotes.
        module.changePlace(19.07, 72.87, "Mumbai");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("changePlace('19.07','72.87',\"Mumbai\")", shadowOf(view).getLastEvaluatedJavascript());
    }

    @Test
    public void editViewsLoadPagesWithParametersAndAnswerCoordinates() throws Exception {
        WebView circle = create("RCTEditCircleNativeView");
        assertSame(circle, EditCircleWebViewManager.getView());
        // After createScript, setParameters receives latitude, longitude and radius, each as a
        // quoted string; the radius prints as "250.0".
        module.editCircleGeoFence(18.5, 73.8, 250.0, "<c>");
        assertEquals(Arrays.asList("javascript:createScript('<c>')", "javascript:setParameters('18.5','73.8','250.0')"),
                loadAndFinish(circle, "GeoFenceCircleEdit.html"));
        module.getCordinatesGeoFence("CIRCLE", cb);
        shadowOf(Looper.getMainLooper()).idle();
        pageAnswers(circle, "{\"radius\":250}");

        WebView rectangle = create("RCTEditRectangleNativeView");
        assertSame(rectangle, EditRectangleWebViewManager.getView());
        // Rectangle and polygon parameters are passed unchanged and unquoted, as JavaScript
        // literals.
        module.editRectangleGeoFence("{north:19,south:18,east:74,west:73}", "<r>");
        assertEquals(Arrays.asList("javascript:createScript('<r>')", "javascript:setParameters({north:19,south:18,east:74,west:73})"),
                loadAndFinish(rectangle, "GeoFenceRectangleEdit.html"));
        module.getCordinatesGeoFence("RECTANGLE", cb);
        shadowOf(Looper.getMainLooper()).idle();
        pageAnswers(rectangle, "{\"north\":19}");

        WebView polygon = create("RCTEditPolygonNativeView");
        assertSame(polygon, EditPolygonWebViewManager.getView());
        module.editPolygonGeoFence("[{lat:18,lng:73}]", "<p>");
        assertEquals(Arrays.asList("javascript:createScript('<p>')", "javascript:setParameters([{lat:18,lng:73}])"),
                loadAndFinish(polygon, "GeoFencePolygonEdit.html"));
        module.getCordinatesGeoFence("POLYGON", cb);
        shadowOf(Looper.getMainLooper()).idle();
        pageAnswers(polygon, "{\"path\":[]}");

        // Each type name routes the request to its own view, and each page answer reaches the
        // callback exactly once.
        assertEquals(3, cb.calls.size());
        assertEquals("{\"radius\":250}", cb.calls.get(0)[0]);
        assertEquals("{\"north\":19}", cb.calls.get(1)[0]);
        assertEquals("{\"path\":[]}", cb.calls.get(2)[0]);
    }

    @Test
    public void pagesDefineWhatTheModuleCalls() throws Exception {
        String[] edit = {"createScript", "setParameters", "getDataAndroid"};
        String[][] pages = {
                {"GeoFenceCreate.html", "createScript", "setGeoFenceLocation", "getDataAndroid", "setdrawingmoderectangle",
                        "setdrawingmodecircle", "setdrawingmodepolygon", "deleteShape", "changePlace"},
                {"GeoFenceCircleEdit.html"}, {"GeoFenceRectangleEdit.html"}, {"GeoFencePolygonEdit.html"}};
        for (String[] page : pages) {
            String html;
            try (InputStream in = activity.getAssets().open(page[0])) {
                html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
            // Edit pages need only the three shared functions; the create page lists its own set.
            String[] functions = page.length > 1 ? Arrays.copyOfRange(page, 1, page.length) : edit;
            for (String function : functions) {
                // (?s) lets .* cross line breaks, so the definition can appear anywhere in the
                // page.
                assertTrue(page[0] + " " + function, html.matches("(?s).*function\\s+" + function + "\\s*\\(.*"));
            }
            // getDataAndroid must take no arguments and call AndroidInterface.getCoordinates
            // before its first closing brace.
            assertTrue(page[0], html.matches("(?s).*function\\s+getDataAndroid\\s*\\(\\)\\s*\\{[^}]*AndroidInterface\\.getCoordinates\\(.*"));
        }
    }
}
