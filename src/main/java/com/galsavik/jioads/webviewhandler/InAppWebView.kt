/*
 * Fills the screen with one JavaScript-enabled WebView built in onCreate; back steps through that
 * page's history before closing, and onDestroy destroys the view and nulls the field.
 */
package com.galsavik.jioads.webviewhandler

import android.app.Activity
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient

/**
 * The SDK's in-app browser: shows the "url" extra in a web view.
 */
class InAppWebView : Activity() {
    private var webView: WebView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val view = WebView(this)
        view.settings.javaScriptEnabled = true
        view.webViewClient = WebViewClient()
        webView = view
        setContentView(view)
        // With no "url" extra nothing loads and the view stays blank.
        intent.getStringExtra("url")?.let { view.loadUrl(it) }
    }

    override fun onBackPressed() {
        if (webView?.canGoBack() == true) webView?.goBack() else super.onBackPressed()
    }

    override fun onDestroy() {
        webView?.destroy()
        webView = null
        super.onDestroy()
    }
}
