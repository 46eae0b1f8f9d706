/*
 * Holds one shared companion web view together with its ad spot, created lazily through a
 * synchronized getter.
 */
package companion2

import com.galsavik.jioads.adinterfaces.JioAdView

class WebViewControllerContainer private constructor() {
    private var adSpot: JioAdView? = null
    private var adWebView: CompanionWebView? = null

    fun setup(
        adSpot: JioAdView?,
        adWebView: CompanionWebView?
    ) {
        this.adSpot = adSpot
        this.adWebView = adWebView
    }

    fun getAdWebView(): CompanionWebView? {
        return adWebView
    }

    /**
     * Clearing the instance means the next getController call builds a fresh, empty container;
     * setup must be called again before getAdWebView returns a view.
     */
    fun release() {
        adWebView?.setOnTouchListener(null)
        adWebView?.destroy()
        adWebView = null
        adSpot = null
        instance = null
    }

    companion object {
        private var instance: WebViewControllerContainer? = null

        /**
         * Synchronized so that two threads calling at the same time cannot each create their own
         * container.
         */
        @Synchronized
        fun getController(): WebViewControllerContainer {
            if (instance == null) {
                instance = WebViewControllerContainer()
            }
            return instance as WebViewControllerContainer
        }
    }
}
