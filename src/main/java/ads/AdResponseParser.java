/*
 * Turns JSON response strings into model objects through two entry points on the shared Companion.
 * parseMetadata builds a VideoInfo from top-level content fields and a "slots" object, giving each
 * slot one item with its start and end timestamps and its raw product array. parseAds walks a
 * nested ad payload, hands each ad's inner JSON to AdParser, picks a banner size with
 * SizeSelector, and collects the AdData objects plus a GifRequest per ad id. The two handle errors
 * differently. parseMetadata prints the error and returns null. parseAds logs failures inside the
 * nested walk and keeps going, but lets errors at the top levels escape.
 */
package ads;

import android.text.TextUtils;

import com.galsavik.jioads.util.Utility;

import kotlin.Pair;

import kotlin.jvm.internal.DefaultConstructorMarker;

import app.timer.Logger;

import app.nativeads.GifRequest;

import videoinfo.VideoInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class AdResponseParser {
    /**
     * The Companion holds no state, so this one instance serves every call.
     */
    public static final Companion Companion = new Companion(null);

    public static final class Companion {
        private Companion() {
        }

        /**
         * The marker argument is ignored; this only forwards to the private constructor, which is
         * how the field above creates the instance with null.
         */
        public /* synthetic */ Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        /**
         * Returns null for a null or empty response and for any parse failure. Otherwise it
         * returns a VideoInfo that has only the fields actually present in the JSON set.
         */
        public final VideoInfo parseMetadata(String response) {
            if (!TextUtils.isEmpty(response)) {
                try {
                    VideoInfo videoinfo = new VideoInfo();
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.has("primaryContentId")) {
                        videoinfo.setName(jsonObject.optString("primaryContentId"));
                    }
                    if (jsonObject.has("contentId")) {
                        videoinfo.setUrl(jsonObject.optString("contentId"));
                    }
                    if (jsonObject.has("contentSource")) {
                        videoinfo.setType(jsonObject.optString("contentSource"));
                    }
                    // Items are set only when "slots" is a JSON object; a missing or non-object
                    // value leaves the item list unset rather than empty.
                    if (jsonObject.has("slots")) {
                        JSONObject slots = jsonObject.optJSONObject("slots");
                        if (slots != null) {
                            // Items are added in the order the keys are iterated and are not
                            // sorted by timestamp.
                            Iterator<String> keys = slots.keys();
                            ArrayList<VideoInfo.ParsedItem> items = new ArrayList<>();
                            while (keys.hasNext()) {
                                String slotId = keys.next();
                                JSONObject slot = slots.optJSONObject(slotId);
                                // Slot values that are not objects are skipped silently.
                                if (slot != null) {
                                    VideoInfo.ParsedItem.Timing timing = new VideoInfo.ParsedItem.Timing();
                                    // optLong yields 0 when the field is missing or not numeric.
                                    // For example, a slot without "endTimeStamp" gets an end of 0.
                                    long startTime = slot.optLong("startTimeStamp");
                                    long endTime = slot.optLong("endTimeStamp");
                                    // This stays null if "product" is absent or not an array; the
                                    // array is stored as-is, not parsed.
                                    JSONArray products = slot.optJSONArray("product");
                                    timing.setStart(Long.valueOf(startTime));
                                    timing.setEnd(Long.valueOf(endTime));
                                    VideoInfo.ParsedItem parsedItem = new VideoInfo.ParsedItem();
                                    parsedItem.setLabel(slotId);
                                    parsedItem.setRange(timing);
                                    parsedItem.setData(products);
                                    items.add(parsedItem);
                                }
                            }
                            videoinfo.setItems(items);
                        }
                    }
                    return videoinfo;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        /**
         * Reads the nested path result.asi.<slot>.cmps.dd.<key>.ads.<adId>.ad and returns the
         * parsed ads plus their image requests. size must hold at least two values, width then
         * height, or the index error escapes through sneakyThrow. If "success" is missing, empty
         * or not "true", both returned collections are empty rather than null.
         */
        public final Pair<ArrayList<AdData>, HashMap<String, GifRequest>> parseAds(String response, int[] size) {
            // The outer catch also covers a malformed or null response and a non-object "result".
            // JSONException is checked, so sneakyThrow lets it propagate without being declared.
            try {
                // Requested ad size (width, height)
                Pair<Integer, Integer> adSize = new Pair<>(size[0], size[1]);

                ArrayList<AdData> adDataList = new ArrayList<>();
                HashMap<String, GifRequest> imageRequests = new HashMap<>();

                JSONObject jsonObject  = new JSONObject(response);

                if (jsonObject.has("success")) {
                    String success = jsonObject.optString("success");

                    if (!TextUtils.isEmpty(success)) {
                        // parseBoolean ignores case, so "TRUE" passes, while "1" or "yes" fall
                        // through to empty results.
                        if (Boolean.parseBoolean(success)) {

                            //for checking the result object
                            if (jsonObject.has("result")) {

                                // Unlike the opt calls elsewhere, getJSONObject throws when
                                // "result" is not an object, and that error leaves through the
                                // outer catch.
                                JSONObject result = jsonObject.getJSONObject("result");
                                //for checking the result.asi object
                                if (result.has("asi")) {
                                    JSONObject asi = result.optJSONObject("asi");

                                    // A non-object "asi" becomes an empty iterator, so the loop is
                                    // skipped and empty collections are returned.
                                    Iterator<String> slotKeys = asi != null ? asi.keys() : Collections.<String>emptyIterator();
                                    while (slotKeys.hasNext()) {
                                        // There are three nested catch levels: per slot, per dd
                                        // entry and per single ad. A failure is logged and drops
                                        // only the unit it occurred in, so the rest of the payload
                                        // is still parsed.
                                        try {
                                            JSONObject adSlot = asi.optJSONObject(slotKeys.next());

                                            if (adSlot != null) {
                                                JSONObject cmps = adSlot.optJSONObject("cmps");

                                                if (cmps != null) {
                                                    JSONObject dd = cmps.optJSONObject("dd");

                                                    if (dd != null) {
                                                        Iterator<String> ddKeys = dd.keys();
                                                        while (ddKeys.hasNext()) {
                                                            try {
                                                                JSONObject obj = dd.optJSONObject(ddKeys.next());

                                                                if (obj != null) {
                                                                    JSONObject ads = obj.optJSONObject("ads");

                                                                    if (ads != null) {
                                                                        Iterator<String> adsKeys = ads.keys();
                                                                        while (adsKeys.hasNext()) {
                                                                            // The key under "ads" becomes the ad id. It is
                                                                            // logged at error level for every ad, not just on
                                                                            // failure.
                                                                            String adId = adsKeys.next();
                                                                            Logger.
                                                                                    logWriter.
                                                                                    error("AdId: " + adId);
                                                                            JSONObject adsObj = ads.optJSONObject(adId);
                                                                            if (adsObj != null) {
                                                                                try {
                                                                                    // The "ad" field is itself a JSON string holding an
                                                                                    // object, so it is parsed a second time here.
                                                                                    String ad = adsObj.optString("ad");

                                                                                    if (!TextUtils.isEmpty(ad)) {
                                                                                        JSONObject adObj = new JSONObject(ad);

                                                                                        AdData adData = new AdParser().parse(adObj);
                                                                                        adData.setAdId(adId);

                                                                                        // The image data holds one banner per size key
                                                                                        String imageData = adData.getImageData();

                                                                                        // The image data must be a JSON object string keyed
                                                                                        // by size. If it is null or not JSON, this throws
                                                                                        // and only this ad is dropped.
                                                                                        JSONObject jsonImageObj = new JSONObject(imageData);
                                                                                        Iterator<String> images = jsonImageObj.keys();

                                                                                        List<String> availableList = new ArrayList<>();
                                                                                        while (images.hasNext()) {
                                                                                            availableList.add(images.next());
                                                                                        }

                                                                                        Logger.logWriter.debug("Available List = " + availableList);
                                                                                        // When no size fits, the result is null and the ad
                                                                                        // is added to neither collection.
                                                                                        Pair<Integer, Integer> selectedSize =
                                                                                                SizeSelector.Companion.selectSize(adSize, availableList);

                                                                                        if (selectedSize != null) {

                                                                                            Logger.logWriter.debug("Selected Size: " +
                                                                                                    selectedSize.getFirst() + " X " + selectedSize.getSecond()
                                                                                            );


                                                                                            // The key is rebuilt as width + "x" + height, so the
                                                                                            // selected pair must match an available key exactly.
                                                                                            // For example, (320, 50) looks up "320x50".
                                                                                            String selectedBanner = jsonImageObj
                                                                                                    .optString(selectedSize.getFirst() + "x" + selectedSize.getSecond());


                                                                                            // From here on, getImageData returns the banner
                                                                                            // itself rather than the size map.
                                                                                            adData.setImageData(selectedBanner);
                                                                                            adDataList.add(adData);
                                                                                            // The map is keyed by ad id. A duplicate id under
                                                                                            // another slot or dd entry replaces the earlier
                                                                                            // request here, while adDataList keeps both ads.
                                                                                            imageRequests.put (adId,new GifRequest(adData.getImageData(), null, selectedSize.getFirst(), selectedSize.getSecond(), false));

                                                                                        }
                                                                                    }
                                                                                } catch (Exception e) {
                                                                                    Logger.logWriter
                                                                                            .error(Utility.printStacktrace(e));
                                                                                }
                                                                            }
                                                                        }
                                                                    }

                                                                }
                                                            } catch (Exception e) {
                                                                Logger.logWriter
                                                                        .error(String.valueOf(Utility.printStacktrace(e)));
                                                            }
                                                        }

                                                    }
                                                }
                                            }

                                        } catch (Exception e) {
                                            Logger.logWriter
                                                    .error(String.valueOf(Utility.printStacktrace(e)));
                                        }
                                    }

                                }
                            }

                        }
                    }
                }
                // Both collections follow the traversal order of slots, dd entries and ads. They
                // are empty, never null, when nothing qualifies.
                return new Pair<>(adDataList, imageRequests);
            } catch (Throwable th) {
                throw sneakyThrow(th);
            }
        }

        // Rethrows checked exceptions without declaring them
        @SuppressWarnings("unchecked")
        private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
            // T is inferred as RuntimeException at the call site, so no throws clause is needed.
            // The cast is erased at runtime, so the original throwable is rethrown unchanged. The
            // declared return type only lets callers write "throw sneakyThrow(th)"; the method
            // never returns.
            throw (T) thrown;
        }
    }

}
