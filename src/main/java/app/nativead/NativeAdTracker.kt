/*
 * Tracks one native ad through its life: it reads the ad's data, sets up click or key handling on
 * the host views, and fires impression, viewable-impression and click tracking URLs over HTTP with
 * macros filled in. registerImpression is the entry point once the views exist. It installs click
 * handling, or hands off to mediation, and then starts viewability tracking, which follows scrolls
 * and window attachment and refreshes a non-video ad once it is at least half visible. Impressions
 * fire when the controller callback reports a start. Clicks go through ClickHandler and then send
 * click trackers on a worker thread. Two URL maps and the impressionSent and clickTrackerFired
 * flags keep URLs from going out twice, and onDestroy detaches listeners and nulls the shared
 * state so later calls return early.
 */
package app.nativead

import android.content.Context
import android.graphics.Rect
import android.os.Handler
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import app.timer.ClickHandler
import app.timer.EventLogger
import app.timer.Logger
import app.nativeads.GifBinder
import app.nativeads.GifCallback
import app.nativeads.GifRequest
import ads.request.HttpRequestSender
import adcontroller.AdViewController
import adcontroller.JioVastAdController
import model.ErrorInfo
import com.galsavik.jioads.adinterfaces.AdError
import com.galsavik.jioads.adinterfaces.JioAdView
import com.galsavik.jioads.util.AdUtil
import com.galsavik.jioads.util.Utility
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import app.nativeads.model.NativeAdData
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.HashMap
import java.util.Locale

/**
 * Tracks impressions, clicks and viewability of a native ad and fires the
 * related tracking URLs.
 */
