/*
 * Builds and drives an HTML interstitial card: it inflates a layout chosen by UI mode, puts a web
 * view holding the ad into its container, and runs the close control with an optional skip
 * countdown. The ad view and player control come from the AdViewTracker singleton at construction,
 * and every later step reads them. inflateAdView() must be called first, because it sets rootView,
 * closeAdView and skipAdDrawables, which showSkipOption() and setupCloseAdView() rely on. When the
 * response header holds an impression script, a preloaded web view is shown at once; otherwise
 * companionHtml is loaded and the listener callbacks finish the setup. finishAd() closes the
 * hosting activity and nulls the session, ad view, web view and context.
 */
package app.interstitial.html

import android.content.Context
import android.content.res.Configuration
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.CountDownTimer
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import app.nativead.NativeAdTracker
import app.player.PlayerControl
import app.timer.Logger
import adcontroller.AdViewTracker
import companion2.CompanionWebView
import companion2.WebViewControllerContainer
import com.galsavik.jioads.adinterfaces.JioAdView
import com.galsavik.jioads.interstitial.JioInterstitalAdActivity
import com.galsavik.jioads.interstitial.JioVastInterstitialActivity
import com.galsavik.jioads.util.AdUtil
import com.galsavik.jioads.util.Utility

/**
 * A skipDelaySeconds of 0 shows the close icon at once, and any other value first runs a countdown
 * of that many seconds. isCompanionFlag is only passed on to a newly built CompanionWebView.
 */
