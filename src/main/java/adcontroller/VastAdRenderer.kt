/*
 * JioVastAdController fires only the creativeView trackers here and does nothing when no sizes are
 * given.
 */
package adcontroller

import app.videoselect.TrackingEvent2
import com.galsavik.jioads.util.AdUtil

/**
 * Receives the tracking events of the companion ads shown, with the sizes shown.
 */
interface VastAdRenderer {
    fun fireCompanionEvents(trackingEvents: List<TrackingEvent2>?, adSizes: List<AdUtil.AdSize>)
}
