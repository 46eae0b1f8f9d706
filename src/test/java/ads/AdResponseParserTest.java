/*
 * Feeds AdResponseParser.parseAds responses in the nested xray shape, together with a requested
 * width and height. The tests check which ads survive, how their fields map onto AdData, and which
 * GifRequest each kept ad gets. SizeSelector.selectSize is tested on its own with lists of size
 * keys.
 */
package ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.nativeads.GifRequest;
import kotlin.Pair;

/** Xray ad responses read into AdData, sizes chosen by SizeSelector. */
@RunWith(RobolectricTestRunner.class)
public class AdResponseParserTest {

    /** An xray response with the given "ads" entries (each value the JSON text of one ad). */
    static String response(String success, String... idAndAd) {
        // Each ad's JSON is quoted into a string under "ad", so response("true", "a", "{}") yields
        // "ads":{"a":{"ad":"{}"}}. idAndAd alternates id and ad text, so an odd count throws.
        StringBuilder ads = new StringBuilder();
        for (int i = 0; i < idAndAd.length; i += 2) {
            ads.append(i == 0 ? "" : ",").append(JSONObject.quote(idAndAd[i]))
                    .append(":{\"ad\":").append(JSONObject.quote(idAndAd[i + 1])).append("}");
        }
        return "{\"success\":\"" + success + "\",\"result\":{\"asi\":{\"slot1\":{\"cmps\":{\"dd\":{\"k1\":{\"ads\":{"
                + ads + "}}}}}}}}";
    }

    @Test
    public void parseAdsReadsEachAdAndKeepsThoseWithASize() {
        String good = "{\"title\":\"Shoes\",\"ctaText\":\"Buy now\",\"amount\":1500,\"price\":\"1875\",\"discount\":20,"
                + "\"icon\":\"http://h/icon.png\",\"images\":{\"600x500\":\"http://h/big.png\",\"300x250\":\"http://h/a.png\"},"
                + "\"primaryUrl\":\"http://h/p\",\"fallbackUrl\":\"http://h/f\",\"ctaTracker\":\"http://h/cta\","
                + "\"clickTrackingUrl\":\"http://h/ct\",\"impTrackers\":[\"http://h/i1\",\"http://h/i2\"],"
                + "\"clickTrackers\":[\"http://h/c1\"]}";
        // Here images is not an object, so this ad is skipped without failing the others.
        String badImages = "{\"title\":\"Bad\",\"images\":\"not an object\"}";
        // The only image is 320x50, whose shape differs from 300x250, so this ad is dropped.
        String noSize = "{\"title\":\"Banner\",\"images\":{\"320x50\":\"http://h/b.png\"}}";
        Pair<java.util.ArrayList<AdData>, java.util.HashMap<String, GifRequest>> parsed =
                AdResponseParser.Companion.parseAds(response("true", "bad", badImages, "ad1", good, "ad2", noSize),
                        new int[]{300, 250});

        assertEquals(1, parsed.getFirst().size());
        AdData ad = parsed.getFirst().get(0);
        assertEquals("ad1", ad.getAdId());
        assertEquals("Shoes", ad.getHeadline());
        // title becomes the headline and ctaText becomes the body.
        assertEquals("Buy now", ad.getBody());
        assertEquals(1500, ad.getAmount());
        assertEquals("1875", ad.getPrice());
        assertEquals(20, ad.getDiscount());
        assertEquals("http://h/icon.png", ad.getIconimage());
        // The exact 300x250 image wins over the larger 600x500 of the same shape.
        assertEquals("http://h/a.png", ad.getImageData());
        assertEquals("http://h/p", ad.getPrimaryUrl());
        assertEquals("http://h/f", ad.getFallbackUrl());
        assertEquals("http://h/cta", ad.getCtaTracker());
        assertEquals("http://h/ct", ad.getClickTrackingUrl());
        assertEquals(Arrays.asList("http://h/i1", "http://h/i2"), ad.getImpressionTrackers());
        assertEquals(Arrays.asList("http://h/c1"), ad.getClickTrackers());

        // There is one GifRequest per kept ad, keyed by ad id, caching the chosen image at the
        // requested size.
        assertEquals(1, parsed.getSecond().size());
        GifRequest request = parsed.getSecond().get("ad1");
        assertEquals("http://h/a.png", request.getCacheKey());
        assertEquals(300, request.getWidth());
        assertEquals(250, request.getHeight());
    }

    @Test
    public void parseAdsGivesNothingUnlessSuccessIsTrue() {
        String ad = "{\"title\":\"T\",\"images\":{\"300x250\":\"http://h/a.png\"}}";
        for (String json : new String[]{response("false", "a", ad), response("", "a", ad),
                "{\"result\":{}}"}) {
            Pair<java.util.ArrayList<AdData>, java.util.HashMap<String, GifRequest>> parsed =
                    AdResponseParser.Companion.parseAds(json, new int[]{300, 250});
            assertTrue(parsed.getFirst().isEmpty());
            assertTrue(parsed.getSecond().isEmpty());
        }
        // TRUE in capitals still counts, so the success check ignores case.
        assertEquals(1, AdResponseParser.Companion.parseAds(response("TRUE", "a", ad), new int[]{300, 250})
                .getFirst().size());
    }

    @Test
    public void selectSizeTakesTheExactSizeElseTheNearestOfTheSameShape() {
        List<String> keys = Arrays.asList("bad", "600x500", "1200x1000", "300x250", "320x50");
        assertEquals(new Pair<>(300, 250), SizeSelector.Companion.selectSize(new Pair<>(300, 250), keys));
        // 480x400 has a 6:5 shape, so of the keys 1200x1000 and 600x500 the nearer 600x500 is
        // chosen. The keys x and 320x50 are skipped.
        assertEquals(new Pair<>(600, 500), SizeSelector.Companion.selectSize(new Pair<>(480, 400),
                Arrays.asList("1200x1000", "x", "600x500", "320x50")));
        // 640x100 matches only 320x50 by shape (6.4:1), so a smaller size is accepted.
        assertEquals(new Pair<>(320, 50), SizeSelector.Companion.selectSize(new Pair<>(640, 100), keys));
        assertNull(SizeSelector.Companion.selectSize(new Pair<>(300, 600), keys));
        // Keys with a leading zero or a capital X are not read as sizes.
        assertNull(SizeSelector.Companion.selectSize(new Pair<>(300, 250), Arrays.asList("0300x250", "300X250")));
    }
}
