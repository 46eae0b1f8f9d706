/*
 * Exercises UidFetchController's ways of getting a subscriber id and an advertising id: the
 * operator HTTP lookup with its beacons, stored preferences, secure settings and an STB content
 * provider. Results are read from the controller's static accessors, from the common_prefs
 * preferences, and from a listener that records ids through onEvent and refusals through
 * onAdReady. setUp resets the shared controller and the in-progress flag and re-enables the UID
 * service, so each test starts idle. tearDown stops the local HTTPS servers.
 */
package adcontroller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.galsavik.jioads.adinterfaces.AdError;
import com.galsavik.jioads.adinterfaces.JioAds;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import ads.request.LocalServer;
import ads.request.VolleyRequestManager;
import app.player.AdEventListener;

@RunWith(RobolectricTestRunner.class)
public class UidFetchControllerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences("common_prefs", 0);
    private final List<Object> events = new ArrayList<>();
    private final List<String> errors = new ArrayList<>();
    /**
     * This list is synchronized because the beacon handler adds to it on server threads while the
     * test thread reads it.
     */
    private final List<String> beacons = Collections.synchronizedList(new ArrayList<>());
    private final List<HttpServer> servers = new ArrayList<>();
    /**
     * Body for /v2/users/me. When it is null, the handler answers 500 with the text null.
     */
    private String operatorAnswer;
    private UidFetchController controller;

    private final AdEventListener listener = new AdEventListener() {
        @Override public void onEvent(Object data) { events.add(data); }
        @Override public void onAdReady(AdError error) { errors.add(error.getErrorDescription()); }
    };

    @Before
    public void setUp() {
        UidFetchController.Companion.getInstance(false).reset();
        UidFetchController.Companion.setUidFetchInProgress(false);
        controller = UidFetchController.Companion.getInstance(true);
        JioAds.getInstance().setUidServiceDisabled(false);
        JioAds.getInstance().setLogLevel(JioAds.LogLevel.DEBUG);
        // Clears the shared request manager and the captured logs, so nothing carries over from an
        // earlier test.
        VolleyRequestManager.setInstance(null);
        ShadowLog.clear();
    }

    @After
    public void tearDown() {
        for (HttpServer s : servers) s.stop(0);
    }

    /**
     * Looks through log lines captured under the merc tag for one containing the text.
     */
    private boolean logged(String text) {
        return ShadowLog.getLogsForTag("merc").stream().anyMatch(l -> l.msg.contains(text));
    }

    private void startOperatorHosts() throws Exception {
        // Sets the operator name the controller accepts. With any other name, fetchUidForPhone
        // refuses, as the refusal test shows.
        shadowOf(app.getSystemService(TelephonyManager.class)).setNetworkOperatorName("jionet");
        // both operator hosts resolve to this machine and are served over HTTPS
        HttpServer operator = LocalServer.https(443);
        operator.createContext("/v2/users/me", ex -> LocalServer.reply(ex, operatorAnswer == null ? 500 : 200, String.valueOf(operatorAnswer)));
        operator.createContext("/beacon/anb.gif", ex -> {
            // The timestamp pair is stripped so beacons compare as fixed text:
            // bst=hit&dt=1&timestamp=123 becomes bst=hit&dt=1.
            beacons.add(ex.getRequestURI().getQuery().replaceAll("&timestamp=\\d+", ""));
            LocalServer.reply(ex, 200, "");
        });
        servers.add(operator);
    }

    @Test
    public void fetchUidOnJionetStoresSubscriberIdAndSendsBeacons() throws Exception {
        startOperatorHosts();
        operatorAnswer = "{\"sessionAttributes\":{\"user\":{\"subscriberId\":\"SUB123\"}}}";
        controller.fetchUidForPhone(app, listener);
        // Beacons arrive asynchronously, so the test waits for both before asserting.
        LocalServer.await(() -> beacons.size() == 2);
        // onEvent got the id once, and it is stored both in preferences and in the static field.
        // The fetching flag is clear again.
        assertEquals("[SUB123]", events.toString());
        assertEquals("SUB123", prefs.getString("subscriberId_key", null));
        assertEquals("SUB123", UidFetchController.Companion.getSubscriberId());
        assertFalse(UidFetchController.Companion.isUidFetching());
        assertTrue(beacons.toString(), beacons.contains("bst=hit&dt=1"));
        assertTrue(beacons.toString(), beacons.contains("bst=success&uid=SUB123&dt=1"));
    }

    @Test
    public void badOperatorAnswerSendsFailBeacon() throws Exception {
        startOperatorHosts();
        // This answer lacks sessionAttributes.user, so no subscriber id can be read and a fail
        // beacon is sent.
        operatorAnswer = "{\"sessionAttributes\":{}}";
        controller.fetchUidForPhone(app, listener);
        LocalServer.await(() -> beacons.contains("bst=fail&dt=1"));
        // In the second case the server answers 500. Each attempt sends its own hit and fail
        // beacons, four in all.
        operatorAnswer = null;
        controller.fetchUidForPhone(app, listener);
        LocalServer.await(() -> beacons.size() == 4);
        // Filtering out the hit beacons leaves exactly one fail beacon per attempt.
        assertEquals("[bst=fail&dt=1, bst=fail&dt=1]", beacons.stream().filter(b -> !b.contains("hit")).toList().toString());
        assertEquals("[Not able to fetch uid, Not able to fetch uid]", errors.toString());
        assertNull(prefs.getString("subscriberId_key", null));
        assertTrue(events.isEmpty());
    }

    @Test
    public void fetchUidForPhoneRefusesWhenDisabledBusyOrNotOnJio() {
        // Three refusals in order: the service is disabled, a fetch is already running, and the
        // operator name is not the accepted one. Each refusal is reported through onAdReady with
        // its own message.
        JioAds.getInstance().setUidServiceDisabled(true);
        assertTrue(JioAds.getInstance().isUidServiceDisabled());
        controller.fetchUidForPhone(app, listener);
        JioAds.getInstance().setUidServiceDisabled(false);
        UidFetchController.Companion.setUidFetchInProgress(true);
        controller.fetchUidForPhone(app, listener);
        UidFetchController.Companion.setUidFetchInProgress(false);
        shadowOf(app.getSystemService(TelephonyManager.class)).setNetworkOperatorName("Other");
        controller.fetchUidForPhone(app, listener);
        assertEquals("[UID service is disabled, UID service is already processing, "
                + "Not connected with Jio network so can't fetch uid]", errors.toString());
        assertFalse(UidFetchController.Companion.isUidFetching());
        assertTrue(events.isEmpty());
    }

    @Test
    public void phoneAdvidWithoutAdvertisingIdClientFallsBackToStoredId() {
        // Without the AdvertisingIdClient class, the fetch logs its absence and a failure, and it
        // leaves advid null.
        controller.startPhoneAdvidFetch(app);
        assertTrue(logged("AdvertisingIdClient dependency not found"));
        assertTrue(logged("fetchAdvertisingId failure"));
        assertNull(UidFetchController.Companion.getAdvid());

        prefs.edit().putString("advid", "stored-advid").commit();
        // Once an advid is stored in preferences, the same call uses it.
        controller.startPhoneAdvidFetch(app);
        assertEquals("stored-advid", UidFetchController.Companion.getAdvid());
        assertTrue(logged("Advertising Id received"));
    }

    @Test
    public void fireTvReadsLimitAdTrackingAndAdvertisingId() {
        android.content.ContentResolver cr = app.getContentResolver();
        // A limit_ad_tracking value of 1 sets both the static flag and the limitAdTracking
        // preference.
        Settings.Secure.putInt(cr, "limit_ad_tracking", 1);
        controller.handleFireTv(app);
        assertTrue(UidFetchController.Companion.isLimitAdTracking());
        assertTrue(prefs.getBoolean("limitAdTracking", false));

        Settings.Secure.putInt(cr, "limit_ad_tracking", 2);
        // A value of 2 makes handleFireTv log that the id is not supported.
        controller.handleFireTv(app);
        assertTrue(logged("Adv ID not supported"));

        // With 0, the advertising_id setting goes into advid and the advid preference, and the
        // limit flag is cleared.
        Settings.Secure.putInt(cr, "limit_ad_tracking", 0);
        Settings.Secure.putString(cr, "advertising_id", "fire-id");
        controller.handleFireTv(app);
        assertEquals("fire-id", UidFetchController.Companion.getAdvid());
        assertFalse(UidFetchController.Companion.isLimitAdTracking());
        assertEquals("fire-id", prefs.getString("advid", null));
    }

    @Test
    public void stbFetchReadsAdvidAndSubidFromContentProvider() {
        // Before any provider is registered, the query finds nothing and no ids are set.
        controller.startStbFetch(app);
        assertNull(UidFetchController.Companion.getAdvid());
        assertNull(prefs.getString("subscriberId_key", null));

        // Registers StbProvider under the authority the controller queries, so its one row
        // supplies advid and subid.
        Robolectric.setupContentProvider(StbProvider.class, "com.galsavik.stbadservice.SubscriberIdProvider");
        controller.startStbFetch(app);
        assertEquals("stb-advid", UidFetchController.Companion.getAdvid());
        assertEquals("stb-sub", UidFetchController.Companion.getSubscriberId());
        // The STB path stores the advid under storeAdvertisingId, a different key from the advid
        // key used by the other paths.
        assertEquals("stb-advid", prefs.getString("storeAdvertisingId", null));
        assertEquals("stb-sub", prefs.getString("subscriberId_key", null));
    }

    @Test
    public void uidFetchHandlersAreCancelledAfterTwoSeconds() throws Exception {
        AtomicInteger cancelled = new AtomicInteger();
        long start = System.nanoTime();
        controller.addUidFetchHandler(cancelled::incrementAndGet);
        controller.addUidFetchHandler(cancelled::incrementAndGet);
        LocalServer.await(() -> cancelled.get() == 2);
        // Both handlers were cancelled, and not before 1.9 seconds, which leaves slack below the
        // two-second delay.
        assertTrue(System.nanoTime() - start >= 1_900_000_000L);
    }

    /** The STB ad service's content provider: one row with advid and subid. */
    public static class StbProvider extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * Answers every query with the same single row, whatever the URI, projection, selection or
         * sort order.
         */
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(new String[]{"advid", "subid"});
            c.addRow(new Object[]{"stb-advid", "stb-sub"});
            return c;
        }
        @Override public String getType(Uri u) { return null; }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }
}
