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

import targeting.AdFetcher;
import targeting.LocalAdFetcher;

/** The response of an ad spot kept when the SDK parses it reaches the saved-ad callbacks through LocalAdFetcher. */
@RunWith(RobolectricTestRunner.class)
public class SavedAdCallbacksTest {
    private static final String VAST = "<VAST version=\"3.0\"><Ad id=\"a1\"><InLine><Creatives><Creative><Linear>"
            + "<Duration>00:00:10</Duration><MediaFiles><MediaFile delivery=\"progressive\" type=\"video/mp4\">"
            + "https://ads-cdn.example/a.mp4</MediaFile></MediaFiles></Linear></Creative></Creatives></InLine></Ad></VAST>";
    private Activity activity;
    private final List<AdError.ErrorCode> errors = new ArrayList<>();

    @Before
    public void setUp() {
        AdFetcher.clearAdSpot("spot");
        AdFetcher.clearAdSpot("none");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        view("spot").getAdViewController().parseAdResponse(null, false, null, null, null, VAST, null);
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
    public void backupCallbackLoadsTheSavedAdOrReportsNoBackup() {
        JioAdView view = view("spot");
        JioVastAdController vast = vast(view);
        LocalAdFetcher.fetch("spot", new BackupAdCallback(vast, "spot", "key"));
        assertEquals(JioAdView.AdState.PREPARED, view.getAdState());
        assertEquals("https://ads-cdn.example/a.mp4", vast.getMediaUrl(0));

        JioAdView none = view("none");
        LocalAdFetcher.fetch("none", new BackupAdCallback(vast(none), "none", "key"));
        assertEquals(Arrays.asList(AdError.ErrorCode.ERROR_NOFILL), errors);
        assertEquals(JioAdView.AdState.FAILED, none.getAdState());
    }

    @Test
    public void parsedCallbacksReparseTheSavedResponseUnlessReleased() {
        JioAdView parsed = view("spot");
        LocalAdFetcher.fetch("spot", new ParsedCallback(parsed.getAdViewController()));
        assertEquals(JioAdView.AdState.PREPARED, parsed.getAdState());

        JioAdView wrapper = view("spot");
        LocalAdFetcher.fetch("spot", new WrapperParsedCallback(wrapper.getAdViewController()));
        assertEquals(JioAdView.AdState.PREPARED, wrapper.getAdState());

        JioAdView released = view("spot");
        released.getAdViewController().getAdPlayer().releaseAd();
        LocalAdFetcher.fetch("spot", new ParsedCallback(released.getAdViewController()));
        LocalAdFetcher.fetch("spot", new BackupAdCallback(vast(released), "spot", "key"));
        assertEquals(JioAdView.AdState.DESTROYED, released.getAdState());
        assertEquals(0, errors.size());
    }

    @Test
    public void readyCallbackMarksPreparedAndHandsParsedDataOn() {
        AdViewController controller = view("native").getAdViewController();
        controller.getJioAdView().setAdState(JioAdView.AdState.RECEIVED);
        List<NativeAdData> results = new ArrayList<>();
        controller.setEventListener(new GifCallback() {
            public void onStart() { }
            public void onResult(NativeAdData data) { results.add(data); }
            public void onEnabledChanged(boolean b) { }
        });
        NativeAdData data = new NativeAdData(new JSONObject());
        new ReadyCallback(controller).onAdReady(data);
        assertSame(data, results.get(0));
        assertEquals(JioAdView.AdState.PREPARED, controller.getJioAdView().getAdState());
    }
}
