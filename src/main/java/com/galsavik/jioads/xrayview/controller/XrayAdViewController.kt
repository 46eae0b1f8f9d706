/*
 * Renders a list of parsed ads inside an ad-spot view as a RecyclerView and reports impressions
 * and clicks for them. loadAd parses the response into adList and imageMap, optionally starts
 * image caching, and posts onAdCached to the main thread, which builds the adapter and attaches a
 * freshly inflated list to adSpot. Scroll callbacks pass each visible position to
 * trackVisibleImpressions, and item clicks go to fireClick; both send macro-expanded tracker URLs
 * through HttpRequestSender. trackerStatus is shared by both paths and maps each tracker URL to 0
 * while its request is pending, 1 after success and 2 after failure, so a URL is sent again only
 * when it is absent or failed. updateLayout re-reads orientation and swaps the layout manager, so
 * it relies on onAdCached having created recyclerView.
 */
package com.galsavik.jioads.xrayview.controller

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.Rect
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.accessibility.AccessibilityEvent
import android.widget.RelativeLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.nativeads.GifRequest
import app.player.PlayerControl
import app.timer.Logger
import ads.AdData
import ads.AdResponseParser
import ads.XrayItemAdapter
import ads.request.CacheDownloader
import ads.request.HttpRequestSender
import com.galsavik.jioads.R
import com.galsavik.jioads.adinterfaces.JioAdView
import com.galsavik.jioads.adinterfaces.JioAds
import com.galsavik.jioads.adinterfaces.AdError
import com.galsavik.jioads.callbacks.ResultCallback
import com.galsavik.jioads.util.Utility
import model.ErrorInfo

/**
 * Every dependency is nullable. adSpotId, subscriberId and advertisingId are read once in init, so
 * later changes on adSpot or adCallback do not reach macro replacement.
 */
