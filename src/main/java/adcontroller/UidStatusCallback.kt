package adcontroller

import com.galsavik.jioads.callbacks.a_2

class UidStatusCallback : a_2 {
    override fun a(errorCode: Int, errorDesc: Any?) {
        app.timer.Logger.writer.debug("uid status update failed")
    }

    override fun a(data: String?, headers: Map<String, String>?) {
        app.timer.Logger.writer.debug("uid status reported successfully")
    }
}
