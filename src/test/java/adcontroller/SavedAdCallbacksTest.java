/*
 * Hands a response to each callback type through onParsed and checks the ad view it targets.
 * BackupAdCallback loads the VAST into a given controller, and ParsedCallback and
 * WrapperParsedCallback parse it for the view's controller. ReadyCallback passes native ad data to
 * the event listener. Every view made in one test adds to the same errors list.
 */
package adcontroller;

import static org.junit.Assert.*;

import android.app.Activity;

import app.nativeads.GifCallback;
import app.nativeads.model.NativeAdData;
import com.galsavik.jioads.adinterfaces.AdError;
import com.galsavik.jioads.adinterfaces.JioAdView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.*;

import targeting.LocalAdFetcher;

/** A response that an SDK caller hands to the callbacks' onParsed is loaded as the ad spot's ad. */
@RunWith(RobolectricTestRunner.class)
public class SavedAdCallbacksTest {
    /**
     * One inline ad with a single 10-second progressive mp4, which is enough for the view to reach
     * PREPARED.
     */
    private static final String VAST = "<VAST version=\"3.0\"><Ad id=\"a1\"><InLine><Creatives><Creative><Linear>"
            + "<Duration>00:00:10</Duration><MediaFiles><MediaFile delivery=\"progressive\" type=\"video/mp4\">"
            + "https://ads-cdn.example/a.mp4</MediaFile></MediaFiles></Linear></Creative></Creatives></InLine></Ad></VAST>";
    private Activity activity;
    private final List<AdError.ErrorCode> errors = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Only the raw response is set, and every JSON part, header map and URL list is null, so these
     * callbacks work from the text alone.
     */
    private static void hand(LocalAdFetcher.LocalAdCallback callback, String response) {
        callback.onParsed(null, null, null, null, response, null, null, null);
    }

    private JioAdView view(String spot) {
        JioAdView view = new JioAdView(activity, spot, JioAdView.AdType.INSTREAM_VIDEO);
        view.getAdViewController().getAdPlayer().addErrorListener((v, e) -> errors.add(e.getErrorCode()));
        return view;
    }

    private JioVastAdController vast(JioAdView view) {
        return new JioVastAdController(activity, view, view.getAdViewController().getAdPlayer());
    }

    @Test
    public void backupCallbackLoadsTheHandedAdOrReportsNoBackup() {
        JioAdView view = view("spot");
        JioVastAdController vast = vast(view);
        hand(new BackupAdCallback(vast, "spot", "key"), VAST);
        assertEquals(JioAdView.AdState.PREPARED, view.getAdState());
        assertEquals("https://ads-cdn.example/a.mp4", vast.getMediaUrl(0));

        JioAdView none = view("none");
        // A null response for spot none gives one ERROR_NOFILL and FAILED, which also shows the
        // first load added no error.
        hand(new BackupAdCallback(vast(none), "none", "key"), null);
        assertEquals(Arrays.asList(AdError.ErrorCode.ERROR_NOFILL), errors);
        assertEquals(JioAdView.AdState.FAILED, none.getAdState());
    }

    @Test
    public void parsedCallbacksParseTheHandedResponse() {
        JioAdView parsed = view("spot");
        hand(new ParsedCallback(parsed.getAdViewController()), VAST);
        assertEquals(JioAdView.AdState.PREPARED, parsed.getAdState());

        JioAdView wrapper = view("spot");
        hand(new WrapperParsedCallback(wrapper.getAdViewController()), VAST);
        assertEquals(JioAdView.AdState.PREPARED, wrapper.getAdState());
        // Neither callback reported an error for either view.
        assertEquals(0, errors.size());
    }

    @Test
    public void readyCallbackMarksPreparedAndHandsParsedDataOn() {
        AdViewController controller = view("native").getAdViewController();
        // The state is set to RECEIVED first, so the move to PREPARED can only come from
        // onAdReady.
        controller.getJioAdView().setAdState(JioAdView.AdState.RECEIVED);
        List<NativeAdData> results = new ArrayList<>();
        controller.setEventListener(new GifCallback() {
            public void onStart() { }
            public void onResult(NativeAdData data) { results.add(data); }
            public void onEnabledChanged(boolean b) { }
        });
        NativeAdData data = new NativeAdData(new JSONObject());
        new ReadyCallback(controller).onAdReady(data);
        // assertSame shows the listener gets the very NativeAdData instance that was passed in.
        assertSame(data, results.get(0));
        assertEquals(JioAdView.AdState.PREPARED, controller.getJioAdView().getAdState());
    }
}