class XrayAdViewController(
    adSpot: JioAdView?,
    activityContext: Context?,
    adCallback: PlayerControl?,
    adSize: IntArray?
) {
    /**
     * Holds the same object as activityContext, since init sets both from the constructor's
     * activityContext.
     */
    private val context: Context?
    private val adSpot: JioAdView?
    private var recyclerView: RecyclerView? = null
    /**
     * Also gates the tracker paths: when it is null or isPrepared() returns true, loadAd,
     * cacheImages, the scroll listeners and every request callback return without doing anything.
     */
    private val adCallback: PlayerControl?
    private val adSpotId: String?
    private val subscriberId: String?
    private val advertisingId: String?
    private val defaultTag: String = ""
    /**
     * Last orientation read by loadAd or updateLayout, and used by trackVisibleImpressions to pick
     * width or height visibility. It starts at 0, which matches neither portrait nor landscape.
     */
    private var orientation = 0
    private var adLabel = ""
    private var adRendered = false
    /**
     * When true, visibility is measured by height and updateLayout uses a grid. loadAd resets it
     * to false.
     */
    private var measureByHeight = false
    /**
     * Set to the number of parsed ads each time onAdCached renders. It is writable only inside
     * this class.
     */
    var adCount = 0
        private set
    private val activityContext: Context?
    private var adList: ArrayList<AdData> = ArrayList()
    /**
     * Because clicks and impressions share this map, a URL that appears in both a click list and
     * an impression list is only sent once until a failure marks it 2.
     */
    private var trackerStatus = HashMap<String, Int>()
    /**
     * Keyed by image URL and replaced on each loadAd. cacheImages reads only each request's cache
     * key.
     */
    private var imageMap = HashMap<String, GifRequest>()
    /**
     * Expected to hold at least two entries: item width at index 0 and height at index 1.
     */
    private val adSize: IntArray?

    init {
        this.context = activityContext
        this.adSpotId = adSpot?.getAdSpotId()
        this.subscriberId = adCallback?.getSubscriberId()
        this.advertisingId = adCallback?.getAdvid()
        this.activityContext = activityContext
        this.adSpot = adSpot
        this.adCallback = adCallback
        this.adSize = adSize
    }


    /**
     * Runs on the main thread after loadAd posts it. It hides the current ad through adCallback.
     * Then, only when ads exist and context is set, it builds the adapter and a new list, and
     * replaces every child of adSpot with that list. layoutResId goes to the adapter unchanged.
     */
    private fun onAdCached(layoutResId: Int?) {
        adCallback?.hideAd()
        if (adList.size > 0 && context != null) {
            adCount = adList.size
            Logger.writer.debug("Ad size is $adCount")
            val width = adSize?.get(0)
            val height = adSize?.get(1)
            Logger.writer.debug("Ad cached, rendering started, width = $width, height = $height")
            // The listener gets the tapped model and its adapter position. fireClick later uses
            // that position to index adList, so the adapter's order must match adList.
            val adapter = XrayItemAdapter(adList, context, layoutResId, adSpot, adCallback,
                object : XrayItemAdapter.XrayItemListener {
                    override fun onItemClick(prismAdModel: AdData, position: Int) {
                        val clickTrackers = prismAdModel.getClickTrackers()
                        // Each entry is a click tracker. One that never fired or
                        // whose last attempt failed is marked 0 before sending, so repeat clicks
                        // skip it while the request is pending or after it succeeded.
                        for (s in clickTrackers) {
                            //Check if tracker is already fired
                            if (trackerStatus[s] == 2) {
                                trackerStatus[s] = 0
                            } else if (!trackerStatus.containsKey(s)) {
                                trackerStatus[s] = 0
                            } else {
                                Logger.writer.error("click tracker already fired")
                                continue
                            }
                            fireClick(s, position)
                        }
                    }
                }, width, height,
                Utility.isPackage(activityContext, "com.galsavik.web", Configuration.UI_MODE_TYPE_TELEVISION)
            )

            // Inflating with a null root and attachToRoot false leaves the view without a parent,
            // so the parent check below normally finds nothing.
            recyclerView = LayoutInflater.from(activityContext).inflate(R.layout.prism_recyclerview, null, false) as RecyclerView?

            adSpot?.removeAllViews()
            if (recyclerView?.parent != null) {
                (recyclerView?.parent as ViewGroup).removeView(recyclerView)
            }
            // This local shadows the field. It only picks the layout here, while impression
            // tracking reads the field that loadAd set.
            val orientation = context.resources.configuration.orientation
            val params: RelativeLayout.LayoutParams
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                // Portrait shows one horizontal row. The override sets every child's width to
                // adSize[0] and returns true, so any params are accepted and each item is exactly
                // the requested ad width.
                recyclerView?.layoutManager = object : LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false) {
                    override fun checkLayoutParams(lp: RecyclerView.LayoutParams?): Boolean {
                        // force width of viewHolder here
                        lp?.width = width!!
                        return true
                    }
                }
                params = RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
            } else {
                // Landscape uses a vertical list with plain LinearLayoutManager, so item widths
                // come from the item layout itself.
                recyclerView?.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
                params = RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
            }
            recyclerView?.setLayoutParams(params)
            recyclerView?.adapter = adapter
            // The 100 ms delay gives the first child time to be laid out before it takes focus and
            // announces the focus to accessibility services. If there are no children,
            // getChildAt(0) is null and nothing happens.
            recyclerView?.postDelayed({
                recyclerView?.getChildAt(0)?.requestFocus()
                recyclerView?.getChildAt(0)?.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED)
            }, 100)
            // RecyclerView also calls onScrolled with dx and dy of 0 when a layout changes the
            // visible range. Initially visible items can therefore be tracked without any user
            // scroll.
            recyclerView?.addOnScrollListener(verticalScrollListener)
            // Under TV UI mode the first colour is used regardless of night mode. Otherwise the
            // night bits of uiMode decide, and undefined is treated like night-off.
            val uiType = Utility.getCurrentUIModeType(activityContext)
            if (uiType == Configuration.UI_MODE_TYPE_TELEVISION) {
                adSpot?.setBackgroundColor(Color.parseColor("#353535"))
            } else {
                when (context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) {
                    Configuration.UI_MODE_NIGHT_YES -> {
                        adSpot?.setBackgroundColor(Color.parseColor("#353535"))
                    }
                    Configuration.UI_MODE_NIGHT_NO -> {
                        adSpot?.setBackgroundColor(Color.parseColor("#F5F5F5"))
                    }
                    Configuration.UI_MODE_NIGHT_UNDEFINED -> {
                        adSpot?.setBackgroundColor(Color.parseColor("#F5F5F5"))
                    }
                }
            }
            adSpot?.setBackgroundColor(Color.TRANSPARENT);
            adSpot?.addView(recyclerView)
            adRendered = true
        } else {
            // Reached when no ads were parsed or context is null; adSpot is left untouched.
            Logger.writer.error("Ad is not cached")
        }
    }

    /**
     * Sends one impression tracker for the ad at position and does nothing for an empty url or
     * null context. ccb is the ad's type when set. Otherwise it is fetched with
     * Utility.getCcbValue and stored back on the model, so later trackers for the same ad reuse it
     * without another lookup.
     */
    private fun fireImpression(url: String, position: Int) {
        if (context != null && !TextUtils.isEmpty(url)) {
            val prismAdModel = adList[position]
            var ccb = ""
            if (!TextUtils.isEmpty(prismAdModel.getType())) {
                ccb = prismAdModel.getType()!!
            } else {
                ccb = Utility.getCcbValue(activityContext, adSpotId)
                prismAdModel.setType(ccb)
                adList[position] = prismAdModel
            }
            var impressionUrl: CharSequence?

            impressionUrl = Utility.replaceMacros(
                context, url, adSpotId,
                ccb, advertisingId, subscriberId,
                adSpot?.metaData, null, adSpot?.adType, "",
               1, false,
                adSpot?.packageName, adCallback?.getClickId(adSpot?.adId), adSpot, false
            )

            Logger.writer.debug("${adSpot!!.adSpotId}: Informing impression to server.Impression url = $impressionUrl")
            // The request uses the trimmed expanded URL, but the callbacks key trackerStatus by
            // the raw url argument. This matches the key trackVisibleImpressions set to 0 before
            // calling here.
            HttpRequestSender(context).send(
                0,
                impressionUrl?.toString()?.trim(),
                null,
                null,
                0,
                object : ResultCallback {
                    // When adCallback is gone or reports prepared, the result is dropped and the
                    // entry stays at 0, so that URL is never retried.
                    override fun onResponse(data: String?, eventTrackers: Map<String, String>?) {
                        if (adCallback == null || adCallback.isPrepared()) {
                            return
                        }
                        Logger.writer.debug("Impression Url success")
                        trackerStatus[url] = 1
                    }

                    override fun onResult(responseCode: Int, error: Any?) {
                        if (adCallback == null || adCallback.isPrepared()) {
                            return
                        }
                        Logger.writer.debug("Impression Url failed")
                        trackerStatus[url] = 2
                    }

                },
                adSpot?.isCacheable
                ,
                true
            )
        }
    }

    /**
     * Walks every position from first to last visible, inclusive, and passes each to
     * trackVisibleImpressions. Example: if first is 2 and last is 4, positions 2, 3 and 4 are
     * tracked. The cast accepts both layout managers this class installs, because
     * GridLayoutManager extends LinearLayoutManager.
     */
    private val verticalScrollListener: RecyclerView.OnScrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
            if (adCallback == null || adCallback.isPrepared()) {
                return
            }
            val layoutManager = recyclerView.layoutManager as LinearLayoutManager
            var firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition()
            val lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition()
            val rect = Rect()
            recyclerView.getGlobalVisibleRect(rect)
            if (firstVisibleItemPosition > lastVisibleItemPosition) {
                return
            }
            // The counter is incremented before the call, so the tracked position is the value
            // minus one. The loop returns right after the last visible position is handled.
            while (true) {
                firstVisibleItemPosition++
                trackVisibleImpressions(firstVisibleItemPosition - 1, layoutManager)
                if (firstVisibleItemPosition - 1 == lastVisibleItemPosition) {
                    return
                }
            }
        }
    }

    /**
     * Performs the same walk as verticalScrollListener. Both branches call the same finder
     * methods, because GridLayoutManager inherits them from LinearLayoutManager.
     */
    private val gridScrollListener: RecyclerView.OnScrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
            if (adCallback == null || adCallback.isPrepared()) {
                return
            }
            val layoutManager: LinearLayoutManager
            var firstVisibleItemPosition: Int
            val lastVisibleItemPosition: Int
            if (recyclerView.layoutManager is GridLayoutManager) {
                layoutManager = recyclerView.layoutManager as GridLayoutManager
                firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition()
                lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition()
            } else {
                layoutManager = recyclerView.layoutManager as LinearLayoutManager
                firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition()
                lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition()
            }
            val rect = Rect()
            recyclerView.getGlobalVisibleRect(rect)
            if (firstVisibleItemPosition > lastVisibleItemPosition) {
                return
            }
            while (true) {
                firstVisibleItemPosition++
                trackVisibleImpressions(firstVisibleItemPosition - 1, layoutManager)
                if (firstVisibleItemPosition - 1 == lastVisibleItemPosition) {
                    return
                }
            }
        }
    }

    /**
     * Fires the impression trackers of the item at position once more than half of it is visible.
     * Visibility is measured by height when measureByHeight is set, by width in portrait (the
     * horizontal row), and by height otherwise. Positions without a laid-out view are skipped.
     * Example: a 400 px wide item with 240 px showing is 60% and fires; with 200 px showing it is
     * exactly 50% and does not fire.
     */
    private fun trackVisibleImpressions(position: Int, layoutManager: RecyclerView.LayoutManager) {
        val itemView = layoutManager.findViewByPosition(position)
        if (itemView != null) {
            if (measureByHeight) {
                val visibleHeightPercent = getVisibleHeightPercent(itemView)
                if (visibleHeightPercent > 50) {
                    val impressionTrackers = adList[position].getImpressionTrackers()
                    var trackerUrl = ""
                    for (s: String? in impressionTrackers) {
                        trackerUrl = s!!
                        //Check if tracker is already fired
                        if (trackerStatus[trackerUrl] == 2) {
                            trackerStatus[trackerUrl] = 0
                        } else if (!trackerStatus.containsKey(trackerUrl)) {
                            trackerStatus[trackerUrl] = 0
                        } else {
                            continue
                        }
                        fireImpression(trackerUrl, position)
                    }
                }
            } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                val visibleWidthPercent = getVisibleWidthPercent(itemView)
                if (visibleWidthPercent > 50) {
                    val impressionTrackers = adList[position].getImpressionTrackers()
                    for (s in impressionTrackers) {
                        //Check if tracker is already fired
                        if (trackerStatus[s] == 2) {
                            trackerStatus[s] = 0
                        } else if (!trackerStatus.containsKey(s)) {
                            trackerStatus[s] = 0
                        } else {
                            continue
                        }
                        fireImpression(s, position)
                    }
                }
            } else {
                val visibleHeightPercent = getVisibleHeightPercent(itemView)
                if (visibleHeightPercent > 50) {
                    val impressionTrackers = adList[position].getImpressionTrackers()
                    for (s in impressionTrackers) {
                        //Check if tracker is already fired
                        if (trackerStatus[s] == 2) {
                            trackerStatus[s] = 0
                        } else if (!trackerStatus.containsKey(s)) {
                            trackerStatus[s] = 0
                        } else {
                            continue
                        }
                        fireImpression(s, position)
                    }
                }
            }
        }
    }

    /**
     * Returns the share of the measured width inside the view's local visible rect. Example: 300
     * of 400 px gives 75.0. It returns 0 when getLocalVisibleRect reports the view fully clipped.
     */
    private fun getVisibleWidthPercent(view: View): Double {
        val rect = Rect()
        val isVisible = view.getLocalVisibleRect(rect)
        val percent = (rect.width().toDouble() / view.measuredWidth) * 100
        return if (isVisible) percent else 0.0
    }

    /**
     * Same calculation as getVisibleWidthPercent but on height, for vertical lists and grids.
     */
    private fun getVisibleHeightPercent(view: View): Double {
        val rect = Rect()
        val isVisible = view.getLocalVisibleRect(rect)
        val percent = (rect.height().toDouble() / view.measuredHeight) * 100
        return if (isVisible) percent else 0.0
    }

    /**
     * Sends one click tracker after macro replacement. clickUrl keeps the raw URL, so
     * trackerStatus is keyed the same way onItemClick keyed it, while url is replaced by the
     * expanded form. When adSpot.adType is null nothing is sent, and the 0 set by onItemClick
     * stays, so later clicks skip this URL.
     */
    private fun fireClick(url: String, position: Int) {
        val clickUrl = url
        var url: String? = url
        if (context != null && url != null && !TextUtils.isEmpty(url)) {
            val type = adSpot?.adType
            if (type != null) {
                val prismAdModel = adList[position]
                var ccb = ""
                if (!TextUtils.isEmpty(prismAdModel.getType())) {
                    ccb = prismAdModel.getType()!!
                } else {
                    ccb = Utility.getCcbValue(activityContext, adSpotId)
                    prismAdModel.setType(ccb)
                    adList[position] = prismAdModel
                }
                // Unlike fireImpression, this passes null metadata, "1" in place of a click id,
                // and true as the last flag.
                url = Utility.replaceMacros(
                    context, url, adSpotId,
                    ccb, advertisingId, subscriberId, null, null,
                    adSpot?.adType, "", 1, false,
                    adSpot?.packageName, "1", adSpot, true
                )
                Logger.writer.debug("${adSpot!!.adSpotId}: Reporting click to server.Click url = $url")
                HttpRequestSender(context).send(
                    0,
                    url?.trim(),
                    null,
                    null,
                    0,
                    object : ResultCallback {
                        override fun onResponse(data: String?, eventTrackers: Map<String, String>?) {
                            if (adCallback == null || adCallback.isPrepared()) {
                                return
                            }
                            trackerStatus[clickUrl] = 1
                        }

                        override fun onResult(responseCode: Int, error: Any?) {
                            if (adCallback == null || adCallback.isPrepared()) {
                                return
                            }
                            trackerStatus[clickUrl] = 2
                        }

                    },
                    adSpot?.isCacheable,
                    true
                )
            }
        }
    }

    /**
     * Entry point, ignored when adCallback is null or reports prepared. activityContext must be an
     * Activity for the cast. Ads are parsed against adSize. The method then either posts rendering
     * to the main looper or reports a no-fill error. Because rendering is posted, onAdCached runs
     * after the current main-thread work even if loadAd is already on that thread.
     */
    fun loadAd(adData: String?, layoutResId: Int?) {
        if (adCallback == null || adCallback.isPrepared()) {
            return
        }
        measureByHeight = false
        orientation = (activityContext as Activity).getResources().getConfiguration().orientation

        //Parse ad data (the cast makes Kotlin read Companion as the Java static field, not the class)
        val adsPair = (AdResponseParser.Companion as AdResponseParser.Companion).parseAds(adData, adSize)

        // The previous list is replaced, but trackerStatus is not cleared. A URL recorded during
        // an earlier load is therefore still skipped unless its last attempt failed.
        adList = adsPair.first
        imageMap = adsPair.second

        if (adList.size > 0) {
            // Caching only starts when adSpot enables image loading, and rendering is posted
            // without waiting for it.
            if (adSpot != null && adSpot.isImageLoadEnabled)
                cacheImages(imageMap)
            Handler(Looper.getMainLooper()).post { onAdCached(layoutResId) }
        } else {
            Logger.writer.error("No Ad in inventory")
            val eventError = AdError.create(AdError.ErrorCode.ERROR_NOFILL)
            eventError.setErrorDescription("No Ad in Inventory")
            adCallback?.reportError(eventError, false, ErrorInfo.Priority.LOW, "", "loadPrism", "JioXrayAdViewController")
        }
    }

    /**
     * Builds a map from URL to cache key, skipping null requests, and starts a CacheDownloader for
     * images. EmptyMetaCallback ignores completion, so nothing in this class reacts to the
     * download finishing.
     */
    private fun cacheImages(images: HashMap<String, GifRequest>) {
        if (adCallback == null || adCallback.isPrepared()) {
            return
        }

        // Build a HashMap<String, String> with CacheKey as the value for each URL key
        val imageCacheMap = HashMap<String, String>()
        for (key in images.keys) {
            val gifRequest = images[key]
            if (gifRequest != null) {
                imageCacheMap[key] = gifRequest.getCacheKey()
            }
        }

        val cacheDownloader =
            CacheDownloader(
                context!!, imageCacheMap, "", "", true,
                JioAds.MediaType.IMAGE, EmptyMetaCallback(), true, ""
            )
        cacheDownloader.start()
    }

    /**
     * Does nothing with the result map; it exists only to satisfy the downloader's callback
     * argument.
     */
    class EmptyMetaCallback : CacheDownloader.Callback {
        override fun onComplete(resultMap: Map<String, CacheDownloader.CacheEntry>?) {
            // Do nothing
        }
    }

    /**
     * Re-applies the layout for the current orientation after onAdCached has created recyclerView.
     * In grid mode it only swaps in a GridLayoutManager whose column count comes from
     * Utility.calculateNoOfColumns with adSize[0]. Otherwise portrait gets a horizontal row
     * filling the width and landscape gets a wrap-content vertical list. The portrait manager here
     * has no width-forcing override like the one in onAdCached.
     */
    fun updateLayout() {
        val activity = activityContext as Activity
        // Kept in the field, which decides how impression tracking measures visibility.
        orientation = activity.getResources().getConfiguration().orientation
        if (measureByHeight) {
            val columns = Utility.calculateNoOfColumns(activity,
                adSize?.get(0)!!, Utility.isPackage(activityContext, "com.galsavik.web", Configuration.UI_MODE_TYPE_TELEVISION))
            Logger.writer.debug("Count of columns $columns")
            when (orientation) {
                Configuration.ORIENTATION_PORTRAIT, Configuration.ORIENTATION_LANDSCAPE -> recyclerView?.setLayoutManager(
                    GridLayoutManager(activityContext, columns)
                )
            }
        } else {
            var params: RelativeLayout.LayoutParams? = null
            when (orientation) {
                Configuration.ORIENTATION_PORTRAIT -> {
                    recyclerView?.setLayoutManager(LinearLayoutManager(activityContext, LinearLayoutManager.HORIZONTAL, false))
                    params = RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                }

                Configuration.ORIENTATION_LANDSCAPE -> {
                    recyclerView?.setLayoutManager(LinearLayoutManager(activityContext, LinearLayoutManager.VERTICAL, false))
                    params = RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                }
            }
            recyclerView?.setLayoutParams(params)
            // Detaching first is required because addView throws when the child already has a
            // parent.
            if (recyclerView?.parent != null) {
                (recyclerView?.parent as ViewGroup).removeView(recyclerView)
            }
            adSpot?.removeAllViews()
            adSpot?.addView(recyclerView)
            // Hides the ad through adCallback, as onAdCached does before rendering.
            adCallback?.hideAd()
        }
    }

}
