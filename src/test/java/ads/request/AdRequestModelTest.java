/*
 * Checks that AdRequestModel's equals and hashCode depend only on what its constructor receives,
 * and not on the request id, ad index or request time set on it afterwards.
 */
package ads.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Context;

import com.galsavik.jioads.adinterfaces.JioAdView;
import com.galsavik.jioads.util.AdUtil;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdRequestModelTest {
    private final Context ctx = RuntimeEnvironment.getApplication();
    private final String[] removeKeys = {"k"};

    /**
     * Only the spot and count vary between calls, so two calls with the same two arguments are
     * expected to build equal models.
     */
    private AdRequestModel model(String spot, Integer count) {
        HashMap<String, String> predefined = new HashMap<>();
        predefined.put("p", "1");
        Map<String, String> meta = new HashMap<>();
        meta.put("m", "2");
        return new AdRequestModel(ctx, spot, predefined, removeKeys, AdUtil.Orientation.VERTICAL, false,
                "com.example", meta, "adv", "sub", 5000, "store", true, JioAdView.AdType.INTERSTITIAL,
                Arrays.asList(AdUtil.AdSize.SIZE_160x600), count, 30, 5, false, "320x50");
    }

    @Test
    public void equalityAndHashFollowConstructorFields() {
        AdRequestModel a = model("spot", 2);
        AdRequestModel b = model("spot", 2);
        // These three setters change the model after construction, and the assertions below expect
        // equality and hash code to stay the same.
        b.setRequestId("r1");
        b.setAdIndex(3);
        b.setRequestTime(99L);
        assertEquals(a, b);
        assertEquals(a.hashCode(), b.hashCode());
        assertNotEquals(a, model("other", 2));
        // A null count compared with 2 must give false rather than throw, so equals has to handle
        // a null count.
        assertNotEquals(a, model("spot", null));
        // The hash codes for counts 2 and 3 are expected to differ, so count must take part in
        // hashCode as well as in equals.
        assertNotEquals(a.hashCode(), model("spot", 3).hashCode());
    }
}
