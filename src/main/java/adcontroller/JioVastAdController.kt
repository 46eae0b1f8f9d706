/*
 * Turns a VAST XML response into Creative models with the platform DOM parser, hands them to a
 * MediaFileSelector and keeps the playable media rows the selector builds. load decides between a
 * no-fill error, a preparation error and the ready callback. Click data comes from the rendition
 * of a matching creative. Every tracker goes through fire, which resolves macros and sends a GET.
 */
package adcontroller

import ads.request.HttpRequestSender
import android.content.Context
import app.player.PlayerControl
import app.timer.Logger
import app.videoselect.ClickUrl
import app.videoselect.Creative
import app.videoselect.MediaFile
import app.videoselect.MediaFileSelector
import app.videoselect.RenditionGroup
import app.videoselect.TrackingEvent
import app.videoselect.TrackingEvent2
import companion.CompanionAdHandler
import com.galsavik.jioads.adinterfaces.AdError
import com.galsavik.jioads.adinterfaces.JioAdView
import com.galsavik.jioads.util.AdUtil
import com.galsavik.jioads.util.Utility
import model.ErrorInfo
import org.json.JSONObject
import org.w3c.dom.Element
import org.xml.sax.InputSource
import state.StateBinding
import java.io.StringReader
import javax.xml.parsers.DocumentBuilderFactory

/**
 * VAST controller of an ad view: fills the VAST model from a VAST response, gives its media,
 * error and click URLs, fires its click trackers and companion events and reports its errors.
 */