class NativeAdTracker(
    context: Context?,
    nativeAdData: NativeAdData?,
    adSpotId: String?,
    ccb: String?,
    private val advertisingId: String?,
    private val subscriberId: String?,
    private var macros: Map<String, String>?,
    private var adController: AdViewController?
) : View.OnAttachStateChangeListener, ViewTreeObserver.OnScrollChangedListener {

    /**
     * The constructor arguments are kept in vars because setNativeAdData replaces the data and
     * onDestroy nulls both the data and the context.
     */
    private var nativeAdData: NativeAdData? = nativeAdData
    private var context: Context? = context
    /**
     * A null ccb becomes the empty string, so it can be passed to replaceMacros and appended to
     * the event log lines as text.
     */
    private var ccb: String = ccb ?: ""

    /**
     * Set once the first impression URL is actually sent. It stops the "i" count from being added
     * again and makes registerViewability do nothing on later calls.
     */
    private var impressionSent = false

    /**
     * Set by setNativeAd or registerImpression. fireImpression, reportClick and
     * handleNativeAdClick do nothing while it is null.
     */
    private var nativeAd: JioAdView? = null
    private var adContainer: ViewGroup? = null
    private var nativeAdHolder: GifBinder? = null
    private var adSpotId: String? = adSpotId
    /**
     * Holds the URLs already fired as impressions and is shared by fireImpressionUrls and
     * fireViewableImpressions, so a URL in both lists goes out once. It is never cleared, only
     * nulled by onDestroy, after which both methods skip every URL.
     */
    private var impressionUrls: HashMap<String, Boolean>? = HashMap()
    /**
     * Holds the click tracker URLs sent in the current pass of fireClickTrackers. It is cleared at
     * the end of each pass, so repeats across clicks are stopped by clickTrackerFired, not by this
     * map.
     */
    private var clickTrackerUrls: HashMap<String, Boolean>? = HashMap()

    private var adListener: GifCallback? = null

    /**
     * Expected as [width, height] and turned into a "WxH" string for the macros and the custom
     * image lookup; for example, [300, 250] gives "300x250".
     */
    private var viewSize: IntArray? = null
    /**
     * Stays -1 until registerClick checks a list of clickable views. It then becomes 1 if every
     * view in the list was found under the root view and 0 otherwise.
     */
    private var validViewState = -1
    /**
     * Becomes true once at least one click tracker URL has been sent. From then on
     * fireClickTrackers returns at once.
     */
    private var clickTrackerFired = false
    /**
     * clickUrl and ctaUrl are filled by registerClick or by the nativeClickUrl getter, and
     * handleNativeAdClick reads them when it builds the ClickHandler.
     */
    private var clickUrl: String? = null
    private var ctaUrl: String? = null
    /**
     * Only refreshNonVideoAd sets this, and this class never resets it, so the visibility check
     * starts at most one refresh per tracker.
     */
    private var refreshScheduled = false
    private var useFallbackUrl = false

    /**
     * The controller callback is installed at construction, so impressions can fire as soon as a
     * nativeAd has been set.
     */
    init {
        registerListener()
    }

    /**
     * Runs fireClickTrackers off the thread that handled the click, so the tracker requests do not
     * run on that thread.
     */
    private class ClickTrackerThread(private val tracker: NativeAdTracker) : Thread() {
        override fun run() {
            tracker.fireClickTrackers()
        }
    }

    /**
     * Kept at runtime. Its companion holds the string tags that layouts are searched by, and most
     * of them have a private setter, so other code can read them but not change them.
     */
    @Retention(AnnotationRetention.RUNTIME)
    annotation class NativeViewIds {
        companion object {
            val xrayIconLayoutId: String = "XrayIconLayout"
            var nativeCustomImageLayoutId: String = "NativeCustomImageLayout"
                private set
            var nativeIconLayoutId: String = "NativeIconLayout"
                private set
            var nativeTitleId: String = "NativeTitle"
                private set
            var nativeDescriptionId: String = "NativeDescription"
                private set
            var nativeCtaId: String = "NativeCTA"
                private set
            var nativeDescription2Id: String = "NativeDescription2"
                private set
            var ratingId: String = "Rating"
                private set
            var downloadsId: String = "Downloads"
                private set
            var salePriceId: String = "SalePrice"
                private set
            var likesId: String = "Likes"
                private set
            var priceId: String = "Price"
                private set
            var discountId: String = "Discount"
                private set
            var phoneId: String = "Phone"
                private set
            var addressId: String = "Address"
                private set
            var displayUrlId: String = "DisplayUrl"
                private set
            var nativeMediaLayoutId: String = "NativeMediaLayout"
                private set
            var adSourceId: String = "AdSource"
                private set
            private var jioSponsoredId: String = "JioSponsored"
            private var nativeAdchoiceId: String = "NativeAdchoice"
            var nativeAdSkipElementId: String = "NativeAdSkipElement"
                private set
            var nativeAdSkipElementFocusedId: String = "NativeAdSkipElementFocused"
                private set
            private var videoAdSkipElementId: String = "VideoAdSkipElement"
            private var videoAdSkipElementFocusedId: String = "VideoAdSkipElementFocused"
            private val exoPlayerId: String = "ExoPlayer"
            /**
             * A shared instance through which other code reads a subset of the tags.
             */
            val NativeTag = ViewIdConstants()
        }

        /**
         * The tags by which xray rows and interstitial layouts find their views.
         */
        class ViewIdConstants {
            /**
             * getIconTag returns the xray icon layout id rather than nativeIconLayoutId. The close
             * and skip tags map to the native skip element ids.
             */
            fun getTitleTag() = nativeTitleId
            fun getPriceTag() = priceId
            fun getCtaTag() = nativeCtaId
            fun getImageTag() = nativeCustomImageLayoutId
            fun getIconTag() = xrayIconLayoutId
            fun getDiscountTag() = discountId
            fun getCloseAdTag() = nativeAdSkipElementId
            fun getSkipAdTag() = nativeAdSkipElementFocusedId
        }
    }

    /**
     * Installs a GifCallback on the controller. onStart fires the impression URLs and onResult
     * replaces the ad data, both only while a nativeAd is set and not invalid. With a null
     * controller nothing is installed.
     */
    private fun registerListener() {
        adController?.apply {
            val listener = object : GifCallback {
                override fun onStart() {
                    if (nativeAd != null && !nativeAd!!.isInvalid) {
                        fireImpressionUrls()
                    }
                }

                override fun onResult(nativeAdData: NativeAdData) {
                    if (nativeAd != null && !nativeAd!!.isInvalid) {
                        setNativeAdData(nativeAdData)
                    }
                }

                override fun onEnabledChanged(enabled: Boolean) {}
            }

            // The callback is also kept in adListener, so onDestroy can drop that reference.
            setEventListener(listener.also { adListener = it })
        }
    }

    /**
     * Fills the macros in one impression URL and sends it. sendMacros only chooses which log line
     * is written; the request is the same either way. A missing context or ad, or a null or empty
     * URL, returns without sending.
     */
    private fun fireImpression(url: String?, sendMacros: Boolean) {
        val fullyResolvedUrl: String?
        Logger.writer.debug("${nativeAd?.getAdSpotId()}: Inside makeImpressionRequest()")
        if (context == null || nativeAd == null || url == null || TextUtils.isEmpty(url)) {
            Logger.writer.debug("${nativeAd?.getAdSpotId()}: Context or AdView is null or no urls available to fire for impression")
            return
        }
        // Only a two-element viewSize gives a size string; for example, [320, 50] gives "320x50".
        // Otherwise the size macro gets the empty string.
        val viewSizeStr = if (viewSize != null && viewSize!!.size == 2) {
            "${viewSize!![0]}x${viewSize!![1]}"
        } else ""

        // The last argument is false here and true in reportClick; every other argument is the
        // same in both calls.
        fullyResolvedUrl = Utility.replaceMacros(
            context!!,
            url,
            adSpotId,
            ccb,
            advertisingId,
            subscriberId,
            macros,
            null,
            nativeAd?.getAdType(),
            viewSizeStr,
            1,
            false,
            nativeAd?.getPackageName(),
            adController?.getClickId(null),
            nativeAd,
            false
        )

        if (sendMacros) {
            Logger.writer.debug("${nativeAd?.getAdSpotId()}: Informing impression to server.Impression url = $fullyResolvedUrl")
        } else {
            Logger.writer.debug("${nativeAd?.getAdSpotId()}: ViewableImpression timer Impression url fired: $fullyResolvedUrl")
        }

        // Characters at or below space, such as blanks and line breaks, are trimmed from both ends
        // of the resolved URL before it is sent.
        HttpRequestSender(context!!).send(
            0,
            fullyResolvedUrl?.trim { it <= ' ' },
            null,
            null,
            0,
            null,
            nativeAd?.isCslEnabled,
            true
        )
    }

    fun setNativeAd(ad: JioAdView?) {
        nativeAd = ad
    }

    fun setNativeAdData(nativeAdData: NativeAdData?) {
        this.nativeAdData = nativeAdData
    }

    /**
     * The size is given as [width, height]. It is read by the impression and click macros, by
     * getCustomImage and by handleNativeAdClick.
     */
    fun setViewSize(size: IntArray?) {
        viewSize = size
    }

    val nativeBody: String?
        get() = nativeAdData?.getBody()

    fun getNativeTitle(): String? {
        return nativeAdData?.getTitle()
    }

    /**
     * Any exception from the data object is logged and turned into null; getCustomCta below does
     * the same.
     */
    val fallbackClickUrl: String?
        get() {
            try {
                return nativeAdData?.getFallbackClickUrl()
            } catch (e: Exception) {
                Logger.writer.error("Error in getCtaUrl(): " + Utility.printStacktrace(e))
            }
            return null
        }

    /**
     * Only builds a GifRequest from its arguments; the tracker keeps no reference to it.
     */
    fun createImpressionTracker(
        cacheKey: String?,
        view: View?,
        width: Int,
        height: Int,
        usesContainer: Boolean
    ): GifRequest {
        return GifRequest(cacheKey, view, width, height, usesContainer)
    }

    fun getCustomCta(): String? {
        try {
            return nativeAdData?.getCustomCta()
        } catch (e: Exception) {
            Logger.writer.error("Error in getCtaUrl(): " + Utility.printStacktrace(e))
        }
        return null
    }

    /**
     * Call this once the ad views exist. It stores the context, ad and container, and clears click
     * and touch listeners on the clickable views. It then lets the mediation selector handle a
     * mediated native ad, or installs its own click handling, and finally starts viewability
     * tracking. A null nativeAd returns after only the context has been stored, and exceptions are
     * logged.
     */
    fun registerImpression(
        context: Context,
        nativeAd: JioAdView?,
        adContainer: ViewGroup?,
        impView: View?,
        clickableViews: List<View?>?
    ) {
        this.context = context
        if (nativeAd == null) return
        try {
            this.nativeAd = nativeAd
            this.adContainer = adContainer
            // The old listeners are cleared first, so calling this again does not leave listeners
            // from an earlier call.
            clickableViews?.forEach { view ->
                view?.setOnClickListener(null)
                view?.setOnTouchListener(null)
            }
            if (adController != null && (adController!!.isNativeAd)) {
                Logger.writer.debug("registerImpression from mediation NativeAd")
                adController?.mediationSelector?.handleImpression(
                    adContainer,
                    impView,
                    clickableViews
                )
            } else {
                registerClick(impView, clickableViews)
            }
            // Runs on both the mediation and the direct path, after click handling has been set
            // up.
            registerViewability()
        } catch (e: Exception) {
            Logger.writer.error(Utility.printStacktrace(e))
        }
    }

    /**
     * Looks up the image for the current view size in the size-image JSON, keyed by "WxH"; a [300,
     * 250] size reads the key "300x250". A missing key gives null. With no viewSize the method
     * returns null at once. A viewSize with fewer than two entries throws inside the try and also
     * ends in null.
     */
    fun getCustomImage(): String? {
        var sizeImageJson: JSONObject? = null
        var customImage: String? = null

        try {
            if (viewSize == null) return null
            sizeImageJson = nativeAdData?.getSizeImageJson()

            val sizeKey = "${viewSize!![0]}x${viewSize!![1]}"

            if (sizeImageJson != null) {
                if (sizeImageJson.has(sizeKey)) {
                    try {
                        customImage = sizeImageJson.getString(sizeKey)
                    } catch (e: JSONException) {
                        Logger.writer.error(Utility.printStacktrace(e))
                    }
                }
            } else {
                // This branch runs only when the data has no size-image JSON at all. A video ad
                // type is left alone here.
                if (nativeAdData != null) {
                    if (!nativeAdData!!.isVideoAdType(nativeAd?.getAdType())) {
                        val error: AdError = AdError.create(AdError.ErrorCode.ERROR_NOFILL)
                        error.setErrorDescription("Custom image is not available")
                        nativeAd?.reportError(
                            error,
                            false,
                            ErrorInfo.Priority.MED,
                            adController?.getVastAdId(),
                            "getCustomImage",
                            "JioBaseNativeAd"
                        )
                        // The ad view is hidden after the no-fill error is reported, so the slot
                        // shows nothing when no custom image exists.
                        nativeAd?.visibility = View.GONE
                    }
                }
            }
        } catch (e: java.lang.Exception) {
            Logger.writer.error("Error in getCustomImage(): " + Utility.printStacktrace(e))
        }
        return customImage
    }

    fun attachScrollListener(nativeAdContainer: ViewGroup?) {
        // Removed first, so a second attach does not register it twice.
        nativeAdContainer?.viewTreeObserver?.removeOnScrollChangedListener(this)
        nativeAdContainer?.viewTreeObserver?.addOnScrollChangedListener(this)
    }

    private fun detachScrollListener(nativeAdContainer: ViewGroup?) {
        nativeAdContainer?.viewTreeObserver?.removeOnScrollChangedListener(this)
    }

    /**
     * Undoes the registration and drops the references. The scroll listener is removed before
     * adContainer is nulled, because the listener is reached through the container. Once the
     * context, data and both URL maps are null, the fire methods and click handling return early
     * or skip every URL.
     */
    fun onDestroy() {
        Logger.writer.debug("Inside onDestroy of JioNativeAd")
        detachScrollListener(adContainer)
        context = null
        Logger.writer.debug("Removed statechange list")
        adContainer?.removeOnAttachStateChangeListener(this)
        nativeAdData?.getClickTrackerList()
            ?.clear()

        nativeAdData?.setClickTrackerList(null)
        nativeAdData = null
        adController = null
        adListener = null
        nativeAd = null
        adContainer = null
        nativeAdHolder = null
        impressionUrls = null
        clickTrackerUrls = null
        macros = null
    }

    /**
     * Treats the key as a click when its code equals the value from getAdTimeout() and that value
     * is not -1. Returning true consumes the event. Any other key returns false, so the view
     * handles it as usual.
     */
    private fun handleDpadKey(keyCode: Int): Boolean {
        Logger.writer.debug("Inside applyDPadKeyListener key clicked: $keyCode")
        if (adController?.getAdTimeout() != -1 && adController?.getAdTimeout() == keyCode) {
            Logger.writer.debug("handling click as valid key pressed")
            handleNativeAdClick()
            return true
        } else Logger.writer.debug("Inside applyDPadKeyListener key clicked: returning false: ${adController?.getAdTimeout()}")
        return false
    }

    /**
     * Fires each viewable impression URL that is not yet in impressionUrls, adds it there and
     * writes an IMP_FIRED event line. Unlike fireImpressionUrls, it sets neither impressionSent
     * nor the "i" count. Errors are caught and printed.
     */
    fun fireViewableImpressions() {
        try {
            val viewableUrls = nativeAdData?.getViewableImpressionArray()
            if (viewableUrls != null && viewableUrls.length() > 0) {
                for (i in 0 until viewableUrls.length()) {
                    val url = viewableUrls.getString(i)
                    if (impressionUrls != null && !impressionUrls!!.containsKey(url)) {
                        impressionUrls!![url] = true
                        fireImpression(url, false)
                        EventLogger.logEvent(
                            context,
                            "TS: " + SimpleDateFormat("dd-MM-yyyy HH:mm:ss.SSS", Locale.getDefault()).format(
                                Date()
                            ) + " | AdvID: " + adController?.getAdPlayer()?.getAdvid() + " | SubscriberID: " + adController?.getAdPlayer()?.getSubscriberId() + " | Adspot:" + nativeAd?.getAdSpotId() + " | event: IMP_FIRED | ccb: " + ccb
                        )
                    } else {
                        Logger.writer.debug("${nativeAd?.getAdSpotId()}:viewable impression URL already registered")
                    }
                }
            }
        } catch (e: Exception) {
            Utility.printStacktrace(e)
        }
    }

    fun getAdvertiserName(): String? {
        return nativeAdData?.getAdvertiserName()
    }

    /**
     * Uses the data's click URL unless that URL is null or empty, or
     * Utility.isIntentActivityPresent reports false for it. In those cases it returns the fallback
     * URL, which may itself be null.
     */
    val ctaClickUrl: String?
        get() {
            try {
                var nativeClickUrl: String? = nativeAdData?.getClickUrl()
                Logger.writer.i("${nativeAd?.getAdSpotId()}: Native click url: $nativeClickUrl")
                if (nativeClickUrl == null || TextUtils.isEmpty(nativeClickUrl)
                    || !TextUtils.isEmpty(nativeClickUrl) && !Utility.isIntentActivityPresent(context, nativeClickUrl)
                ) {
                    nativeClickUrl = nativeAdData?.getFallbackClickUrl()
                    Logger.writer.i("${nativeAd?.getAdSpotId()}: Native fallback click url: $nativeClickUrl")
                }
                return nativeClickUrl
            } catch (e: Exception) {
                Logger.writer.error("Error in getCtaUrl(): " + Utility.printStacktrace(e))
            }
            return null
        }

    val nativeDescription: String?
        /**
         * Gets the Description
         *
         * @return Description in string format
         */
        get() {
            return nativeAdData?.getDescription()
        }

    val nativeDescription2: String?
        get() = nativeAdData?.getDescription2()

    val nativeRating: String?
        get() = nativeAdData?.getRating()

    val nativeDownloads: String?
        get() = nativeAdData?.getDownloads()

    val nativeSalePrice: String?
        get() = nativeAdData?.getSalePrice()

    val nativeLikes: String?
        get() = nativeAdData?.getLikes()

    val nativePrice: String?
        /**
         * Gets the Price
         *
         * @return Price in string format
         */
        get() {
            return nativeAdData?.getPrice()
        }

    val nativeDiscount: String?
        get() = nativeAdData?.getDiscount()

    val nativePhone: String?
        get() = nativeAdData?.getPhone()

    val nativeAddress: String?
        get() = nativeAdData?.getAddress()

    val nativeDisplayUrl: String?
        get() = nativeAdData?.getDisplayUrl()

    val nativeIconUrl: String?
        get() = nativeAdData?.getIconUrl()

    val nativeCtaLabel: String?
        /**
         * Gets the string for Cta Url.
         *
         * @return cta_label string is returned or null if not provided.
         */
        get() {
            return nativeAdData?.getCtaLabel()
        }

    /**
     * This getter also stores clickUrl, and stores ctaUrl whenever the JSON values are read;
     * handleNativeAdClick uses both later. For CONTENT_STREAM and CUSTOM_NATIVE ads with a video
     * available, the VAST click URL comes first. The JSON click URL, and then the fallback, are
     * used when the earlier ones are null or empty. On error, the last stored clickUrl is
     * returned.
     */
    val nativeClickUrl: String?
        /**
         * Gets the Native Ad Click Url.
         *
         * @return Click Url string.
         */
        get() {
            try {
                if (adController != null && (nativeAd?.getAdType() == JioAdView.AdType.CONTENT_STREAM || nativeAd?.getAdType() == JioAdView.AdType.CUSTOM_NATIVE) && adController!!.isVideoAdAvailable()) {
                    Logger.writer.debug("${nativeAd?.getAdSpotId()}: Native video ad so trying to get VAST click URL first")
                    clickUrl = (adController?.getStateBinding() as JioVastAdController).getClickUrl(
                        adController!!.getVastAdId()
                    )
                    if (clickUrl == null) {
                        Logger.writer.debug("${nativeAd?.getAdSpotId()}:VAST click url is null so considering json clickUrl")
                        clickUrl = nativeAdData?.getClickUrl()
                        ctaUrl = nativeAdData?.getCtaUrl()
                        if (clickUrl == null || TextUtils.isEmpty(clickUrl)) {
                            clickUrl = nativeAdData?.getFallbackClickUrl()
                        }
                    }
                } else {
                    clickUrl = nativeAdData?.getClickUrl()
                    ctaUrl = nativeAdData?.getCtaUrl()
                    if (clickUrl == null || TextUtils.isEmpty(clickUrl)) {
                        clickUrl = nativeAdData?.getFallbackClickUrl()
                    }
                }
            } catch (e: Exception) {
                Logger.writer.error("Error while getting native click URL")
                Utility.printStacktrace(e)
            }
            return clickUrl
        }

    /**
     * Builds a new list on each call. The "clktrackers" key in the extras only decides whether the
     * copy happens; the URLs themselves come from getClickTrackerArray. Without extras, or without
     * that key, the list is empty.
     */
    val clickTrackers: MutableList<String?>
        get() {
            val clickTrackerUrl: MutableList<String?> = ArrayList()
            try {
                nativeAdData?.getExtras()?.apply {
                    if (this.has("clktrackers"))
                        collectJsonUrls(clickTrackerUrl)

                }
            } catch (e: Exception) {
                Utility.printStacktrace(e)
            }
            return clickTrackerUrl
        }

    /**
     * Synchronized because click threads may call it at the same time. It adds VAST trackers to
     * the JSON click trackers when a video ad is available, adds one "c" count, then sends each
     * URL not yet seen in this pass and logs a CLK_FIRED line for each. If no URL is sent,
     * clickTrackerFired stays false, so the next call runs the whole sequence again and adds
     * another "c" count.
     */
    @Synchronized
    fun fireClickTrackers() {
        if (clickTrackerFired) {
            Logger.writer.debug("${nativeAd?.getAdSpotId()}: Click tracker is already fired")
            return
        }
        // VAST trackers are appended to this array. When the data has no array, a new one is
        // created so the VAST trackers can still be sent.
        var clickTrackers: JSONArray? = nativeAdData?.getClickTrackerArray()
        if (adController?.isVideoAdAvailable() == true) {
            try {
                if (adController!!.getStateBinding() is JioVastAdController && adController!!.getVastAdId() != null) {
                    val vastTrackers =
                        (adController!!.getStateBinding() as JioVastAdController).getClickTrackers(adController!!.getVastAdId())
                    if (vastTrackers != null) {
                        if (clickTrackers == null) {
                            clickTrackers = JSONArray()
                        }
                        for (tracker in vastTrackers) {
                            Logger.writer.debug("Vast click tracker URL: $tracker")
                            clickTrackers.put(tracker)
                        }
                    }
                }
            } catch (e: Exception) {
                Logger.writer.error("Exception while getting Vast url " + Utility.printStacktrace(e))
            }
        }
        try {
            // Repeats the clickTrackerFired check from the early return above, so the count is
            // added only on calls that got past it.
            if (!clickTrackerFired && adController != null && nativeAdData != null) {
                adController!!.addFcapCount(
                    nativeAdData!!.getFcapKey(),
                    "c"
                )
            }
            if (clickTrackers != null && clickTrackers.length() > 0) {
                val size = clickTrackers.length()
                for (i in 0 until size) {
                    val url = clickTrackers.getString(i)
                    if (clickTrackerUrls != null && !clickTrackerUrls!!.containsKey(url)) {
                        clickTrackerUrls!![url] = true
                        reportClick(url)
                        clickTrackerFired = true
                        EventLogger.logEvent(
                            context,
                            "TS: " + SimpleDateFormat("dd-MM-yyyy HH:mm:ss.SSS", Locale.getDefault()).format(
                                Date()
                            ) + " | AdvID: " + adController?.getAdPlayer()?.getAdvid() + " | SubscriberID: " + adController?.getAdPlayer()?.getSubscriberId() + " | Adspot:" + nativeAd?.getAdSpotId() + " | event: CLK_FIRED | ccb: " + ccb
                        )
                    } else {
                        Logger.writer.debug("${nativeAd?.getAdSpotId()}: click URL already registered")
                    }
                }
                // Clearing after the pass means the map only removes duplicates within one array,
                // such as the same URL appearing in both the JSON and the VAST lists.
                clickTrackerUrls?.clear()
            }
        } catch (e: Exception) {
            Logger.writer.error(Utility.printStacktrace(e))
        }
    }

    /**
     * Follows the same steps as fireImpression for one click URL: build the size string, fill the
     * macros with the last flag set to true, trim and send. It also returns without sending when
     * the ad type is null.
     */
    private fun reportClick(clkUrl: String?) {
        if (context == null || clkUrl == null || TextUtils.isEmpty(clkUrl) || nativeAd?.getAdType() == null) return
        val viewSizeStr = if (viewSize != null && viewSize!!.size == 2) {
            "${viewSize!![0]}x${viewSize!![1]}"
        } else ""
        val fullyResolvedUrl = Utility.replaceMacros(
            context!!,
            clkUrl,
            adSpotId,
            ccb,
            advertisingId,
            subscriberId,
            macros,
            null,
            nativeAd?.getAdType(),
            viewSizeStr,
            1,
            false,
            nativeAd?.getPackageName(),
            adController?.getClickId(null),
            nativeAd, true
        )

        Logger.writer.debug("${nativeAd!!.getAdSpotId()}: Reporting click to server.Click url = $fullyResolvedUrl")

        HttpRequestSender(context!!).send(
            0,
            fullyResolvedUrl?.trim { it <= ' ' },
            null,
            null,
            0,
            null,
            nativeAd?.isCslEnabled,
            true
        )
    }

    /**
     * Appends every entry of the click tracker array to the given list and returns that same list.
     * A null array is only logged.
     */
    private fun collectJsonUrls(clickTrackersArray: MutableList<String?>): List<String?> {
        try {
            val trackerJArray: JSONArray? = nativeAdData?.getClickTrackerArray()
            if (trackerJArray != null) {
                val len = trackerJArray.length()
                for (i in 0 until len) {
                    val url = trackerJArray.getString(i)
                    clickTrackersArray.add(url)
                }
            } else {
                Logger.writer.error("click_jsonArray is null")
            }
        } catch (e: Exception) {
            Utility.printStacktrace(e)
        }
        return clickTrackersArray
    }

    /**
     * Returns true only when data exists and reports a video type for the current ad type. With no
     * ad set, a null type is passed.
     */
    fun isNativeVideoAd(): Boolean {
        Logger.writer.debug("isNativeVideoAd: ${nativeAdData?.isVideoAdType(nativeAd?.getAdType())}")
        if (nativeAdData != null && nativeAdData!!.isVideoAdType(nativeAd?.getAdType())) {
            return true
        }
        return false
    }

    fun getViewSize(): IntArray? {
        return viewSize
    }

    /**
     * Registers click handling on the given view or on the given list of views.
     *
     * @param view View
     * @param list Views on which click has to be tracked
     */
    private fun registerClick(
        view: View?,
        list: List<View?>?
    ) {
        try {
            Logger.writer.debug("${nativeAd?.getAdSpotId()}: registerClick on view $view")
            Logger.writer.debug("${nativeAd?.getAdSpotId()}: registerClick on list of views: $list")
            if (view == null) {
                Logger.writer.debug("Must provide a View")
                return
            }
            val adType = nativeAd?.getAdType()
            val dynamicDisplayAdSizes = nativeAd?.getDynamicDisplayAdSizes()
            // The VAST click URL is tried first for video-capable ads: CONTENT_STREAM,
            // CUSTOM_NATIVE, or DYNAMIC_DISPLAY when the requested sizes include 300x600, 300x250
            // or 970x250. In every case the controller must also report a video as available.
            if (nativeAd != null && adController != null && adController!!.isVideoAdAvailable() && (adType === JioAdView.AdType.CONTENT_STREAM || adType === JioAdView.AdType.CUSTOM_NATIVE
                        || (adType === JioAdView.AdType.DYNAMIC_DISPLAY
                        && dynamicDisplayAdSizes != null
                        && (dynamicDisplayAdSizes.contains(AdUtil.AdSize.SIZE_300x600) || dynamicDisplayAdSizes.contains(
                    AdUtil.AdSize.SIZE_300x250
                ) || dynamicDisplayAdSizes.contains(AdUtil.AdSize.SIZE_970x250))))
            ) {
                Logger.writer.debug("Native video ad so trying to get VAST click URL first")

                // If the binding is not a JioVastAdController, clickUrl keeps whatever it already
                // held, and only a null there leads to the JSON URLs.
                if (adController?.getStateBinding() is JioVastAdController) {
                    clickUrl = (adController!!.getStateBinding() as JioVastAdController).getClickUrl(
                        adController!!.getVastAdId()
                    )
                }
                if (clickUrl == null) {
                    Logger.writer.debug("VAST click url is null so considering json clickUrl")
                    clickUrl = nativeAdData?.getClickUrl()
                    ctaUrl = nativeAdData?.getCtaUrl()
                }
            } else {
                Logger.writer.debug("Not a native video so considering json ctaUrl")
                clickUrl = nativeAdData?.getClickUrl()
                ctaUrl = nativeAdData?.getCtaUrl()
            }
            Logger.writer.debug("${nativeAd?.getAdSpotId()}: Native ad click url: $clickUrl")
            // The fallback URL is used when no earlier source gave a non-empty click URL, and
            // useFallbackUrl records that this happened.
            if (clickUrl == null || TextUtils.isEmpty(clickUrl)) {
                clickUrl = nativeAdData?.getFallbackClickUrl()
                useFallbackUrl = true
                Logger.writer.debug("${nativeAd?.getAdSpotId()}Native ad fallback click url: $clickUrl")
            }
            Logger.writer.debug("${nativeAd != null} --- ${adController?.getAdTimeout()}")
            // Whenever getAdTimeout() names a key (non-null and not -1), the key listener path
            // wins and the clickable list and the view itself get no click listeners.
            if (nativeAd != null && (adController?.getAdTimeout() ?: -1) != -1) {
                // The ad view takes focus, so it receives the key events that go to handleDpadKey.
                Logger.writer.debug("Setting key listener")
                nativeAd!!.setFocusable(true)
                nativeAd!!.setFocusableInTouchMode(true)
                nativeAd!!.requestFocus()
                nativeAd!!.setOnKeyListener(View.OnKeyListener { v: View?, keyCode: Int, event: KeyEvent? ->
                    handleDpadKey(
                        keyCode
                    )
                })
            } else if (list != null && list.size > 0) {
                // The list path needs a non-empty click URL; otherwise no listener is set.
                if (clickUrl != null && clickUrl != "") {
                    val count = list.size
                    for (i in 0 until count) {
                        // Each listed view must be found by its id under the root view, and the
                        // first miss sets 0 and stops the check. A view without an id counts as
                        // missing, because findViewById returns null for View.NO_ID.
                        if (view.findViewById<View>(list[i]!!.id) == null) {
                            validViewState = 0
                            break
                        }
                        validViewState = 1
                    }
                    if (validViewState != 1) {
                        Logger.writer.debug("${nativeAd?.getAdSpotId()}: Invalid view provided for registering click")
                        return
                    }
                    // Listeners are set only after every view has passed, so a list that is only
                    // partly valid gets none.
                    for (i in 0 until count) {
                        list[i]!!.setOnClickListener(View.OnClickListener { v: View? ->
                            onViewClicked(
                            )
                        })
                    }
                }
            } else if (clickUrl != null && clickUrl != "") {
                // Without a list, a ViewGroup root gets a listener on each direct child, not on
                // itself or on deeper views. A plain view gets its own listener.
                if (view is ViewGroup) {
                    for (i in 0 until view.childCount) {
                        view.getChildAt(i).setOnClickListener(View.OnClickListener { v: View? ->
                            onViewGroupClick(v)
                        })
                    }
                } else {
                    view.setOnClickListener(View.OnClickListener { v: View? ->
                        onChildViewClick(
                            v
                        )
                    })
                }
            }
        } catch (e: Exception) {
            Logger.writer.error(Utility.printStacktrace(e))
        }
    }

    /**
     * Does nothing when there is no container or once an impression has been sent. Otherwise it
     * checks visibility once right away, then listens for attach changes. The scroll listener is
     * added now only if the container is already in a window; otherwise onViewAttachedToWindow
     * adds it later.
     */
    private fun registerViewability() {
        val adContainer = this.adContainer
        if (adContainer == null) {
            Logger.writer.debug("Oops! requesting view group is null")
            return
        } else if (!impressionSent) {
            onVisiblePercentChanged(getVisiblePercent(adContainer))
            adContainer.addOnAttachStateChangeListener(this)
            if (adContainer.windowToken != null) {
                attachScrollListener(adContainer)
            }
        }
    }

    private fun onVisiblePercentChanged(visiblePercentage: Int) {
        // At 50 percent or more visible, this starts the single refresh. The -1 that
        // getVisiblePercent returns for a hidden view never reaches this branch.
        if (visiblePercentage >= 50) {
            if (!refreshScheduled) refreshNonVideoAd()
        }
    }

    /**
     * Adds the "i" count while no impression has been sent. It then fires each impression URL not
     * yet in impressionUrls, sets impressionSent and logs an IMP_FIRED line. The count is added
     * before the loop, so a call before any send adds a count even if it finds no new URL.
     */
    fun fireImpressionUrls() {
        try {
            val impressionUrlArray = nativeAdData?.getImpressionUrlArray()
            if (!impressionSent) {
                nativeAdData?.let { adController?.addFcapCount(it.getFcapKey(), "i") }
            }
            if (impressionUrlArray != null && impressionUrlArray.length() > 0) {
                for (i in 0 until impressionUrlArray.length()) {
                    val url = impressionUrlArray.getString(i)
                    if (impressionUrls != null && !impressionUrls!!.containsKey(url)) {
                        impressionUrls!![url] = true
                        fireImpression(url, true)
                        impressionSent = true
                        EventLogger.logEvent(
                            context,
                            "TS: " + SimpleDateFormat("dd-MM-yyyy HH:mm:ss.SSS", Locale.getDefault()).format(
                                Date()
                            ) + " | AdvID: " + adController?.getAdPlayer()?.getAdvid() + " | SubscriberID: " + adController?.getAdPlayer()?.getSubscriberId() + " | Adspot:" + nativeAd?.getAdSpotId() + " | event: IMP_FIRED | ccb: " + ccb
                        )
                    } else {
                        Logger.writer.debug("${nativeAd?.getAdSpotId()}: impression URL already registered")
                    }
                }
            }
        } catch (e: Exception) {
            Utility.printStacktrace(e)
        }
    }

    /**
     * Refreshes the ad on a background thread unless it is a native video ad.
     */
    private fun refreshNonVideoAd() {
        object : Thread() {
            override fun run() {
                // Read once, as onDestroy may null the fields on the main thread meanwhile.
                val nativeAd = nativeAd
                val nativeAdData = nativeAdData
                //Check if ad is a video ad. If it is, don't refresh
                if (nativeAd != null && !nativeAd.isInvalid) {
                    var isVideoAd = false
                    val adType = nativeAd.getAdType()
                    // Only these three types are checked for video. Any other type is refreshed
                    // without a check.
                    if ((adType === JioAdView.AdType.CONTENT_STREAM || adType === JioAdView.AdType.CUSTOM_NATIVE || adType === JioAdView.AdType.DYNAMIC_DISPLAY)) {
                        if (nativeAdData != null) {
                            isVideoAd = nativeAdData.isVideoAdType(nativeAd.getAdType())
                        }
                        if(isVideoAd) {
                            Logger.writer.debug("NativeVideo ad so not calling refresh")
                            return
                        }
                    }
                    Logger.writer.debug("Not Native video ad so calling refresh")
                    nativeAd.refresh()
                }
            }
        }.start()
        // Set on the calling thread right after the thread starts, so a second visibility check
        // that arrives before the thread runs does not start another refresh.
        refreshScheduled = true
    }

    /**
     * Updates viewability and visibility state when the view tree scrolls.
     */
    override fun onScrollChanged() {
        try {
            var isConfigChangeHappened: Boolean? = false
            val extras = nativeAdData?.getExtras()
            if (extras != null && extras.has("onConfigChangeHappened")) {
                // The extra value is cast to Boolean. A non-Boolean value throws here, and the
                // catch below logs it.
                isConfigChangeHappened = nativeAdData!!.getExtraValue("onConfigChangeHappened") as Boolean
            }
            if (!isConfigChangeHappened!!) {
                // Visibility is recomputed only when no config change is flagged. updateVisibility
                // gets 2 when Utility.checkVisibility passes with 50, and 1 otherwise.
                onVisiblePercentChanged(getVisiblePercent(adContainer))
                if (nativeAd != null) {
                    if (Utility.checkVisibility(
                            nativeAd!!,
                            50
                        )
                    ) {
                        nativeAd?.updateVisibility(2, false)
                    } else {
                        nativeAd?.updateVisibility(1, false)
                    }
                }
            } else {
                // Handler() binds to the looper of the calling thread. onConfigChange runs 1000 ms
                // later and passes the flag name to notifyConfigChange.
                Handler().postDelayed({ onConfigChange() }, 1000)
            }
        } catch (e: Exception) {
            Logger.writer.error(Utility.printStacktrace(e))
        }
    }

    override fun onViewAttachedToWindow(view: View) {
        // Scroll listening follows window attachment: the listener is added here and removed on
        // detach, so a detached container gets no scroll callbacks.
        attachScrollListener(adContainer)
    }

    override fun onViewDetachedFromWindow(view: View) {
        detachScrollListener(adContainer)
    }

    private fun onViewClicked(
    ) {
        // All three click entry points lead to handleNativeAdClick. The two that take a view only
        // add it to a log line.
        handleNativeAdClick()
    }


    private fun onViewGroupClick(view: View?) {
        Logger.writer.debug("${nativeAd?.getAdSpotId()}: onClick list of viewgroup1: $view")
        handleNativeAdClick()
    }


    private fun onChildViewClick(view: View?) {
        Logger.writer.debug("${nativeAd?.getAdSpotId()}: onClick list of viewgroup2= $view")
        handleNativeAdClick()
    }


    private fun onConfigChange() {
        try {
            // Any failure from notifyConfigChange is ignored.
            nativeAdData?.notifyConfigChange("onConfigChangeHappened")
        } catch (e: Exception) {
            //no-op
        }
    }

    companion object {
        /**
         * Returns the share of the view's area that is visible on screen, rounded down, or -1 when
         * the view is null, not shown or has no visible part. For a 200x100 view with a 200x50
         * visible rect, 100.0 * 10000 / 20000 gives 50.
         */
        fun getVisiblePercent(view: View?): Int {
            if (view != null && view.isShown) {
                val rect = Rect()
                if (view.getGlobalVisibleRect(rect)) {
                    return (100.toDouble() * (rect.width() * rect.height()) / (view.width * view.height)).toInt()
                }
            }
            return -1
        }
    }

    /**
     * Handles the ad click through [ClickHandler].
     */
    private fun handleNativeAdClick() {

        var dimen: String? = ""
        try {
            // Builds "WxH" from viewSize the same way the macros do. It stays empty when the size
            // has fewer than two entries.
            if ( (viewSize !=null) && viewSize!!.isNotEmpty() ) {
                if (viewSize!!.size >= 2) {
                    dimen = viewSize!![0].toString() + "x" + viewSize!![1]
                }
            }
            if(context !=null && nativeAd != null) {
                // Nothing happens without a context, an ad and an ad player from the controller.
                if (adController?.getAdPlayer() != null) {
                    val playerControl = adController!!.getAdPlayer()!!
                    ClickHandler(
                        context!!,
                        nativeAd!!,
                        playerControl,
                        ctaUrl,
                        clickUrl,
                        fallbackClickUrl,
                        null,
                        dimen,
                        1,
                        false,
                        object : ClickHandler.ClickListener {
                            // Runs after ClickHandler accepts the click. The ad is notified, and
                            // the click trackers are sent on a new ClickTrackerThread.
                            override fun onClick() {

                                if(nativeAd != null && !nativeAd!!.isInvalid) {
                                    if(nativeAd != null) {
                                        nativeAd?.notifyClick()
                                    }
                                    ClickTrackerThread(this@NativeAdTracker).start()
                                }
                            }
                        },
                        null
                    ).handleClick()
                }
            }
        } catch (e: Exception) {
            Logger.writer.error("Exception while native ad click: " + Utility.printStacktrace(e))
            // When the context and ad are still set, the failure is also reported through
            // Utility.logError with HIGH priority.
            if (context != null && nativeAd != null) {
                Utility.logError(context!!,
                    nativeAd?.getAdSpotId(),
                    ErrorInfo.Priority.HIGH,
                    "NATIVE AD CLICK ERROR",
                    "exception:" + Utility.printStacktrace(e),
                    nativeAd?.cslValue,
                    adController!!.getVastAdId(),
                    "handleNativeAdClick",
                    "JiiBaseNativeAd",
                    nativeAd!!.isCslEnabled,
                    nativeAd!!.campaignId
                )
            }
        }
    }
}
