/*
 * Loads one VAST document through JioVastAdController and checks the MediaFileSelector it fills.
 * The document has an inline ad with five media files of different delivery, type and bitrate,
 * plus a wrapper ad with a click tracker. buildQualifiedList yields the rows for the device and
 * network, and selectBestMedia picks by type, delivery, network and the view's bitrate cap.
 * network() swaps the active connection in Robolectric's ConnectivityManager shadow, and setUp
 * starts each test on Wi-Fi.
 */
package app.videoselect;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import adcontroller.JioVastAdController;
import com.galsavik.jioads.adinterfaces.JioAdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.*;

/** MediaFileSelector over the VAST model that JioVastAdController fills. */
@RunWith(RobolectricTestRunner.class)
public class MediaFileSelectorTest {
    /**
     * Media files in document order: mp4 1200, flv 500, mp4 300, streaming HLS 800, mp4 600. The
     * subLists below rely on this order.
     */
    private static final String VAST = "<VAST><Ad id=\"a1\" sequence=\"1\"><InLine><AdTitle>T</AdTitle><Creatives>"
            + "<Creative><Linear skipoffset=\"00:00:05\"><Duration>00:01:30.5</Duration>"
            + "<TrackingEvents><Tracking event=\"start\">https://t.example/s</Tracking></TrackingEvents><MediaFiles>"
            + file("progressive", "video/mp4", 1200) + file("progressive", "video/x-flv", 500)
            + file("progressive", "video/mp4", 300) + file("streaming", "application/x-mpegURL", 800)
            + file("progressive", "video/mp4", 600) + "</MediaFiles></Linear></Creative></Creatives></InLine></Ad>"
            + "<Ad id=\"w1\"><Wrapper><Creatives><Creative><Linear><VideoClicks><ClickTracking>https://t.example/w"
            + "</ClickTracking></VideoClicks></Linear></Creative></Creatives></Wrapper></Ad></VAST>";
    private Activity activity;
    private JioAdView view;
    private MediaFileSelector selector;
    private List<MediaFile> files;

    private static String file(String delivery, String type, int bitrate) {
        // The URL ends in the bitrate, so each assert can tell which file won; width and height
        // are the same for all.
        return "<MediaFile delivery=\"" + delivery + "\" type=\"" + type + "\" bitrate=\"" + bitrate
                + "\" width=\"640\" height=\"360\">https://m.example/" + bitrate + "</MediaFile>";
    }

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        view = new JioAdView(activity, "spot", JioAdView.AdType.INSTREAM_VIDEO);
        // The network is set before the controller loads the VAST.
        network(ConnectivityManager.TYPE_WIFI, 0);
        JioVastAdController vast = new JioVastAdController(activity, view, view.getAdViewController().getAdPlayer());
        vast.loadVast(VAST);
        selector = vast.getMediaFileSelector();
        // The first ad's media files, in document order.
        files = selector.getRendition(selector.getAds().get(0)).getMediaFiles();
    }

    private void network(int type, int subtype) {
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, subtype, true, NetworkInfo.State.CONNECTED));
    }

    private String best(List<MediaFile> files, boolean streaming) {
        MediaFile file = selector.selectBestMedia(files, activity, view, streaming);
        return file == null ? null : file.getUrl();
    }

    @Test
    public void buildsTheQualifiedListForTheDevice() {
        List<Object[]> rows = selector.buildQualifiedList(activity, view);
        assertEquals(1, rows.size());
        // The one row on Wi-Fi is the 600 mp4 with ad id a1, title T, size 640 by 360, sequence 1
        // and skip offset 00:00:05. Duration 00:01:30.5 becomes 90 seconds, with the fraction
        // dropped.
        assertArrayEquals(new Object[]{"https://m.example/600", "progressive", "a1", "T", "640", "360", "1", "", "",
                false, null, null, false, "00:00:05", 90}, rows.get(0));
        Creative ad = selector.getAds().get(0);
        assertEquals("https://t.example/s", selector.getTrackingEvents(ad).get(0).url);
        assertEquals(90, selector.getDuration());
        assertEquals("https://t.example/w", selector.getWrapperRendition(selector.getAds().get(1)).getClickTrackers().get(0).url);
        // The inline ad has no wrapper rendition; only the second, wrapper ad carries the click
        // tracker.
        assertNull(selector.getWrapperRendition(ad));

        // With the cache on, repeated builds still give the single 600 row.
        selector.setUseCache(true);
        rows = selector.buildQualifiedList(activity, view);
        assertEquals("https://m.example/600", selector.buildQualifiedList(activity, view).get(0)[0]);
        assertEquals(1, rows.size());
    }

    @Test
    public void durationOfACreativeWithoutEntriesIsZero() {
        JioVastAdController vast = new JioVastAdController(activity, view, view.getAdViewController().getAdPlayer());
        vast.loadVast("<VAST><Ad id=\"e\"><InLine><AdTitle>E</AdTitle><Creatives/></InLine></Ad></VAST>");
        // An ad with no creatives has a duration of 0.
        assertEquals(0, vast.getMediaFileSelector().getDuration());
    }

    @Test
    public void selectsSupportedMediaByBitrateAndDelivery() {
        // On Wi-Fi with progressive delivery the 600 mp4 wins, over the 1200 mp4 and the flv.
        assertEquals("https://m.example/600", best(files, false));
        // Asking for streaming picks the HLS file at 800.
        assertEquals("https://m.example/800", best(files, true));
        // The first three files have no streaming entry, so streaming falls back to the 300 mp4.
        assertEquals("https://m.example/300", best(files.subList(0, 3), true));
        network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EDGE);
        // On EDGE the lowest mp4, 300, is chosen.
        assertEquals("https://m.example/300", best(files, false));
        network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_NR);
        // On NR the 1200 mp4 is chosen.
        assertEquals("https://m.example/1200", best(files, false));
        view.setVideoBitRate(700);
        // A 700 cap rules out 1200, leaving 600 as the highest progressive mp4 at or below it.
        assertEquals("https://m.example/600", best(files, false));
        // A list holding only the flv has nothing selectable, so the result is null.
        assertNull(best(files.subList(1, 2), false));
    }
}