class JioVastAdController(
    private val context: Context?,
    private val adSpot: JioAdView?,
    private val playerControl: PlayerControl?
) : StateBinding(), VastAdRenderer {

    private val mediaFileSelector = MediaFileSelector()
    /**
     * Rows from buildQualifiedList with container rows removed; element 0 of a row is its media
     * URL. Null when the last parse found no ads.
     */
    private var videoUrls: List<Array<Any>>? = null
    private var companionEvents: List<TrackingEvent2>? = null

    init {
        // Without a context no sender is installed here, and fire falls back to a new
        // HttpRequestSender whenever getRequestSender gives none.
        if (context != null) setRequestSender(HttpRequestSender(context))
        adSpot?.getAdViewController()?.setStateBinding(this)
    }

    fun getPlayerControl(): PlayerControl? = playerControl

    fun getAdSpot(): JioAdView? = adSpot

    fun getMediaFileSelector(): MediaFileSelector? = mediaFileSelector

    /**
     * Fills the model from [vastXml] and builds the media list; false when it holds no ad.
     */
    fun loadVast(vastXml: String?): Boolean {
        // A malformed response is logged and treated as holding no ads, so load reports it as
        // no-fill.
        val ads = try {
            parseVast(vastXml)
        } catch (e: Exception) {
            Logger.writer.error("${adSpot?.getAdSpotId()}: Error while parsing VAST: $e")
            emptyList()
        }
        mediaFileSelector.setAds(ads)
        mediaFileSelector.setNeedsRebuild(true)
        // Container (VPAID script) rows, flag [9], are no video for the player.
        videoUrls = if (ads.isEmpty()) null else mediaFileSelector.buildQualifiedList(context, adSpot)?.filter { it[9] != true }
        return ads.isNotEmpty()
    }

    /**
     * Only the cache key and expiry are used, for logging; the JSON arguments are not read, and
     * rawResponse loads like any VAST.
     */
    fun loadBackupAd(adJson: JSONObject?, mediaJson: JSONObject?, rawResponse: String?, expiry: Long, cacheKey: String) {
        Logger.writer.debug("${adSpot?.getAdSpotId()}: loading backup ad $cacheKey, expiry $expiry")
        load(rawResponse)
    }

    /**
     * Loads [rawResponse]: no ad -> the no-fill error, no playable media file -> the preparation
     * error, else the ready ad goes through ReadyCallback.
     */
    fun load(rawResponse: String?) {
        // The checks run in order: no ads, then no playable first media. Example: a VAST whose
        // only MediaFile is a VPAID script parses to one ad, but that row is dropped as a
        // container, so getMediaUrl(0) is null and the preparation error is reported.
        if (!loadVast(rawResponse)) {
            handleNoBackupAd()
        } else if (getMediaUrl(0) == null) {
            val error = AdError.create(AdError.ErrorCode.ERROR_PLAYER_PREPARATION_FAILED)
            error.setErrorDescription("No supported media file in VAST")
            reportError(error)
        } else {
            adSpot?.setAdState(JioAdView.AdState.RECEIVED)
            adSpot?.getAdViewController()?.let { ReadyCallback(it).onAdReady(mediaFileSelector.getAds()) }
        }
    }

    fun handleNoBackupAd() {
        val error = AdError.create(AdError.ErrorCode.ERROR_NOFILL)
        error.setErrorDescription("No Ad in Inventory")
        reportError(error)
    }

    fun reportError(error: AdError) {
        Logger.writer.error("${adSpot?.getAdSpotId()}: VAST ad error")
        // Only logged when playerControl is null; otherwise reported as not expired, with HIGH
        // priority and the controller's VAST ad id.
        playerControl?.reportError(error, false, ErrorInfo.Priority.HIGH, adSpot?.getAdViewController()?.getVastAdId(),
            "reportError", "JioVastAdController")
    }

    /**
     * The index counts media rows, not ads; null for a missing row.
     */
    fun getMediaUrl(index: Int): String? = videoUrls?.getOrNull(index)?.get(0) as String?

    fun getErrorUrl(index: Int): String? {
        val ad = mediaFileSelector.getAds()?.getOrNull(index)
        return ad?.getInLine()?.getErrorUrl() ?: ad?.getWrapper()?.getErrorUrl()
    }

    fun getClickUrl(adId: String?): String? = mediaFileSelector.getRendition(findAd(adId))?.getClickThrough()

    fun getClickTrackers(adId: String?): List<String>? =
        mediaFileSelector.getRendition(findAd(adId))?.getClickTrackers()?.map { it.url }

    fun trackClick(context: Context?, adId: String?, requestId: String?, type: Int) {
        getClickTrackers(adId)?.forEach { fire(context, it, requestId, type) }
    }

    /**
     * Fires the creativeView and impression trackers of the first companion ad.
     */
    fun fireCompanionTracking() {
        // Nothing is fired without an ad view; a null ad spot id is passed as an empty string.
        val spot = adSpot ?: return
        CompanionAdHandler().apply { context = this@JioVastAdController.context; trackingEvents = companionEvents }
            .fireTrackingEvents(spot, spot.getAdSpotId() ?: "", null)
    }

    override fun fireCompanionEvents(trackingEvents: List<TrackingEvent2>?, adSizes: List<AdUtil.AdSize>) {
        // Only creativeView trackers are fired, each carrying all shown sizes joined with commas;
        // an empty size list fires nothing.
        if (adSizes.isEmpty()) return
        val sizes = adSizes.joinToString(",") { it.getValue() }
        trackingEvents?.filter { it.event.equals("creativeView", true) }?.forEach { fire(context, it.url, adSpot?.getAdViewController()?.getRequestId(), 0, sizes) }
    }

    private fun findAd(adId: String?): Creative? {
        val ads = mediaFileSelector.getAds() ?: return null
        // Ids are compared exactly; when none matches, the first ad is used, so an unknown id
        // still yields the first ad's data. Null when no ads are held.
        return ads.firstOrNull { it?.getId() == adId } ?: ads.firstOrNull()
    }

    private fun fire(context: Context?, url: String?, ccb: String?, type: Int, adSize: String? = null) {
        if (context == null || url.isNullOrEmpty()) return
        val resolved = Utility.replaceMacros(context, url, adSpot?.getAdSpotId(), ccb, playerControl?.getAdvid(),
            playerControl?.getSubscriberId(), adSpot?.getMetaData(), null, adSpot?.getAdType(), adSize, type, false,
            adSpot?.getPackageName(), null, adSpot, true)
        Logger.writer.debug("${adSpot?.getAdSpotId()}: firing VAST tracker $resolved")
        (getRequestSender() ?: HttpRequestSender(context)).send(0, resolved?.trim(), null, Utility.getUserAgentHeader(context),
            0, null, playerControl?.isAttached(), true)
    }

    private fun parseVast(vastXml: String?): List<Creative> {
        val ads = ArrayList<Creative>()
        // Reset first, so a blank or unparsable response keeps no companion events from the
        // previous one.
        companionEvents = null
        if (vastXml.isNullOrBlank()) return ads
        val root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
            .parse(InputSource(StringReader(vastXml.trim()))).documentElement
        // getElementsByTagName searches all descendants, so each lookup below gathers tags from
        // anywhere inside the Ad, such as the MediaFiles of every Creative together.
        for (ad in root.all("Ad")) {
            val inLine = ad.all("InLine").firstOrNull()
            val wrapper = ad.all("Wrapper").firstOrNull()
            // InLine wins when both exist; an Ad with neither is skipped.
            val part = inLine ?: wrapper ?: continue
            val items = part.all("Creative").map { item(it) }
            val linear = part.all("Linear").firstOrNull()
            val files = part.all("MediaFile").map { mediaFile(it) }
            val companion = part.all("Companion").firstOrNull()
            // Only the first Ad that has a Companion supplies the events; later companions are
            // ignored.
            if (companionEvents == null) companionEvents = companion?.all("Tracking")?.map { TrackingEvent2(it.attr("event"), it.textContent.trim()) }
            // A missing or non-numeric sequence gives null. The companion resource is HTML, else
            // IFrame, else Static. The InLine apiFramework is the first media file carrying one,
            // the VPAID file is matched ignoring case, and Duration is converted to seconds.
            ads.add(Creative(
                ad.getAttribute("id"), ad.getAttribute("sequence").toIntOrNull(), linear?.attr("skipoffset"),
                companion?.let { it.text("HTMLResource") ?: it.text("IFrameResource") ?: it.text("StaticResource") },
                inLine?.let { Creative.InLine(it.text("Error"), files.firstOrNull { f -> f.apiFramework != null }?.apiFramework, it.text("AdTitle"), items) },
                wrapper?.let { Creative.Wrapper(it.text("Error"), items) },
                files.firstOrNull { it.apiFramework.equals("VPAID", true) },
                linear?.text("AdParameters"), linear?.text("Duration")?.let { Utility.convertTimeToSec(it) }
            ))
        }
        return ads
    }

    /**
     * A Creative's first Linear gives its rendition and tracking events; without a Linear both
     * stay null. The id is adId, else id.
     */
    private fun item(creative: Element): Creative.Item {
        val linear = creative.all("Linear").firstOrNull()
        return Creative.Item(
            linear?.let { RenditionGroup(it.all("MediaFile").map { f -> mediaFile(f) }, it.text("Duration"),
                it.text("ClickThrough"), it.all("ClickTracking").map { c -> ClickUrl(c.textContent.trim()) }) },
            linear?.all("Tracking")?.map { TrackingEvent(it.attr("event"), it.textContent.trim()) },
            creative.attr("adId") ?: creative.attr("id")
        )
    }

    private fun mediaFile(el: Element) = MediaFile(el.attr("delivery"), el.attr("type"), el.attr("bitrate"),
        el.attr("minBitrate"), el.attr("width"), el.attr("height"), el.attr("apiFramework"), el.textContent.trim())

    private fun Element.all(tag: String): List<Element> {
        val nodes = getElementsByTagName(tag)
        return (0 until nodes.length).map { nodes.item(it) as Element }
    }

    private fun Element.text(tag: String): String? = all(tag).firstOrNull()?.textContent?.trim()

    /**
     * DOM returns an empty string for an absent attribute, so absent and empty attributes both
     * become null here.
     */
    private fun Element.attr(name: String): String? = getAttribute(name).ifEmpty { null }
}
