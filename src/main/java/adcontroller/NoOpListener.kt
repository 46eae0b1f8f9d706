/*
 * A ResultCallback that ignores every response and result it receives.
 */
package adcontroller

import com.galsavik.jioads.callbacks.ResultCallback

internal class NoOpListener : ResultCallback {
    override fun onResponse(data: String?, headers: Map<String, String>?) {}
    override fun onResult(result: Int, data: Any?) {}
}
