/*
 * Picks one media file for each creative in the ad list and packs each usable creative into a
 * 15-slot row for playback. buildQualifiedList walks the list given to setAds. A container
 * creative becomes a row straight from its container fields. Any other creative gets its linear
 * rendition from getRendition and a file from selectBestMedia, which filters by supported type,
 * then by delivery type, then picks by bitrate against a developer-set or network-derived cap.
 * Rows are kept in qualifiedVideoUrls and, when useCache is set, copied into cachedRows; later
 * builds return those cached rows until setNeedsRebuild(true) empties both lists.
 * getDeliveryTypeAt reads the delivery slot back out of whichever list holds rows.
 */
package app.videoselect;

import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;

import adcontroller.AdViewController;
import app.timer.Logger;
import com.galsavik.jioads.adinterfaces.JioAdView;
import com.galsavik.jioads.util.AdUtil;
import com.galsavik.jioads.util.Utility;

import java.util.ArrayList;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class MediaFileSelector {
    private String vastUrl;
    private boolean pendingRequest;
    /**
     * Stored and returned as given; the per-row label in buildQualifiedList comes from
     * getCreativeLabel, not from here.
     */
    private String adLabel = "";
    /**
     * Held by reference from setAds, so changes the caller makes to that list are seen by the next
     * build.
     */
    private List<Creative> ads = new ArrayList<>();

    /**
     * Filled from qualifiedVideoUrls only when useCache is true; while it is non-empty,
     * buildQualifiedList returns a copy of it without walking the ads.
     */
    private final List<Object[]> cachedRows = new ArrayList<>();
    /**
     * Rows from the latest build. It is set to null on a cache hit and recreated on the next
     * rebuild, so readers check for null.
     */
    private List<Object[]> qualifiedVideoUrls = new ArrayList<>();
    /**
     * Overwritten with the chosen file's delivery for each media row, so after a build it holds
     * the value from the last row added.
     */
    private String deliveryType = "streaming";
    private boolean useCache;
    /**
     * One-shot flag: the next buildQualifiedList empties both row lists and clears it.
     */
    private boolean needsRebuild;

    /**
     * Binary search over a list sorted ascending by sortByBitrate, keyed on the minimum bitrate
     * when set, else bitrate. It returns the exact match, otherwise the nearest lower entry, and 0
     * when every entry is higher. Example: bitrates [300, 600, 1200] and a request of 800 give
     * index 1 (600); a request of 100 gives index 0 (300).
     */
    private int findBitrateIndex(List<MediaFile> mediaFilesList, int indexMin, int indexMax, int requiredBitrate) {
        // Result used once the range is empty: the entry just below indexMin, which is the nearest
        // lower bitrate, clamped to 0 when the search ran off the low end.
        int requiredIndex = indexMin - 1;
        if (indexMin == 0) {
            requiredIndex = indexMin;
        }
        if (indexMax >= indexMin) {
            // Midpoint is taken as min plus half the span rather than (min + max) / 2, so the sum
            // cannot overflow int.
            int middleIndex = (indexMin + ((indexMax - indexMin) / 2));
            try {
                String bitrate = null;
                MediaFile mediaFile = mediaFilesList.get(middleIndex);
                // Minimum bitrate takes precedence over bitrate when it is non-empty, matching the
                // key that compareBitrates sorted on.
                if (!TextUtils.isEmpty(mediaFile != null ? mediaFile.getMinBitrate() : null)) {
                    MediaFile mediaFile1 = mediaFilesList.get(middleIndex);
                    if (mediaFile1 != null) {
                        bitrate = mediaFile1.getMinBitrate();
                    }
                } else {
                    MediaFile mediaFile1 = mediaFilesList.get(middleIndex);
                    if (mediaFile1 != null) {
                        bitrate = mediaFile1.getBitrate();
                    }
                }
                // If the element is present at the middle
                // itself
                if (bitrate != null && Integer.parseInt(bitrate) == requiredBitrate) {
                    return middleIndex;
                }
                // If element is smaller than middle then
                // it can only be present in left subarray
                else if (bitrate != null && Integer.parseInt(bitrate) > requiredBitrate) {
                    return findBitrateIndex(mediaFilesList, indexMin, middleIndex - 1, requiredBitrate);
                } else {
                    // Else the element can only be present
                    // in right subarray
                    return findBitrateIndex(mediaFilesList, middleIndex + 1, indexMax, requiredBitrate);
                }

            } catch (Exception ex) {
                return middleIndex;
            }
        } else {
            return requiredIndex;
        }
    }

    /**
     * Ascending comparator on the same key as findBitrateIndex: minimum bitrate when non-empty,
     * else bitrate. A null entry, a null bitrate (unboxing a null Integer) or a non-numeric value
     * throws inside the try, leaving that key at 0, so such entries sort first. Example: keys 600
     * and 1200 give -600, placing the 600 entry ahead.
     */
    private static int compareBitrates(MediaFile a, MediaFile b) {
        int bitrate1 = 0;
        int bitrate2 = 0;

        try {
            bitrate1 = TextUtils.isEmpty(a != null ? a.getMinBitrate() : null)
                    ? (a != null ? a.getBitrate() != null ? Integer.parseInt(a.getBitrate()) : null : null)
                    : (a != null ? a.getMinBitrate() != null ? Integer.parseInt(a.getMinBitrate()) : null : null);
        } catch (Exception e) {
        }

        try {
            bitrate2 = TextUtils.isEmpty(b != null ? b.getMinBitrate() : null)
                    ? (b != null ? b.getBitrate() != null ? Integer.parseInt(b.getBitrate()) : null : null)
                    : (b != null ? b.getMinBitrate() != null ? Integer.parseInt(b.getMinBitrate()) : null : null);
        } catch (Exception e) {
        }
        return bitrate1 - bitrate2;
    }

    /**
     * Keeps files whose delivery is "streaming" when streaming is enabled, otherwise "progressive".
     * Null entries and other types are dropped, and a new list is returned.
     */
    private final List<MediaFile> filterByDeliveryType(List<MediaFile> files, boolean isStreamingEnabled) {
        List<MediaFile> filtered = new ArrayList<>();
        if (files != null) {
            for (MediaFile file : files) {
                if (file != null) {
                    if ((isStreamingEnabled && Intrinsics.areEqual("streaming", file.getDelivery())) ||
                            (!isStreamingEnabled && Intrinsics.areEqual("progressive", file.getDelivery()))) {
                        filtered.add(file);
                    }
                }
            }
        }
        // A separate list is returned; selectBestMedia copies it with toMutableList before
        // anything sorts it.
        return CollectionsKt.toList(filtered);
    }

    /**
     * Sorts supportedFile in place, so callers pass a copy. The list needs at least one entry, and
     * a non-numeric minimum bitrate or bitrate on the chosen file throws out of here.
     */
    private final MediaFile selectByBitrate(int requestedBitRate, List<MediaFile> supportedFile) {
        Logger.LogWriter logWriter = Logger.writer;
        logWriter.debug("Checking for requestedBitRate: " + requestedBitRate);
        // Logged before and after the in-place sort so the reordering shows up in the debug
        // output.
        logBitrateList(supportedFile);
        sortByBitrate(supportedFile);
        logBitrateList(supportedFile);
        // For an empty list this gets index 0 and the get below throws.
        int bitratePos = findBitrateIndex(supportedFile, 0, supportedFile.size() - 1, requestedBitRate);
        MediaFile mediaFile = supportedFile.get(bitratePos);
        logWriter.debug("BitRate at index: " + bitratePos + " bitrate: " + (mediaFile != null ? mediaFile.getBitrate() : null)
                + " minbitrate: " + (mediaFile != null ? mediaFile.getMinBitrate() : null));
        // The step-down is only considered when bitrate is non-empty, even though the comparison
        // key may be the minimum bitrate.
        if (mediaFile != null && !TextUtils.isEmpty(mediaFile.getBitrate())) {
            boolean hasLowerBitrate = false;
            Integer calculatedBitRate = !TextUtils.isEmpty(mediaFile.getMinBitrate())
                    ? (mediaFile.getMinBitrate() != null ? Integer.parseInt(mediaFile.getMinBitrate()) : null)
                    : (mediaFile.getBitrate() != null ? Integer.parseInt(mediaFile.getBitrate()) : null);
            // Steps down to the previous, lower entry when the found key is above the request,
            // unless it is already the first entry. Example: for [300, 600, 1200], a found index 2
            // (1200) with a request of 800 moves to index 1 (600).
            if (calculatedBitRate != null && calculatedBitRate > requestedBitRate && bitratePos != 0) {
                hasLowerBitrate = true;
            }
            if (hasLowerBitrate) {
                mediaFile = supportedFile.get(bitratePos - 1);
                logWriter.debug("Bitrate at index: " + (bitratePos - 1) + " : " + (mediaFile != null ? mediaFile.getBitrate() : null)
                        + " and url: " + (mediaFile != null ? mediaFile.getDelivery() : null));
            }
        }
        return mediaFile;
    }

    /**
     * Drops null files and those whose type is null or unsupported, logging each one.
     */
    private final List<MediaFile> filterSupportedTypes(List<MediaFile> files) {
        List<MediaFile> supported = new ArrayList<>();
        if (files != null) {
            for (MediaFile file : files) {
                if (file != null && file.getType() != null &&
                        AdUtil.MimeType.companion.isSupportedType(file.getType())) {
                    supported.add(file);
                } else {
                    // Null files are logged here as "Unsupported type: null" along with files
                    // whose type is null or rejected.
                    Logger.writer.debug("Unsupported type: " + (file != null ? file.getType() : null));
                }
            }
        }
        return CollectionsKt.toList(supported);
    }

    /**
     * "HH:MM:SS" (seconds may carry ".mmm") in whole seconds. A string with fewer than three
     * colon-separated parts throws, as does a non-numeric part that is not "00".
     */
    private final int parseDuration(String durationString) {
        // Split on ":" with no limit, so "01:02:03.5" gives ["01", "02", "03.5"].
        List<String> durationSplit = durationString != null ? StringsKt.split(durationString, new String[]{":"}, false, 0) : null;
        int seconds = 0;
        // A part equal to "00" is skipped, not parsed. Example: "01:02:03.5" gives 3600 + 120 + 3
        // = 3723 seconds.
        if (!Intrinsics.areEqual(durationSplit != null ? durationSplit.get(0) : null, "00")) {
            Integer firstValue = durationSplit != null && durationSplit.get(0) != null
                    ? Integer.valueOf(Integer.parseInt(durationSplit.get(0))) : null;
            seconds += firstValue.intValue() * 3600;
        }
        if (!Intrinsics.areEqual(durationSplit != null ? durationSplit.get(1) : null, "00")) {
            seconds += Integer.parseInt(durationSplit != null ? durationSplit.get(1) : null) * 60;
        }
        if (!Intrinsics.areEqual(durationSplit != null ? durationSplit.get(2) : null, "00")) {
            // The seconds part is read as a double and cast to int, which drops the fraction, so
            // "03.5" adds 3.
            seconds += (int) Double.parseDouble(durationSplit != null ? durationSplit.get(2) : null);
        }
        return seconds;
    }

    /**
     * Sorts in place, ascending by compareBitrates; entries whose key cannot be read count as 0
     * and end up first.
     */
    private void sortByBitrate(List<MediaFile> mediaFilesList) {
        CollectionsKt.sortWith(mediaFilesList, (a, b) -> compareBitrates(a, b));
    }

    /**
     * Never null: returns "" when the in-line part or its title is missing or empty.
     */
    private final String getCreativeLabel(Creative creative) {
        String label = null;
        if (creative != null && creative.getInLine() != null &&
                (creative != null && creative.getInLine() != null && creative.getInLine().getTitle() != null &&
                        !TextUtils.isEmpty(creative != null && creative.getInLine() != null ? creative.getInLine().getTitle() : null))) {
            label = creative != null && creative.getInLine() != null ? creative.getInLine().getTitle() : null;
        } else {
            label = "";
        }
        return label;
    }

    /**
     * Debug line listing each non-null file's key in list order, for example "BitrateList-->300 -
     * 600 - 1200 - " with a trailing separator.
     */
    private final void logBitrateList(List<MediaFile> files) {
        StringBuilder builderBitrate = new StringBuilder();
        for (MediaFile file : files) {
            if (file != null) {
                builderBitrate.append(!TextUtils.isEmpty(file.getMinBitrate()) ? file.getMinBitrate() : file.getBitrate()).append(" - ");
            }
        }
        Logger.writer.debug("BitrateList-->" + builderBitrate);
    }

    /**
     * displayIndex counts rows, not creatives, since a creative without a usable file produces no
     * row. cachedRows is read first, then qualifiedVideoUrls. An index past both lists, a null or
     * empty delivery, a negative index or a non-String slot all yield "progressive".
     */
    public final String getDeliveryTypeAt(int displayIndex) {
        try {
            String result;
            if (!cachedRows.isEmpty() && cachedRows.size() > displayIndex) {
                result = (String) cachedRows.get(displayIndex)[1]; // delivery
            } else if (qualifiedVideoUrls != null && qualifiedVideoUrls.size() > displayIndex) {
                result = (String) qualifiedVideoUrls.get(displayIndex)[1]; // delivery
            } else {
                result = null;
            }
            return (result == null || TextUtils.isEmpty(result)) ? "progressive" : result;
        } catch (Exception e) {
            return "progressive";
        }
    }

    /**
     * Builds one 15-slot row per usable creative, or returns the cached rows. [1] is the delivery
     * type read by getDeliveryTypeAt, and [9] is TRUE for container rows and false for media rows.
     * A copy is returned, so a later call that clears the internal lists leaves the caller's rows.
     */
    public final synchronized List<Object[]> buildQualifiedList(Context mContext, JioAdView jioAdView) {
        // The whole walk runs inside this try, so an exception is logged and the rows added before
        // it are still cached and returned.
        try {
            if (needsRebuild) {
                if (qualifiedVideoUrls == null) qualifiedVideoUrls = new ArrayList<>();
                else qualifiedVideoUrls.clear();
                cachedRows.clear();
                needsRebuild = false; // reset after rebuilding
            }

            // Cache hit: qualifiedVideoUrls is emptied and dropped, so getDeliveryTypeAt reads
            // only cachedRows from then on.
            if (cachedRows.size() != 0) {
                if (qualifiedVideoUrls != null) qualifiedVideoUrls.clear();
                qualifiedVideoUrls = null;
                return new ArrayList<>(cachedRows);
            }

            if (ads != null && ads.size() > 0) {
                int len = ads.size();
                // index counts the creatives that qualify for a row. A row is added only while the
                // list holds fewer rows than index. Rows kept from an earlier call therefore make
                // the first creatives be skipped until index passes that row count.
                int index = 0;
                for (int creativeCounter = 0; creativeCounter < len; creativeCounter++) {
                    Creative creative = ads.get(creativeCounter);
                    // A null creative counts as a media creative; getRendition then returns null
                    // for it, so it adds no row.
                    boolean isContainer = (creative != null && creative.isContainer());

                    if (isContainer) {
                        index++;
                        if (qualifiedVideoUrls != null && qualifiedVideoUrls.size() < index) {
                            // Container row: [0] container URL, [4] and [5] container width and
                            // height, [10] API framework, [11] ad parameters, [12] FALSE, [14]
                            // duration; the remaining slots are null.
                            Object[] qualifiedData = new Object[]{
                                    creative.getContainerUrl(), null, null, null,
                                    creative.getContainerWidth(),
                                    creative.getContainerHeight(),
                                    null, null, null, Boolean.TRUE,
                                    creative.getContainerApiFramework(),
                                    creative.getAdParameters(),
                                    Boolean.FALSE, null,
                                    creative.getDuration()
                            };
                            Logger.writer.debug(" added in qualifiedVideoUrlList " + creative.getContainerUrl());
                            if (qualifiedVideoUrls != null) qualifiedVideoUrls.add(qualifiedData);
                        }
                    } else {
                        RenditionGroup renditionGroup = getRendition(creative);
                        // Only a rendition with at least one media file qualifies and advances
                        // index.
                        if (ads.get(creativeCounter) != null && renditionGroup != null && renditionGroup.getMediaFiles() != null && renditionGroup.getMediaFiles().size() > 0) {
                            index++;
                            if (qualifiedVideoUrls != null && qualifiedVideoUrls.size() < index) {
                                AdViewController adViewController = jioAdView != null ? jioAdView.getAdViewController() : null;
                                // Streaming is decided per creative id. Without a view or
                                // controller it is false, and selectBestMedia then keeps
                                // "progressive" files when any exist.
                                boolean streamingVideo = adViewController != null
                                        ? adViewController.isStreamingEnabled(creative != null ? creative.getId() : null) : false;
                                MediaFile selectedFile = selectBestMedia(
                                        renditionGroup.getMediaFiles(), mContext, jioAdView, streamingVideo);
                                // When no file has a supported type this is null. index has
                                // already advanced, so this creative adds no row.
                                if (selectedFile != null) {
                                    String mediaFileURL = selectedFile.getUrl();
                                    deliveryType = selectedFile.getDelivery();

                                    String apiframeworkStr = "";
                                    String externalIDStr = "";

                                    // Stays "" when the in-line part or its API framework is
                                    // missing or empty.
                                    if (!TextUtils.isEmpty(ads.get(creativeCounter).getInLine() != null ? ads.get(creativeCounter).getInLine().getApiFramework() : null)) {
                                        apiframeworkStr = String.valueOf(ads.get(creativeCounter).getInLine() != null ? ads.get(creativeCounter).getInLine().getApiFramework() : null);
                                    }

                                    // External ID comes only from the first in-line item's ad ID,
                                    // with "" when it is missing or empty.
                                    if (ads.get(creativeCounter).getInLine() != null && ads.get(creativeCounter).getInLine().getItems() != null && !ads.get(creativeCounter).getInLine().getItems().isEmpty() &&
                                            ads.get(creativeCounter).getInLine().getItems().get(0) != null && !TextUtils.isEmpty(ads.get(creativeCounter).getInLine().getItems().get(0).getAdId())) {
                                        externalIDStr = String.valueOf(ads.get(creativeCounter).getInLine().getItems().get(0).getAdId());
                                    }

                                    // Same lookup as renditionGroup above, repeated here to read
                                    // the duration string.
                                    RenditionGroup durationRendition = getRendition(ads.get(creativeCounter));
                                    int duration = Utility.convertTimeToSec(durationRendition != null ? durationRendition.getDuration() : null);
                                    boolean hasCompanion = !TextUtils.isEmpty(ads.get(creativeCounter).getCompanion());

                                    // Media row: [0] file URL, [1] delivery, [2] creative id, [3]
                                    // label, [4] and [5] chosen file's width and height, [6]
                                    // sequence as a string, [7] API framework, [8] external ID,
                                    // [9] false, [10] and [11] null, [12] whether a companion is
                                    // present, [13] skip offset, [14] duration.
                                    Object[] qualifiedData = new Object[15];
                                    qualifiedData[0] = mediaFileURL;
                                    qualifiedData[1] = deliveryType;
                                    qualifiedData[2] = ads.get(creativeCounter).getId();
                                    qualifiedData[3] = getCreativeLabel(ads.get(creativeCounter));
                                    qualifiedData[4] = selectedFile.getWidth();
                                    qualifiedData[5] = selectedFile.getHeight();
                                    qualifiedData[6] = String.valueOf(ads.get(creativeCounter).getSequence());
                                    qualifiedData[7] = apiframeworkStr;
                                    qualifiedData[8] = externalIDStr;
                                    qualifiedData[9] = false;
                                    qualifiedData[10] = null;
                                    qualifiedData[11] = null;
                                    qualifiedData[12] = hasCompanion;
                                    qualifiedData[13] = ads.get(creativeCounter).getSkipOffset();
                                    qualifiedData[14] = duration;

                                    Logger.writer.debug("added in qualifiedVideoUrlList " + mediaFileURL);
                                    if (qualifiedVideoUrls != null) qualifiedVideoUrls.add(qualifiedData);
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
            Logger.writer.error(Utility.printStacktrace(ex));
        }

        // Runs after a successful build or a caught failure. Rows are cached only when useCache is
        // set, and an empty result leaves the cache empty, so the next call builds again.
        if (useCache && qualifiedVideoUrls != null) {
            cachedRows.clear();
            cachedRows.addAll(qualifiedVideoUrls);
        }

        return qualifiedVideoUrls != null ? new ArrayList<>(qualifiedVideoUrls) : null;

    }

    /**
     * Uses the first entry's linear, falling back to the second entry only when the first has none;
     * returns null when neither does.
     */
    public final RenditionGroup getRendition(Creative creative) {
        RenditionGroup renditionGroup = null;
        if (creative != null && creative.getInLine() != null
                && creative.getInLine().getItems() != null && !creative.getInLine().getItems().isEmpty()
                && creative.getInLine().getItems().get(0).getLinear() != null) {
            renditionGroup = creative.getInLine().getItems().get(0).getLinear();
        }
        if (renditionGroup == null && creative != null && creative.getInLine() != null
                && creative.getInLine().getItems() != null && creative.getInLine().getItems().size() > 1
                && creative.getInLine().getItems().get(1).getLinear() != null) {
            renditionGroup = creative.getInLine().getItems().get(1).getLinear();
        }
        return renditionGroup;
    }


    /**
     * Chooses one file from a creative's media list, or returns null when none has a supported
     * type. With two or more candidates and a context, the file comes from selectByBitrate against
     * either the view's requested bitrate or a cap set by connection type and device type.
     */
    public final MediaFile selectBestMedia(List<MediaFile> mediaFile, Context context, JioAdView jioAdView, boolean streamingVideo) {
        List<MediaFile> supportedFile = filterSupportedTypes(mediaFile);
        List<MediaFile> deliveryFiltered = filterByDeliveryType(supportedFile, streamingVideo);
        // The delivery filter only narrows the list when it leaves something; otherwise every
        // supported file stays in play.
        if (deliveryFiltered != null && !deliveryFiltered.isEmpty()) {
            supportedFile = deliveryFiltered;
        }
        if (supportedFile.isEmpty()) return null;
        MediaFile selectedFile = null;
        // With a single candidate or no context, the first candidate is taken with no bitrate
        // logic.
        if ((supportedFile.size() > 1) && (context != null)) {
            String networkConnType = Utility.getNetworkConnectionType(context);
            Integer developerBitRate = jioAdView != null ? jioAdView.getVideoBitRate() : null;
            // A requested bitrate above 1 overrides the network-based cap entirely.
            if (developerBitRate != null && developerBitRate > 1) {
                Logger.writer.debug("Developer requested bitrate: " + developerBitRate);
                selectedFile = selectByBitrate(developerBitRate, CollectionsKt.toMutableList(supportedFile));
            } else {
                // Stays 0 for a null or unlisted connection type. selectByBitrate then lands on
                // index 0, the lowest key, since a search for 0 keeps moving left.
                int maxBitRate = 0;
                if (networkConnType != null) {

                    // Codes come from Utility.getNetworkConnectionType; the log lines below pair
                    // them with LAN/wifi, 2G, 3G, 4G and 5G.
                    switch (networkConnType) {
                        case "1":
                        case "7":
                            // The television UI mode gets the higher cap in every case below.
                            maxBitRate = (Utility.getCurrentUIModeType(context) == Configuration.UI_MODE_TYPE_TELEVISION) ? 3500 : 640;
                            Logger.writer.debug("Connection type is LAN/wifi and max bit rate is: " + maxBitRate);
                            break;
                        case "3":
                            // Only the 2G and 3G caps check for a tablet. Example: a tablet that
                            // is not in television mode on 3G gets 160.
                            maxBitRate = (Utility.getCurrentUIModeType(context) == Configuration.UI_MODE_TYPE_TELEVISION) ? 160 : Utility.isDeviceTypeTablet(context) ? 128 : 64;
                            Logger.writer.debug("Connection type is 2G and max bit rate is: " + maxBitRate);
                            break;
                        case "4":
                            maxBitRate = (Utility.getCurrentUIModeType(context) == Configuration.UI_MODE_TYPE_TELEVISION) ? 320 : Utility.isDeviceTypeTablet(context) ? 160 : 128;
                            Logger.writer.debug("Connection type is 3G and max bit rate is: " + maxBitRate);
                            break;
                        case "5":
                            maxBitRate = (Utility.getCurrentUIModeType(context) == Configuration.UI_MODE_TYPE_TELEVISION) ? 2000 : 500;
                            Logger.writer.debug("Connection type is 4G and max bit rate is: " + maxBitRate);
                            break;
                        case "6":
                            maxBitRate = (Utility.getCurrentUIModeType(context) == Configuration.UI_MODE_TYPE_TELEVISION) ? 3500 : 1200;
                            Logger.writer.debug("Connection type is 5G and max bit rate is: " + maxBitRate);
                            break;
                    }
                }
                // Copied into a mutable list because selectByBitrate sorts its argument in place.
                selectedFile = selectByBitrate(maxBitRate, CollectionsKt.toMutableList(supportedFile));
            }
        } else {
            Logger.writer.debug("only 1 media file present");
            // Entries here are non-null, since filterSupportedTypes drops nulls.
            selectedFile = supportedFile.get(0) != null ? supportedFile.get(0) : null;
        }
        return selectedFile;
    }

    public final void setVastUrl(String mUrl) {
        vastUrl = mUrl;
    }

    /**
     * Replacing the ads does not touch the row lists; a build picks them up only once cachedRows
     * is empty or after setNeedsRebuild(true).
     */
    public final void setAds(List<Creative> ads) {
        this.ads = ads;
    }

    public final void setPendingRequest(boolean value) {
        pendingRequest = value;
    }

    public final boolean getPendingRequest() {
        return pendingRequest;
    }

    /**
     * Takes the first item's events and falls back to the second item's when they are null or
     * empty. getRendition differs by falling back only on null.
     */
    public final List<TrackingEvent> getTrackingEvents(Creative creative) {
        List<TrackingEvent> trackingEvts = null;
        if (creative != null && creative.getInLine() != null
                && creative.getInLine().getItems() != null && !creative.getInLine().getItems().isEmpty()
                && creative.getInLine().getItems().get(0).getTrackingEvents() != null) {
            trackingEvts = creative.getInLine().getItems().get(0).getTrackingEvents();
        }
        if (trackingEvts == null || trackingEvts.isEmpty()) {
            if (creative != null && creative.getInLine() != null
                    && creative.getInLine().getItems() != null && creative.getInLine().getItems().size() > 1
                    && creative.getInLine().getItems().get(1).getTrackingEvents() != null) {
                trackingEvts = creative.getInLine().getItems().get(1).getTrackingEvents();
            }
        }
        return trackingEvts;
    }

    public final void setAdLabel(String label) {
        adLabel = label;
    }

    /**
     * Takes effect at the end of the next buildQualifiedList, which copies its rows into
     * cachedRows.
     */
    public final void setUseCache(boolean value) {
        useCache = value;
    }

    public final boolean getUseCache() {
        return useCache;
    }

    public final String getAdLabel() {
        return adLabel;
    }

    /**
     * Same lookup as getRendition, over the wrapper's items instead of the in-line part's.
     */
    public final RenditionGroup getWrapperRendition(Creative creative) {
        RenditionGroup renditionGroup = null;
        if (creative != null && creative.getWrapper() != null
                && creative.getWrapper().getItems() != null && !creative.getWrapper().getItems().isEmpty()
                && creative.getWrapper().getItems().get(0).getLinear() != null) {
            renditionGroup = creative.getWrapper().getItems().get(0).getLinear();
        }
        if (renditionGroup == null && creative != null && creative.getWrapper() != null
                && creative.getWrapper().getItems() != null && creative.getWrapper().getItems().size() > 1
                && creative.getWrapper().getItems().get(1).getLinear() != null) {
            renditionGroup = creative.getWrapper().getItems().get(1).getLinear();
        }
        return renditionGroup;
    }

    /**
     * Only a true value has an effect, and it lasts for one buildQualifiedList call.
     */
    public final void setNeedsRebuild(boolean needsRebuild) {
        this.needsRebuild = needsRebuild;
    }

    /**
     * Returns the held list itself, the same reference given to setAds.
     */
    public final List<Creative> getAds() {
        return ads;
    }

    /**
     * Reads only the first creative's first entry, with no fallback to the second entry as
     * getRendition has. A duration that parseDuration cannot read throws, and that is not caught
     * here.
     */
    public final int getDuration() {
        int duration = 0;
        if (ads != null && !ads.isEmpty()) {
            String durationString = ads.get(0) != null && ads.get(0).getInLine() != null && ads.get(0).getInLine().getItems() != null
                    && !ads.get(0).getInLine().getItems().isEmpty() && ads.get(0).getInLine().getItems().get(0) != null && ads.get(0).getInLine().getItems().get(0).getLinear() != null
                    ? ads.get(0).getInLine().getItems().get(0).getLinear().getDuration() : null;
            if (durationString != null) {
                // Example: "00:00:30" skips both "00" parts and returns 30.
                duration = parseDuration(durationString);
            }
        }
        return duration;
    }
}
