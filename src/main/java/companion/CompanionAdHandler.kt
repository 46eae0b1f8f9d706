/*
 * Holds the state for a companion ad: click URLs keyed by slot or size, tracking events and the
 * current ad slot. createCompanionView builds a centred CompanionWebView tied to the ad view's
 * player and the matching click list, then loads the companion HTML for adSlot. fireTrackingEvents
 * sends the creativeView and impression URLs after macro replacement, and notifyListener passes
 * the tracking events to the VastAdRenderer. createCompanionView stores the context, and
 * fireTrackingEvents needs it to send any request.
 */
package companion

import adcontroller.VastAdRenderer
import android.content.Context
import android.webkit.WebView
import android.widget.RelativeLayout
import app.timer.Logger
import app.videoselect.ClickUrl
import app.videoselect.TrackingEvent2
import ads.request.HttpRequestSender
import com.galsavik.jioads.adinterfaces.JioAdView
import com.galsavik.jioads.util.AdUtil
import com.galsavik.jioads.util.Utility
import companion2.CompanionWebView

class CompanionAdHandler {
    var duration: Long = 0
    var position: Long = 0
    var adSlot: String? = null
    var context: Context? = null
    var listener: VastAdRenderer? = null
    /**
     * Keys are the slot or size strings passed to createCompanionView. A key with no entry gives
     * the web view a null click list.
     */
    val companionClickMap = HashMap<String, MutableList<ClickUrl>>()
    var trackingEvents: List<TrackingEvent2>? = null
    var index = 0
    var count = 0

    fun createCompanionView(
        context: Context,
        jioAdView: JioAdView,
        adslotOrSize: String
    ): WebView {
        // Kept for fireTrackingEvents, which uses it for macro replacement and for sending. If it
        // is still null, no tracking request goes out.
        this.context = context
        val webView = CompanionWebView(context, jioAdView.getAdViewController()?.getAdPlayer(), false)
        webView.apply {
            this.companionWebview = true
            this.adView = jioAdView
            this.companionClickList = companionClickMap[adslotOrSize]
            this.layoutParams = RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
            ).apply {
                addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE)
            }
            // Loads HTML for the adSlot field, not the adslotOrSize argument. Both listener
            // callbacks are empty, so readiness and load errors are not acted on here.
            loadCompanionHtml(
                adSlot,
                object : CompanionWebView.CompanionAdListener {
                    override fun onAdReady() {}
                    override fun onAdError(error: String) {}
                }
            )
        }
        return webView
    }

    fun fireTrackingEvents(
        jioAdView: JioAdView,
        adspotId: String,
        adSize: String?
    ) {
        if (trackingEvents != null) {
            trackingEvents?.forEach {
                // Event names are matched without regard to case, so "Impression" or
                // "CREATIVEVIEW" both fire. All other event types are skipped.
                if (trackingEvents != null && (it.event.equals("creativeView", true) || it.event.equals("impression", true))) {
                    val resolvedUrl: String? =
                        Utility.replaceMacros(
                            context,
                            it.url,
                            adspotId,
                            adSize,
                            null,
                            null,
                            jioAdView.metaData,
                            null,
                            JioAdView.AdType.DYNAMIC_DISPLAY,
                            "",
                            0,
                            false,
                            jioAdView.packageName,
                            "",
                            jioAdView,
                            false
                        )
                    // A URL that resolves to null or empty is dropped. Any other URL is trimmed
                    // before it is sent.
                    if (!resolvedUrl.isNullOrEmpty()) {
                        Logger.writer.debug("fireCompanionTrackEvent url = $resolvedUrl")
                        context?.let { context ->
                            HttpRequestSender(context).send(
                                0,
                                resolvedUrl.trim(),
                                null,
                                Utility.getUserAgentHeader(this.context),
                                0,
                                null,
                                false,
                                true
                            )
                        }
                    }
                }
            }
        }
    }

    fun notifyListener(adSizes: List<AdUtil.AdSize>) {
        // The events are passed even when they are null. If no listener is set, nothing happens.
        listener?.fireCompanionEvents(trackingEvents, adSizes)
    }
}
