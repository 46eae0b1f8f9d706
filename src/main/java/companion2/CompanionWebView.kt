/*
 * Hosts an HTML companion or HTML ad inside a WebView and turns taps on it into app launches,
 * browser opens and click tracking. The constructor sets the view up hidden and transparent.
 * loadCompanionHtml then loads markup or a URL and installs a client whose callbacks reveal the
 * view when the page finishes, report main-frame errors and intercept clicks, all only while the
 * player controller exists and is not prepared. Companion clicks go through launchUrl, which
 * resolves intent and http links with one fallback retry, and fire the companion click trackers.
 * Other clicks go through handleClick, which splits the link into deep-link, fallback and brand
 * URLs for ClickHandler. The flags fallbackAttempted and clickHandled are shared by these paths
 * and are never cleared once set, so in-view click tracking and fallback retries happen at most
 * once per instance.
 */
package companion2

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.webkit.GeolocationPermissions
import android.webkit.JsResult
import android.webkit.URLUtil
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.browser.customtabs.CustomTabsIntent
import androidx.core.content.ContextCompat
import app.timer.ClickHandler
import app.timer.Logger
import app.videoselect.ClickUrl
import ads.request.HttpRequestSender
import adcontroller.JioVastAdController
import app.player.PlayerControl
import com.galsavik.jioads.adinterfaces.JioAdView
import com.galsavik.jioads.util.AdUtil
import com.galsavik.jioads.util.Utility
import com.galsavik.jioads.webviewhandler.InAppWebView
import java.net.URISyntaxException

/**
 * Suppresses the lint warning about enabling JavaScript, which configureWebView does on every
 * instance.
 */
@SuppressLint("SetJavaScriptEnabled")
class CompanionWebView : WebView {
    /**
     * Chooses the click and load path. When true, page clicks go to launchUrl plus companion
     * tracking, and a finished page is only made visible. When false, clicks go to handleClick and
     * a finished page runs the ad-ready path.
     */
    internal var companionWebview = false
    private var destroyed = false
    /**
     * Fixed at construction. When true, a finished page on a skipped ad fires companion tracking
     * instead of showAd, and a handled click is also reported to the VAST controller.
     */
    private val vastEnabled: Boolean
    private val context: Context
    /**
     * Nullable because destroy() clears it. Every callback checks it before acting, so after
     * destroy the page and click callbacks do nothing.
     */
    private var adController: PlayerControl?
    private var htmlLoaded = false
    /**
     * Guards the browser_fallback_url retry in launchUrl. It is set before each recursive call and
     * never cleared, so only the first failed launch of this instance gets a fallback, and
     * recursion is at most one level deep.
     */
    private var fallbackAttempted = false
    /**
     * Makes companion click tracking, VAST click tracking and the frequency-cap count happen only
     * for the first handled click. Nothing in this class resets it.
     */
    private var clickHandled = false
    /**
     * Supplies the spot id, ad type, metadata and package name used in macro replacement, extras
     * and logs. It is read with safe calls throughout, so a null value passes nulls along.
     */
    internal var adView: JioAdView? = null
    /**
     * Tracking URLs fired by fireCompanionClickTracking. A null list sends nothing, and an empty
     * list sends nothing as well.
     */
    internal var companionClickList: MutableList<ClickUrl>? = null

    /**
     * All three fields are assigned before configureWebView runs, because that method reads
     * adController to decide on the viewport settings.
     */
    constructor(context: Context, adController: PlayerControl?, vastEnabled: Boolean) : super(context) {
        this.context = context
        this.adController = adController
        this.vastEnabled = vastEnabled
        configureWebView()
    }

