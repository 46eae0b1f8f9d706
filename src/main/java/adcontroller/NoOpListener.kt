package adcontroller

import com.galsavik.jioads.callbacks.ResultCallback

internal class NoOpListener : ResultCallback {
    override fun onStringResult(data: String?, headers: Map<String?, String?>?) {}
    override fun onIntResult(result: Int, data: Any?) {}
}
