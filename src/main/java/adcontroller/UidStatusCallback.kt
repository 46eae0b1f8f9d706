/*
 * Receives beacon request results and only logs them, so a beacon's success or failure never
 * changes any fetch state.
 */
package adcontroller

import com.galsavik.jioads.callbacks.ResultCallback

class UidStatusCallback : ResultCallback {
    override fun onResult(errorCode: Int, errorDesc: Any?) {
        app.timer.Logger.writer.debug("uid status update failed")
    }

    override fun onResponse(data: String?, headers: Map<String, String>?) {
        app.timer.Logger.writer.debug("uid status reported successfully")
    }
}