class HtmlInterstitialCard constructor(private var context: Context?, private val companionHtml: String?, private val skipDelaySeconds: Int
        , private val isCompanionFlag: Boolean
             ) {

    private var rootView: View? = null
    /**
     * Holds the left, top, right and bottom drawables of the close view, captured before its text
     * is cleared so setupCloseAdView() can restore them. It is assigned only when the close view
     * is found, and showSkipOption() returns early otherwise, so it is set before any read.
     */
    private lateinit var skipAdDrawables: Array<Drawable?>
    private var htmlWebView: CompanionWebView? = null
    private var skipAdView: TextView? = null
    /**
     * Holds the template for the countdown label, taken from the close view's original text; it
     * may contain SKIP_COUNTER as a placeholder.
     */
    private var skipAdText: String? = null
    private var closeAdView: TextView? = null
    private var adSession: PlayerControl? = null
    private var adSpot: JioAdView? = null
    /**
     * Read from the ad controller's response header in inflateAdView(); a non-empty value selects
     * the preloaded web view path.
     */
    private var impressionScript: String? = null
    /**
     * Runs at construction so adSpot and adSession are ready before inflateAdView(); both stay
     * null if the tracker returns none.
     */
    init {
        initAdSession()

    }
    /**
     * To init the adSession
     */
    private fun initAdSession() {
        val adViewTracker = AdViewTracker.getInstance()
        adSpot = adViewTracker?.getAdView()
        adSession = adViewTracker?.getPlayerControl()
    }
    /**
     * True only while a session exists and isPrepared() reports false. Callbacks and the timer
     * return early otherwise, and finishAd() makes this false for good by nulling adSession.
     */
    private fun hasAdSession(): Boolean {
        return adSession != null && !adSession!!.isPrepared()
    }
    /**
     * call impression omittion script
     */
    private fun evaluateImpressionScript() {
        // Clicks are enabled whether or not a script exists, but an exception thrown by the script
        // call is swallowed before that step runs.
        try {
            Logger.logWriter.debug("impressionHeader: $impressionScript")
            if (impressionScript != null) {
                // evaluateJavascript exists from API 19, so older devices run the script through a
                // javascript: URL instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    htmlWebView?.evaluateJavascript(impressionScript!!, null)
                    adSession?.setClickEnabled(true)
                } else {
                    htmlWebView?.loadUrl("javascript: $impressionScript")
                    adSession?.setClickEnabled(true)
                }
            } else
                adSession?.setClickEnabled(true)
        } catch (e: Exception) {
        }
    }
    /**
     * Inflates the interstitial layout and loads the HTML ad into it
     */

    fun inflateAdView(): View? {
        if (context == null || context!!.resources == null) return null
        // Television mode uses its own layout, and layouts, ids and drawables are all looked up by
        // name at runtime.
        if (Utility.getCurrentUIModeType(context) == Configuration.UI_MODE_TYPE_TELEVISION) {
             rootView = LayoutInflater.from(context).inflate(
                context!!.resources.getIdentifier("jio_html_interstitial_stb_layout", "layout", context!!.packageName), null)
        } else {
             rootView =  LayoutInflater.from(context)
                .inflate(context!!.resources.getIdentifier("jio_html_interstitial_layout", "layout", context!!
                    .packageName), null)
        }

        // The root stays hidden while the web view is attached and is made visible again after it
        // is added.
        rootView?.visibility = View.INVISIBLE

        val jioInterstitialHtml : ViewGroup?
        if (rootView == null) {
            jioInterstitialHtml = null
        } else {
            jioInterstitialHtml = rootView!!.findViewById(context!!.resources.getIdentifier("jio_interstitial_html", "id", context!!.packageName))
        }
        closeAdView = if (rootView == null) {
            null
        } else {
            // The close control is found by tag, not by id.
            rootView!!.findViewWithTag<TextView>(NativeAdTracker.NativeViewIds.NativeTag.getCloseAdTag())
        }

        // The original drawables and text are stashed and the text is cleared, so the control
        // shows nothing until showSkipOption() sets the countdown or the icon.
        if(closeAdView != null) {
            skipAdDrawables = closeAdView!!.compoundDrawables
            skipAdText = closeAdView!!.text.toString()
            closeAdView?.text = ""
       }

         impressionScript = adSession?.getAdViewController()?.getResponseHeader(AdUtil.RequestKey.Jio_IM)


        // A non-empty impression script means the controller already holds a loaded web view,
        // which is reused here; otherwise a fresh view is built and companionHtml is loaded into
        // it below.
        htmlWebView = if (!TextUtils.isEmpty(impressionScript)) {
             WebViewControllerContainer.getController().getAdWebView()
        } else {
            if (context != null) CompanionWebView(context!!, adSession, isCompanionFlag) else null
        }
        val layoutParams = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT,
            RelativeLayout.LayoutParams.MATCH_PARENT
        )
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE)
        htmlWebView?.layoutParams = layoutParams
        htmlWebView?.setAdView(adSpot)
        jioInterstitialHtml?.addView(htmlWebView)
        htmlWebView?.setVisibility(View.VISIBLE)
        rootView?.visibility= View.VISIBLE

        // On the preloaded path the content is already in the view, so the shown, count, sequence
        // and viewable steps run at once, followed by the impression script.
        if (!TextUtils.isEmpty(impressionScript)) {
            showSkipOption()
            if (context is JioInterstitalAdActivity)
                (context as JioInterstitalAdActivity).onAdShown()
            if(adSession != null ) {
                adSession?.getAdViewController()?.let { it.addFcapCount(adSession?.getAdViewController()?.getCampaignId(),
                        "i") }
            }

            adSession?.clearAd()
            adSession?.showAd()
            adSession?.getAdViewController()?.incrementSequenceCounter()


            evaluateImpressionScript()
            adSession?.setMuted(false)
            adSession?.getAdViewController()?.notifyViewable()
        } else {

            // On the fresh-view path the same steps wait for onAdReady(). On error, the activity
            // is told and the web view reference is dropped, so touch forwarding stops.
            htmlWebView?.loadCompanionHtml(companionHtml, object : CompanionWebView.CompanionAdListener {
                override fun onAdReady() {
                    if (!hasAdSession()) return
                    showSkipOption()
                    if (context is JioInterstitalAdActivity)
                        (context as JioInterstitalAdActivity).onAdShown()
                    adSession?.getAdViewController()?.let { it.addFcapCount(adSession?.getAdViewController()?.getCampaignId(),
                            "i") }
                    adSession?.getAdViewController()?.incrementSequenceCounter()
                    adSession?.setMuted(false)
                    adSession?.getAdViewController()?.notifyViewable()
                }

                override fun onAdError(error: String) {
                    if (!hasAdSession()) return
                    Logger.logWriter.error("${adSpot?.getAdSpotId()}: Error while showing companion ad so showing default companion.Error: $error")
                    htmlWebView = null
                    if(context is JioInterstitalAdActivity) { (context as JioInterstitalAdActivity).onAdFailed() }
                }
            })
        }
        return rootView
    }


    /**
     * Forwards touches to the web view and does nothing once that view is null after an error or
     * finishAd().
     */
    fun dispatchTouchEvent(event : MotionEvent) {
        htmlWebView?.dispatchTouchEvent(event)
     }
    private fun showSkipOption() {
        // This guard equals !hasAdSession(), so no skip setup happens once the session is gone or
        // prepared.
        if (context == null || adSession == null || adSession!!.isPrepared()) return
        if (context!!.resources == null) return
        if (closeAdView == null) return

        if (Utility.getCurrentUIModeType(context) == Configuration.UI_MODE_TYPE_TELEVISION) {
            /*
             * To set the drawable of the adView for television. Instead of X we will show BACK
             * (left arrow icon) for smart televisions.
             */
             val imgCloseDrawable = ResourcesCompat.getDrawable(
                context!!.resources, context!!.resources.getIdentifier("jio_back_arrow" /* icon name */,
                "drawable", context!!.packageName), null
            )
            if (imgCloseDrawable != null) {
                imgCloseDrawable.setBounds(0, 0, imgCloseDrawable.intrinsicWidth, imgCloseDrawable.intrinsicHeight)
               closeAdView?.setCompoundDrawables(null, null, imgCloseDrawable, null)
            }

            // The drawables are recaptured so that setupCloseAdView() later restores the back
            // arrow rather than the original icon. skipAdView is looked up only on television, so
            // it stays null elsewhere.
            skipAdDrawables = closeAdView!!.compoundDrawables
            skipAdView = if (rootView == null) {
                null
            } else {
                rootView!!.findViewWithTag<TextView>(NativeAdTracker.NativeViewIds.NativeTag.getSkipAdTag())
            }

            // On television the close control moves to the start edge.
            val params = closeAdView?.layoutParams as RelativeLayout.LayoutParams
            params.removeRule(RelativeLayout.ALIGN_PARENT_END)
            params.addRule(RelativeLayout.ALIGN_PARENT_START, RelativeLayout.TRUE)
            closeAdView?.layoutParams = params

        }

        // A zero delay goes straight to the close icon; otherwise the icon is removed so only the
        // countdown text shows.
        if (skipDelaySeconds == 0) {
            setupCloseAdView()
        } else {
            closeAdView?.setCompoundDrawables(null, null, null, null)
            if (context is JioInterstitalAdActivity)
                (context as JioInterstitalAdActivity).onSkipCountdownStarted()



            // One extra second lets a tick show zero. With skipDelaySeconds = 5 the timer runs
            // 6000 ms, and millisUntilFinished / 1000 reads 5, 4, 3, 2, 1, 0.
            val myCountdown : CountDownTimer? = object  : CountDownTimer((skipDelaySeconds + 1) * 1000 * 1L, 1000L)  {
                override fun onFinish() {

                    // If finishAd() has already run, a timer still pending stops here.
                    if (!hasAdSession()) return
                    if(context is JioInterstitalAdActivity) { (context as JioInterstitalAdActivity).onSkipCountdownFinished() }

                    adSession?.replayAd()
                    setupCloseAdView()
                }

                override fun onTick(millisUntilFinished: Long) {

                    // Uses integer division, so 3400 ms left reads as 3.
                    val skipDelayCount = millisUntilFinished / 1000

                    val skipText= skipAdText
                    // For example, with 3 seconds left the template "Skip in SKIP_COUNTER" gives
                    // "Skip in 3", the template "Skip" gives "Skip 3", and no template gives "3".
                    val skipCount : String = if (skipText == null || TextUtils.isEmpty(skipText)) {
                        skipDelayCount.toString()
                    } else {
                        if (skipText.contains("SKIP_COUNTER")) {
                            skipText.replace("SKIP_COUNTER", skipDelayCount.toString())
                        } else {
                            "$skipText $skipDelayCount"
                        }
                    }

                    closeAdView!!.text = skipCount

                    // When a tick reads 0, onFinish() is called straight away rather than waiting
                    // for the timer's own finish, which cancel() stops from running a second time.
                    if (skipDelayCount.toInt() == 0) {
                        cancel()
                        onFinish()
                    }

                }

            }

            myCountdown?.start()

        }
        // Runs on both branches, so the control is also visible during the countdown.
        closeAdView?.visibility = View.VISIBLE
        closeAdView?.bringToFront()
    }

    /**
     * Clears the countdown text, restores the stashed drawables at 32 dp, and makes the control
     * focusable for remote navigation.
     */
    private  fun setupCloseAdView() {
        closeAdView?.text = ""
        closeAdView?.setCompoundDrawables(
            scaleDrawable(skipAdDrawables[0]), scaleDrawable(skipAdDrawables[1]),
            scaleDrawable(skipAdDrawables[2]), scaleDrawable(skipAdDrawables[3]))
        closeAdView?.visibility = View.VISIBLE
        closeAdView?.isFocusable = true
        // On focus, the close view swaps for skipAdView, which swaps back when it loses focus;
        // both click handlers end the ad through finishAd().
        closeAdView?.setOnFocusChangeListener { view: View?, hasFocus: Boolean ->
            if (hasFocus) {

                closeAdView?.visibility = View.GONE
                skipAdView?.visibility = View.VISIBLE
                skipAdView?.setOnFocusChangeListener { view1: View?, hasFocus1: Boolean ->
                    if (!hasFocus1) {
                        skipAdView?.visibility = View.GONE
                        closeAdView?.visibility = View.VISIBLE
                    }
                }

                skipAdView?.setOnClickListener(View.OnClickListener { v1: View? -> finishAd() })
                skipAdView?.requestFocus()
                skipAdView?.bringToFront()
            }
        }

        closeAdView?.setOnClickListener { v1: View? -> finishAd() }
        closeAdView?.bringToFront()
    }

    /**
     * Changes and returns the same drawable; with setCompoundDrawables, the drawn size comes from
     * these bounds, not the intrinsic size.
     */
    private fun scaleDrawable(src: Drawable?): Drawable? {
        if (src == null) return null
        val scaleWidth = Utility.convertDpToPixel(32f)
        val scaleHeight = Utility.convertDpToPixel(32f)
        src.setBounds(0, 0, scaleWidth, scaleHeight)
        return src
    }

    /**
     * Closes through whichever activity the context is, checked before context is nulled. It then
     * drops references so pending callbacks and the timer return early, and releases the shared
     * web view controller.
     */
    fun finishAd() {
        Logger.logWriter.debug("Inside finishAd of JioInterstitialHTMLCard")
        if (context is JioVastInterstitialActivity) {
            (context as JioVastInterstitialActivity).closeAd()
        } else if (context is JioInterstitalAdActivity) {
            (context as JioInterstitalAdActivity).closeAd()
        }
        adSession = null
        adSpot = null
        htmlWebView = null
        context = null
        WebViewControllerContainer.getController().release()
    }
}
