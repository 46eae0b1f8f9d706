/*
 * Checks how MediationSelector picks a partner adapter from the ad view's type and the "type"
 * field of a mediation JSON, which key it passes to that adapter, and how it reports through an
 * EventCallback. Each event is recorded as "type data" and each error as "error code message", in
 * order. One test gets the selector through the controller's parseAdResponse; the others build it
 * directly with the ad view passed under the "adview" key.
 */
package mediation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.galsavik.jioads.adinterfaces.JioAdView;
import com.galsavik.jioads.events.EventCallback;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MediationSelectorTest {
    /**
     * Every key an adapter might read plus an unrelated one, so the recorded data shows which key
     * the adapter used: unit-1 for adunitid, tag-1 for adtagcode.
     */
    private static final String ALL_KEYS = "\"adunitid\":\"unit-1\",\"appid\":\"app-1\",\"refreshtoken\":\"30\",\"adtagcode\":\"tag-1\",\"extra\":\"x\"";
    private final Context ctx = RuntimeEnvironment.getApplication();
    private final List<String> events = new ArrayList<>();
    private final EventCallback listener = new EventCallback() {
        public void onEvent(String type, String data) { events.add(type + " " + data); }
        public void onError(String code, String message) { events.add("error " + code + " " + message); }
    };

    private static JSONObject med(String type) throws Exception {
        return new JSONObject("{\"type\":\"" + type + "\"," + ALL_KEYS + "}");
    }

    /**
     * Builds a fresh ad view of the given type for every call, so each load is independent and
     * only the shared events list builds up.
     */
    private void load(JioAdView.AdType viewType, String type) throws Exception {
        Map<String, Object> params = new HashMap<>();
        params.put("adview", new JioAdView(ctx, "spot", viewType));
        new MediationSelector(ctx, params, med(type)).loadAd(listener);
    }

    @Test
    public void mediationResponseLoadsShowsAndCountsThePartnerAd() throws Exception {
        JioAdView view = new JioAdView(ctx, "spot", JioAdView.AdType.DYNAMIC_DISPLAY);
        JSONObject adJson = new JSONObject().put("med", med("Display"));
        // A "med" object in the response makes the controller create the selector that
        // getMediationSelector returns.
        view.getAdViewController().parseAdResponse(adJson, false, null, null, null, null, null);
        MediationSelector selector = view.getAdViewController().getMediationSelector();

        selector.loadAd(listener);
        selector.showAd();
        selector.handleImpression(view, view, Collections.emptyList());
        // Load, show and impression each report once, every time with the adunitid unit-1.
        assertEquals(Arrays.asList("loaded GooglePlayServicesBanner unit-1", "shown unit-1", "impression unit-1"), events);
    }

    @Test
    public void partnerAndKeysFollowAdViewTypeAndMediationType() throws Exception {
        load(JioAdView.AdType.INTERSTITIAL, "native");
        load(JioAdView.AdType.CUSTOM_NATIVE, "NATIVE");
        load(JioAdView.AdType.DYNAMIC_DISPLAY, "video");
        // instream video gets no adunitid: the partner loads the ad tag
        load(JioAdView.AdType.INSTREAM_VIDEO, "video");
        // Type matching ignores case, as Display and NATIVE show; native on an interstitial view
        // still picks the interstitial adapter, and video picks the same adapter on both view
        // types, loading the ad tag on instream video.
        assertEquals(Arrays.asList("loaded GooglePlayServicesInterstitial unit-1", "loaded GooglePlayServicesNative unit-1",
                "loaded GoogleIMA unit-1", "loaded GoogleIMA tag-1"), events);
    }

    @Test
    public void unknownTypeAndBadInputReportErrors() throws Exception {
        load(JioAdView.AdType.DYNAMIC_DISPLAY, "audio");
        // A type that matches no adapter gives error code 100 with a fixed message.
        assertEquals(Arrays.asList("error 100 Mediation class not found"), events);

        events.clear();
        // no ad view among the params: reading the mediation keys fails
        new MediationSelector(ctx, new HashMap<String, Object>(), med("display")).loadAd(listener);
        // A missing ad view gives exactly one error, code 100, whose message starts with the JSON
        // exception text.
        assertEquals(1, events.size());
        assertTrue(events.get(0), events.get(0).startsWith("error 100 JioMediationSelector json Exception"));
    }
}