    /**
     * Starts invisible so nothing is shown until onPageFinished calls setVisibility(VISIBLE). The
     * transparent background lets the host layout show through around the ad content.
     */
    private fun configureWebView() {
        this.visibility = INVISIBLE
        if (context != null) {
            this.setBackgroundColor(ContextCompat.getColor(getContext(), android.R.color.transparent))
        }
        val webSettings: WebSettings = getSettings()
        webSettings.setJavaScriptEnabled(true)
        // Loads bypass the HTTP cache, so each load fetches the ad content from the network again.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE)
        this.setVerticalScrollBarEnabled(false)
        this.setFocusableInTouchMode(true)
        this.setFocusable(true)
        // Mixed-content mode exists only from API 21. ALWAYS_ALLOW lets an https page load http
        // subresources.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW)
        }
        // With a controller present, the page honours its viewport meta width and starts at 100
        // percent scale.
        if (adController != null) {
            webSettings.setUseWideViewPort(true)
            this.setInitialScale(100)
        }
        webSettings.setSupportZoom(false)
        // Installs the chrome client that refuses geolocation. The WebViewClient is installed
        // later, by loadCompanionHtml.
        this.setWebChromeClient(CompanionChromeClient())
    }

    /**
     * Method  to fire click tracking urls of companion web view
     */
    fun fireCompanionClickTracking(context: Context?) {
        // Requires a click list, a context and a controller. If any of them is null, the method
        // logs and returns without sending anything.
        Logger.writer.debug("inside fireVastCompanionClickTrackRequest().....ccb= " + adController?.adViewController?.requestId)
        if (companionClickList == null || (context == null || adController == null)) {
            Logger.writer.debug("companion click tracking url is null")
            return
        }
        for (url in companionClickList!!) {
            // Each URL gets its macros filled from the ad view and the controller, with a fresh
            // CCB string and the current click id, before it is sent.
            val urlValue = Utility.replaceMacros(context, url.url, adView?.adSpotId, Utility.getCCBString(), adController?.advid, adController?.subscriberId, adView?.metaData, null, adView?.adType, null, 0, false, adController?.adViewController?.appPackageName, adController?.adViewController?.getClickId(null), adView, true)
            Logger.writer.debug(adView?.adSpotId.toString() + ": Firing Companion Click tracking= " + urlValue)
            HttpRequestSender(context).send(0, urlValue?.trim { it <= ' ' }, null, Utility.getUserAgentHeader(context),
                    0, null, adController!!.isAttached, true)
        }
    }

    /**
     * Loads the companion html data or url and handles its load state, errors and clicks.
     */
    fun loadCompanionHtml(htmlData: String?, companionAdListener: CompanionAdListener?) {
        // Reset on every load so that onPageFinished can report ready for the new content. It is
        // set to true only on the skipped-ad path.
        htmlLoaded = false
        // A null htmlData loads nothing and installs no client, so the view stays invisible.
        if (htmlData != null) {
            if (URLUtil.isValidUrl(htmlData.trim { it <= ' ' })) {
                this.loadUrl(htmlData.trim { it <= ' ' })
            } else {
                // Uses an empty base URL and a null history URL, and decodes the markup as UTF-8.
                this.loadDataWithBaseURL("", htmlData.trim { it <= ' ' }, "text/html", "UTF-8", null)
            }
            this.requestFocus()
            // A new client object is created on each load call, so redirectPending starts out
            // false for every load.
            this.webViewClient = object : WebViewClient() {
                // Used only in television UI mode. The first intercepted navigation sets it, and a
                // task posted 1000 ms later clears it. Any navigation that arrives while it is set
                // is swallowed.
                private var redirectPending = false
                override fun onPageFinished(view: WebView, url: String) {
                    Logger.writer.debug("onPageFinished")
                    // Pages that finish after the controller becomes prepared, or after destroy,
                    // are ignored.
                    if (adController != null && !adController!!.isPrepared) {
                        if (isCompanionWebview()) {
                            Logger.writer.debug("companion view making visible")
                            setVisibility(View.VISIBLE)
                        } else if (!htmlLoaded && adView != null && adView?.adState != JioAdView.AdState.FAILED) {
                            Logger.writer.i(adView?.adSpotId + " :HTML ad is loaded successfully")
                            companionAdListener?.onAdReady()
                            setVisibility(View.VISIBLE)
                            // If playback was already skipped, htmlLoaded is latched, the current
                            // ad is cleared, and then VAST setups fire companion tracking while
                            // others call showAd.
                            if (adController != null && adController?.isSkipped == true) {
                                htmlLoaded = true
                                adController?.clearAd()
                                if (vastEnabled) {
                                    adController?.adViewController?.fireCompanionTracking()
                                } else {
                                    adController?.showAd()
                                }
                            }
                        }
                    }
                }

                override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
                    super.onPageStarted(view, url, favicon)
                    Logger.writer.debug("onPageStarted")
                }

                override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
                    super.onReceivedError(view, request, error)
                    // Reports only failures of the main frame before the controller is prepared.
                    // Failed subresources, such as an image, are ignored.
                    if (adController != null && !adController!!.isPrepared && request.isForMainFrame) {
                        // The prefix stays empty for ad types other than interstitial and instream
                        // audio. For an interstitial with description D the listener gets "Error
                        // in loading Interstitial Ad.D", and for any other type it gets just D.
                        var errorMessage: String? = ""
                        if (adView?.adType == JioAdView.AdType.INTERSTITIAL) {
                            errorMessage = "Error in loading Interstitial Ad."
                        } else if (adView?.adType == JioAdView.AdType.INSTREAM_AUDIO) {
                            errorMessage = "Error in loading Audio companion Ad."
                        }
                        Logger.writer.error(adView?.adSpotId.toString() + ": in OnReceivedError " + error.description)
                        companionAdListener?.onAdError(errorMessage + error.description)
                    }
                }

                // Returning true swallows the navigation, and false lets the WebView load it
                // itself. Before the controller is prepared, every navigation with a gesture is
                // treated as a click.
                override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                    if (adController != null && !adController!!.isPrepared) {
                        try {
                            Logger.writer.debug(adView?.adSpotId.toString() + " :url for API >= 24:: " + request.hasGesture())
                            // Example of the television debounce: a click at t=0 passes and sets
                            // the flag, a click at t=0.5 s returns true and is dropped, and a
                            // click at t=1.2 s passes again.
                            if (Utility.getCurrentUIModeType(context) == Configuration.UI_MODE_TYPE_TELEVISION) {
                                if (!redirectPending) {
                                    redirectPending = true
                                    Handler().postDelayed({ redirectPending = false }, 1000)
                                } else {
                                    return true
                                }
                            }
                            // Navigations not started by a user gesture are left to the WebView
                            // and count as no click.
                            if (!request.hasGesture()) return false
                            val url = request.url.toString()
                            Logger.writer.debug(adView?.adSpotId.toString() + ": click URL = " + request.url)
                            // Companion clicks open through launchUrl and send tracking only on
                            // the first click. Other clicks go to handleClick. Either way the
                            // WebView itself does not navigate.
                            if (isCompanionWebview()) {
                                launchUrl(url.trim { it <= ' ' })
                                if (!clickHandled) {
                                    fireCompanionClickTracking(context)
                                    clickHandled = true
                                }
                            } else {
                                handleClick(url.trim { it <= ' ' })
                            }
                            return true
                        } catch (ex: Exception) {
                            return false
                        }
                    }
                    return false
                }

                // The string overload routes clicks the same way but has no gesture check and no
                // television debounce, so every navigation it intercepts counts as a click.
                override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                    if (adController != null && !adController!!.isPrepared) {
                        Logger.writer.debug(adView?.adSpotId.toString() + ": click URL = " + url.trim { it <= ' ' })
                        if (isCompanionWebview()) {
                            launchUrl(url.trim { it <= ' ' })
                            if (!clickHandled) {
                                fireCompanionClickTracking(context)
                                clickHandled = true
                            }
                        } else {
                            handleClick(url.trim { it <= ' ' })
                        }
                        return true
                    }
                    return false
                }
            }
        }
    }

    /**
     * Suppresses the lint warning about package visibility for the intent resolution calls below.
     */
    @SuppressLint("QueryPermissionsNeeded")
    private fun launchUrl(url: String?): Boolean {
        // Returns true when the click was handled. Macros are replaced first. Intent-scheme URLs
        // are then parsed: a brand page opens InAppWebView and other intents launch directly.
        // Other URLs may be split into a deep link and a fallback; http(s) links first try this
        // app's own handler, then a custom tab or any matching activity. Failures retry
        // browser_fallback_url once.
        var url: String? = url
        try {
            // Taken once and passed to the brand-page screen as its ccb extra. The macro call
            // below uses the request id in that position instead.
            val ccb = Utility.getCCBString()
            url = Utility.replaceMacros(context, url, adView?.adSpotId, adController?.adViewController?.requestId, adController
                    ?.advid, adController?.subscriberId, adView?.metaData, null, adView?.adType, null, 1,
                    false, adController
                    ?.adViewController?.appPackageName, adController?.adViewController?.getClickId(null), adView, true)
            Logger.writer.debug("url: $url")
            val uri = Uri.parse(url)
            val scheme = uri.scheme
            Logger.writer.debug("scheme: $scheme")
            if ("intent" == scheme) {
                val intent: Intent = try {
                    Intent.parseUri(uri.toString(), Intent.URI_INTENT_SCHEME)
                } catch (e: URISyntaxException) {
                    e.printStackTrace()
                    return false
                }
                // Adding the browsable category and clearing the component and selector means the
                // intent resolves only by its action, data and categories, never by a component
                // named in the link.
                intent.addCategory(Intent.CATEGORY_BROWSABLE)
                intent.component = null
                intent.selector = null
                val isBrandPage = intent.getStringExtra("is_brand_page")
                Logger.writer.debug("isBrandPage= $isBrandPage")
                // An is_brand_page extra that starts with "1" opens the intent's data URL in
                // InAppWebView, with the ad context passed as extras.
                if (!TextUtils.isEmpty(isBrandPage) && isBrandPage!!.startsWith("1")) {
                    val brandPageUrl = intent.data
                    Logger.writer.debug(adView?.adSpotId.toString() + ":: brandUrl: " + brandPageUrl)
                    val extras = Bundle()
                    extras.putString("url", java.lang.String.valueOf(brandPageUrl))
                    extras.putString("screen_orientation", adController?.adViewController
                            ?.getMediaUrl(AdUtil.RequestKey.Jio_AD_ORIENTATION))
                    extras.putString("asi", adView?.adSpotId)
                    extras.putString("ccb", ccb)
                    extras.putString("ifa", adController?.advid)
                    extras.putString("uid", adController?.subscriberId)
                    extras.putString("Package_Name", adView?.packageName)
                    extras.putSerializable("adType", adView?.adType)
                    extras.putBoolean("isInterstitialVideo", false)
                    extras.putString("cid", adController?.getClickId(null))
                    val brandPageIntent = Intent(context, InAppWebView::class.java)
                    brandPageIntent.putExtras(extras)
                    brandPageIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    // If no activity resolves, browser_fallback_url is tried once through a
                    // recursive call. Its result is ignored, and the method still ends by
                    // returning true.
                    if (Utility.canHandleIntent(context, brandPageIntent)) {
                        if (context != null) {
                            context.startActivity(brandPageIntent)
                        }
                        return true
                    } else {
                        if (!fallbackAttempted) {
                            Logger.writer.debug("inside isFallbackUrlAttempted case")
                            fallbackAttempted = true
                            launchUrl(intent.getStringExtra("browser_fallback_url"))
                        }
                    }
                } else {
                    // A non-brand intent is started in a new task after the ad is skipped, but
                    // only when some activity can handle it.
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    val deviceCanHandleIntent = Utility.canHandleIntent(context, intent)
                    Logger.writer.i(adView?.adSpotId
                            .toString() + ": DeepLink deviceCanHandleIntent = " + deviceCanHandleIntent)
                    if (deviceCanHandleIntent) {
                        adController?.skipAd()
                        if (context != null) {
                            context.startActivity(intent)
                        }
                        return true
                    } else {
                        Logger.writer.i("No app to handle intent")
                        try {
                            if (!fallbackAttempted) {
                                Logger.writer.debug("inside isFallbackUrlAttempted case")
                                fallbackAttempted = true
                                launchUrl(intent.getStringExtra("browser_fallback_url"))
                            }
                        } catch (ex: Exception) {
                            Logger.writer.error("Error While performing fallback")
                        }
                    }
                }
            } else {
                var fallbackUrl = ""
                var deepLinkUrl = ""
                if (url != null && url.contains("S.browser_fallback_url")) {
                    // 23 is the length of "S.browser_fallback_url="
                    fallbackUrl = url.substring(url.indexOf("S.browser_fallback_url=") + 23, url.lastIndexOf(";end"))
                    if (fallbackUrl.contains("S.is_brand_page")) {
                        fallbackUrl = fallbackUrl.substring(0, fallbackUrl.indexOf(";S.is_brand_page"))
                    }
                    deepLinkUrl = url.substring(0, url.indexOf(";S.browser_fallback_url"))
                    Logger.writer.debug("fallbackUrl: " + fallbackUrl.trim { it <= ' ' } + " deepLinkUrl: " + deepLinkUrl.trim { it <= ' ' })
                } else {
                    fallbackUrl = ""
                    deepLinkUrl = ""
                }
                // When a deep link was split out, it replaces the URL for every later check. The
                // fallback is kept for the final retry.
                if (deepLinkUrl != "") {
                    url = deepLinkUrl
                }
                // An http(s) link is first offered to this app's own package. Looking up the
                // package info of its own package name simply yields context.packageName.
                if (URLUtil.isHttpsUrl(url) || URLUtil.isHttpUrl(url)) {
                    var packageInfo: PackageInfo? = null
                    try {
                        packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
                    } catch (e: PackageManager.NameNotFoundException) {
                        e.printStackTrace()
                        return false
                    }
                    val packageName = packageInfo?.packageName
                    val newBrowserIntent = Intent(Intent.ACTION_VIEW)
                    newBrowserIntent.setPackage(packageName)
                    newBrowserIntent.data = Uri.parse(url)
                    newBrowserIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    if (Utility.canHandleIntent(context, newBrowserIntent)) {
                        Logger.writer.i(adView?.adSpotId + ": App itself can handle this intent")
                        adController?.skipAd()
                        try {
                            context.startActivity(newBrowserIntent)
                        } catch (ex: Exception) {
                            // If the start inside the app throws, the package restriction is
                            // dropped and the system picks any handler for the URL.
                            newBrowserIntent.setPackage(null)
                            context.startActivity(newBrowserIntent)
                        }
                        return true
                    }
                }
                // The helper returns either a plain Intent or a CustomTabsIntent. A custom tab is
                // used only for http(s) URLs; any other result leaves an empty Intent to fill in.
                val isActivityFound = Utility.isIntentActivityPresent(context, url)
                val intentCustomTab = Utility.isCustomChromeTabAvailable(context, url, adController?.adViewController
                        ?.getVastField(AdUtil.RequestKey.Jio_OPEN_IN_APP))
                val intent: Intent
                var isChromeTabAvailable = false
                if (intentCustomTab is Intent) {
                    isChromeTabAvailable = false
                    intent = intentCustomTab
                } else if (intentCustomTab is CustomTabsIntent && (URLUtil.isHttpsUrl(url) || URLUtil.isHttpUrl(url))) {
                    isChromeTabAvailable = true
                    intent = intentCustomTab.intent
                } else {
                    intent = Intent()
                }
                // When a handler exists, a custom tab opens only if the open-in-app field equals 1
                // and the context is an Activity. Otherwise the chosen intent gets the URL as its
                // data and a new-task flag, the ad is skipped, and the intent is started.
                if (isActivityFound) {
                    try {
                        Logger.writer.i(adView?.adSpotId.toString() + ": isChrometab available: " + isChromeTabAvailable)
                        if (isChromeTabAvailable) {
                            if (adController?.adViewController?.getVastField(AdUtil.RequestKey.Jio_OPEN_IN_APP) == 1
                                    && context is Activity) {
                                Logger.writer.i(adView?.adSpotId + ": Opening on chrome tab")
                                adController?.skipAd()
                                if (intentCustomTab !is CustomTabsIntent) return true
                                intentCustomTab.launchUrl(context, Uri.parse(url))
                                return true
                            }
                        }
                        Logger.writer.debug(adView?.adSpotId
                                .toString() + ": opening click url in available app for: " + url)
                        intent.data = Uri.parse(url)
                        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                        adController?.skipAd()
                        context.startActivity(intent)
                        return true
                    } catch (ex: Exception) {
                        Logger.writer.error("Exception while opening Custom tab.Exception= $ex")
                        if (intentCustomTab is Intent) {
                            intent.action = Intent.ACTION_VIEW
                            intent.data = Uri.parse(url)
                            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                            adController?.skipAd()
                            getContext()?.startActivity(intent)
                            return true
                        } else {
                            if (fallbackAttempted) {
                                return true
                            }
                            Logger.writer.debug("inside isFallbackUrlAttempted case")
                            fallbackAttempted = true
                        }
                    }
                } else {
                    // When no activity matches, the fallback is tried once. A second miss returns
                    // true without launching anything.
                    if (!fallbackAttempted) {
                        Logger.writer.debug("inside isFallbackUrlAttempted case")
                        fallbackAttempted = true
                    } else {
                        return true
                    }
                }
                // fallbackUrl is empty when the URL had no fallback tail. Every path that reaches
                // this call has just set fallbackAttempted, so the nested call cannot recurse
                // again.
                launchUrl(fallbackUrl)
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
            Logger.writer.error("Exception while handling companion webview click->$ex")
            return false
        }
        // Reached after the intent branches whether or not an activity started, and after the
        // fallback call, whose own result is not used.
        return true
    }

    /**
     * Splits a non-companion click URL into deep-link, fallback and brand URLs and hands them to
     * ClickHandler, whose listener records the click. No macros are replaced in this method.
     */
    private fun handleClick(url: String) {
        try {
            var fallbackUrl: String?
            var deepLinkUrl: String?
            val brandUrl: String?
            val uri = Uri.parse(url)
            val scheme = uri.scheme
            Logger.writer.debug(adView?.adSpotId.toString() + ": scheme: " + scheme)
            var intent: Intent? = null
            // Intent URLs, and any scheme other than http or https, are parsed only to decide
            // whether the string should be split. A string that does not parse becomes an empty
            // Intent, which still counts as non-null.
            if ("intent" == scheme) {
                try {
                    intent = Intent.parseUri(uri.toString(), Intent.URI_INTENT_SCHEME)
                } catch (e: URISyntaxException) {
                    e.printStackTrace()
                    intent = Intent()
                }
            } else if (!URLUtil.isHttpUrl(url) && !URLUtil.isHttpsUrl(url)) {
                try {
                    intent = Intent.parseUri(uri.toString(), Intent.URI_ANDROID_APP_SCHEME)
                } catch (e: URISyntaxException) {
                    e.printStackTrace()
                    intent = Intent()
                }
            }
            var urlValue: String = url
            // A plain http(s) link keeps the whole URL as the deep link and has no fallback.
            if (intent == null) {
                deepLinkUrl = urlValue
                fallbackUrl = null
            } else {
                if (!TextUtils.isEmpty(urlValue) && urlValue.contains(";end")) {
                    urlValue = urlValue.replace(";end", "")
                }
                if (!TextUtils.isEmpty(urlValue) && urlValue.contains("S.browser_fallback_url")) {
                    // 23 is the length of "S.browser_fallback_url="
                    fallbackUrl = urlValue.substring(urlValue.indexOf("S.browser_fallback_url=") + 23, urlValue.length)
                    if (fallbackUrl.contains(";S.is_brand_page")) {
                        fallbackUrl = fallbackUrl.substring(0, fallbackUrl.indexOf(";S.is_brand_page"))
                    }
                    deepLinkUrl = urlValue.substring(0, urlValue.indexOf(";S.browser_fallback_url"))
                } else {
                    // Both URLs become null, so the deep link is later replaced by the whole URL.
                    deepLinkUrl = null
                    fallbackUrl = deepLinkUrl
                    Logger.writer.debug("fallback url unavailable")
                }
            }
            if (!TextUtils.isEmpty(urlValue)) {
                // Set only when the text contains "S.is_brand_page=1". It is the part before the
                // fallback tail, or the part before the brand flag when there is no tail. For the
                // example above, it equals the deep link.
                brandUrl = if (urlValue.contains("S.is_brand_page=1")) {
                    if (urlValue.contains("S.browser_fallback_url")) {
                        urlValue.substring(0, urlValue.indexOf(";S.browser_fallback_url"))
                    } else if (urlValue.contains("S.is_brand_page")) {
                        urlValue.substring(0, urlValue.indexOf(";S.is_brand_page"))
                    } else {
                        null
                    }
                } else {
                    null
                }
            } else {
                brandUrl = null
            }
            // A null or empty deep link is replaced by the URL after ";end" removal, so
            // ClickHandler always receives one.
            deepLinkUrl = if (!deepLinkUrl.isNullOrEmpty()) deepLinkUrl else urlValue
            Logger.writer.debug(adView?.adSpotId
                    .toString() + ": fallbackUrl: " + fallbackUrl?.trim { it <= ' ' } +
                    " deepLinkUrl: " + deepLinkUrl.trim { it <= ' ' } + " ,brandUrl: " + brandUrl)
            // Without an ad view or a controller, the click is dropped and no tracking is done.
            if (context != null && adView != null && adController != null) {
                val clickHandler = ClickHandler(context, adView!!, adController!!, brandUrl, deepLinkUrl,
                        fallbackUrl, null, null, 1, false, object : ClickHandler.ClickListener {

                    // On the first click reported while the controller is not prepared, this adds
                    // a "c" frequency-cap count for the campaign, plus VAST click tracking when
                    // enabled. Every such click skips the ad.
                    override fun onClick() {
                        if (adController != null && !adController!!.isPrepared) {
                            if (!clickHandled) {
                                clickHandled = true
                                // When VAST is enabled, this assumes that the state binding is a
                                // JioVastAdController.
                                if (vastEnabled) {
                                    (adController?.adViewController?.getStateBinding() as JioVastAdController)
                                            .trackClick(context, adController?.adViewController?.vastAdId,
                                                    adController?.adViewController?.requestId, 1)
                                }
                                adController?.adViewController?.addFcapCount(adController?.adViewController?.campaignId, "c")
                            }
                            adController?.skipAd()
                        }
                    }
                }, null)
                clickHandler.handleClick()
            }
        } catch (ex: Exception) {
            Logger.writer.i("Exception while handling webview click $ex")
        }
    }

    /**
     * Returns the VAST flag fixed at construction.
     */
    fun isVastEnabled(): Boolean {
        return vastEnabled
    }

    /**
     * Should be set before the page finishes. A null ad view skips ready reporting, and clicks
     * routed to handleClick are then dropped.
     */
    fun setAdView(adView: JioAdView?) {
        this.adView = adView
    }

    fun isCompanionWebview(): Boolean {
        return companionWebview
    }

    /**
     * Should be set before loading, because it is read when the page finishes and on every click.
     */
    fun setCompanionWebview(companionWebview: Boolean) {
        this.companionWebview = companionWebview
    }

    /**
     * Stores the caller's list by reference, so later changes to that list affect which URLs are
     * fired.
     */
    fun setCompanionClickList(companionClickList: MutableList<ClickUrl>?) {
        this.companionClickList = companionClickList
    }

    fun setDestroyed(destroyed: Boolean) {
        this.destroyed = destroyed
    }

    /**
     * Clears adView and adController first, so that later callbacks see null and do nothing. It
     * then detaches the view from any parent and releases the WebView. Errors during teardown are
     * only logged.
     */
    override fun destroy() {
        Logger.writer.debug("Inside JioWebViewController destroy")
        destroyed = true
        try {
            adView = null
            adController = null
            (this.parent as? ViewGroup)?.removeView(this)
            super.destroy()
        } catch (ex: Exception) {
            Logger.writer.debug("Error while destroying JioWebViewController$ex")
        }
    }

    /**
     * Custom Chrome client to override the on javascript alert.
     */
    class CompanionChromeClient internal constructor() : WebChromeClient() {
        /**
         * Geolocation is refused for every origin, and retain=true keeps that decision so the page
         * is not asked again.
         */
        override fun onGeolocationPermissionsShowPrompt(origin: String, callback: GeolocationPermissions.Callback) {
            super.onGeolocationPermissionsShowPrompt(origin, callback)
            callback.invoke(origin, false, true)
        }

        /**
         * Returning false leaves the alert to the WebView's default handling. The message is not
         * shown or logged here.
         */
        override fun onJsAlert(view: WebView, url: String, message: String, result: JsResult): Boolean {
            Logger.writer.i("onJsAlert")
            return false
        }
    }

    /**
     * Receives results from loadCompanionHtml. onAdReady fires when a non-companion page finishes.
     * onAdError fires on a main-frame failure, with the type prefix followed by the WebView's
     * error description.
     */
    interface CompanionAdListener {
        fun onAdError(message: String)
        fun onAdReady()
    }
}
