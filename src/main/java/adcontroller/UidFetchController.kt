/*
 * Obtains an advertising id and a subscriber id for ad requests, with separate flows for phones,
 * set-top boxes and a Settings.Secure lookup. Results are kept in companion fields shared by all
 * instances and are persisted through Utility and CachePrefs. The phone flow gets the advertising
 * id first, then the subscriber id from memory, preferences or a network request, and reports
 * fail, hit and success beacons along the way. Callers wait through SubscriberListener handlers
 * added with addUidFetchHandler; a finished fetch or a 2-second timer calls cancelUidFetchHandler,
 * which fires onCancel once on each handler. getInstance must run first, since it creates the
 * handler list.
 */
package adcontroller

import android.content.Context
import android.content.res.Configuration
import android.database.Cursor
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.text.TextUtils
import app.player.AdEventListener
import app.player.SubscriberListener
import app.timer.CachePrefs
import app.timer.Logger
import ads.request.HttpRequestSender
import com.galsavik.jioads.adinterfaces.JioAds
import com.galsavik.jioads.adinterfaces.AdError
import com.galsavik.jioads.callbacks.ResultCallback
import com.galsavik.jioads.util.Utility
import org.json.JSONObject
import java.util.ArrayList
import java.util.HashMap
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit

/**
 * Instances hold only the network subscriber id and the timer. Every other piece of state lives in
 * the companion object, so it is seen by any instance and outlives reset unless reset clears it.
 */
class UidFetchController {
    /**
     * Subscriber id from the last successful response in fetchUidFromZla; fetchUidForPhone reuses
     * it before reading preferences. Because it is an instance field, reset does not clear it.
     */
    private var zlaSubscriberId: String? = null
    /**
     * Single-thread scheduler for the 2-second timeout. A non-null value means a wait is running,
     * and cancelUidFetchHandler relies on that to fire onCancel only once per wait.
     */
    private var uidFetchTimer: ScheduledExecutorService? = null

    /**
     * Sends a request with given url, method and callback
     * @param context: reference to Android context
     * @param url: String: Url to send request to
     * @param method: Int: request method
     * @param callback: Callback to notify success and error
     */
    private fun sendRequest(context: Context?, url: String, method: Int, callback: ResultCallback) {
        // Builds the request headers from current state and device info, then sends through
        // HttpRequestSender with the shared debugMode flag. Within this class its only caller is
        // sendUidBeacon.
        val writer = app.timer.Logger.writer
        writer.debug("uid Beacon Url: $url")
        val headers: HashMap<String, String?> = HashMap()
        // The ifa header is added only when an advertising id is known, so a beacon sent before
        // that lookup finishes carries none.
        if (advertisingId != null && !TextUtils.isEmpty(advertisingId)) {
            headers["ifa"] = advertisingId
        }
        headers["vr"] = "AN-1.15.17"
        headers["ua"] = Utility.getUserAgent(context)
        headers["ai"] = context?.packageName
        val mccmnc = Utility.getSimOperator(context)
        // The SIM operator string is split after its third character: for 12345, 123 goes to the
        // nc header and 45 to cc. Both headers are left out when the operator string is empty.
        if (!TextUtils.isEmpty(mccmnc)) {
            writer.debug("mccmnc-->$mccmnc")
            var mcc = "0"
            var mnc = "0"
            if (mccmnc != null && !TextUtils.isEmpty(mccmnc)) {
                mcc = mccmnc.substring(0, 3)
                mnc = mccmnc.substring(3)
            }
            app.timer.Logger.writer.debug("mcc-->$mcc")
            app.timer.Logger.writer.debug("mnc-->$mnc")
            headers["nc"] = mcc
            headers["cc"] = mnc
        }
        // Without a context no sender can be built, so the callback's onResult runs directly with
        // ERROR_UNKNOWN and nothing is sent.
        if (context != null) {
            val requestSender = HttpRequestSender(context)
            // The url is trimmed of leading and trailing characters up to and including space
            // before it is sent.
            requestSender.send(
                method, url.trim { it <= ' ' },
                null, headers, 0,
                callback, debugMode, false
            )
        } else {
            callback.onResult(0, AdError.create(AdError.ErrorCode.ERROR_UNKNOWN))
        }
    }

    fun setZlaSubscriberId(subscriberId: String?) {
        zlaSubscriberId = subscriberId
    }

    fun getZlaSubscriberId(): String? {
        return zlaSubscriberId
    }

    /**
     * Sends the uid fetch status beacon to server
     * @param context: reference to Android context
     * @param status: String: uid fetch status (success, fail or hit)
     * @param appUid: String: fetched uid
     */
    private fun sendUidBeacon(context: Context, status: String, appUid: String) {
        // The timestamp is in milliseconds since the epoch, so each beacon url differs. Only the
        // success status carries the uid.
        val currentTime = System.currentTimeMillis()
        var uidBeaconUrl: String
        if (status.equals("success", ignoreCase = true)) {
            uidBeaconUrl = ("https://beacon.operator.example/beacon/anb.gif" + "?bst=" +
                    status + "&uid=" + appUid + "&timestamp=" + currentTime)
        } else {
            uidBeaconUrl = ("https://beacon.operator.example/beacon/anb.gif" + "?bst=" +
                    status + "&timestamp=" + currentTime)
        }
        // Device type is appended last. Television UI mode gives dt=4 plus the serial number;
        // otherwise a tablet gives dt=2 and anything else dt=1. For example, a hit beacon from a
        // phone at time 1000 ends with ?bst=hit&timestamp=1000&dt=1.
        uidBeaconUrl = if (Utility.getCurrentUIModeType(context) ==
            Configuration.UI_MODE_TYPE_TELEVISION) {
            "$uidBeaconUrl&dt=4" +
                    "&sn=${Utility.getSerialNo()}"
        } else {
            uidBeaconUrl + if (Utility.isDeviceTypeTablet(context)) {
                "&dt=2"
            } else {
                "&dt=1"
            }
        }

        // Results go to UidStatusCallback, which only logs them, so a failed beacon never changes
        // fetch state.
        sendRequest(
            context, uidBeaconUrl, 0,
            UidStatusCallback()
        )
    }

    /**
     * Notifies the handler with the subscriberId or an error
     * @param handler: AdEventListener
     * @param errorReason: String to set error message in error object
     */
    private fun notifyAdvidResult(handler: AdEventListener?, errorReason: String) {
        Logger.writer.debug("returning the listener")
        if (handler != null) {
            // Despite the method name, success is judged on the companion subscriberId alone. A
            // non-empty value goes to onEvent, and errorReason is used only for the failure error.
            if (!TextUtils.isEmpty(subscriberId)) {
                handler.onEvent(subscriberId)
            } else {
                val error = AdError.create(AdError.ErrorCode.ERROR_FETCHING_ADVID_OR_UID)
                error.setErrorDescription(errorReason)
                handler.onAdReady(error)
            }
        }
    }

    /**
     * Notifies the handler with the advertisingId or an error
     * @param handler: AdEventListener
     * @param errorReason:String to set error message in error object
     */
    private fun notifyAdvidFetchResult(handler: AdEventListener?, errorReason: String) {
        if (handler != null) {
            // Success depends only on advertisingId being non-empty, including a value restored
            // from preferences. errorReason is attached only on failure, so a reason set on a
            // success path is never seen.
            if (!TextUtils.isEmpty(advertisingId)) {
                handler.onEvent(advertisingId)
            } else {
                val error = AdError.create(AdError.ErrorCode.ERROR_FETCHING_ADVID)
                error.setErrorDescription(errorReason)
                handler.onAdReady(error)
            }
        }
    }

    /**
     * Fetches google advId for Android TV and notifies the handler
     * @param context: reference to Android context
     * @param handler: AdEventListener
     */
    private fun fetchAdvidForAndroidTV(context: Context, handler: AdEventListener?) {
        val writer = app.timer.Logger.writer
        writer.debug("inside fetchAdvidForAndroidTV")
        // The whole lookup, including the handler call, runs only when getAdvertisingInfo returned
        // an object.
        val adv: Any? = getAdvertisingInfo(context)
        var errorReason = ""
        if (adv != null) {
            try {
                app.timer.Logger.writer.i("fetching google advid for Android TV")
                // The object is an AdvertisingIdClient.Info reached through reflection, so its
                // methods are looked up by name. A missing method or a failed cast throws into the
                // catch below.
                val isLimitAdTracking = adv.javaClass.getMethod("isLimitAdTrackingEnabled").invoke(adv) as Boolean
                app.timer.Logger.writer.debug("Is LAT enabled for Android TV $isLimitAdTracking ")
                // limitAdTracking is a companion field, so this result also steers the limit ad
                // tracking guard in fetchUidForPhone.
                limitAdTracking = isLimitAdTracking
                if (!limitAdTracking) {
                    val id = adv.javaClass.getMethod("getId").invoke(adv) as String?
                    if (id != null) {
                        advertisingId = id
                        Utility.storeAdTrackingKeys(
                            context,
                            advertisingId,
                            limitAdTracking
                        )
                        fetchingAdvid = false
                        // Unlike the phone path, a success here also writes storeAdvertisingId and
                        // sets isReceivedFromCP. loadStoredAdvid requires that flag before it will
                        // reuse a stored value.
                        Utility.storeSubscriberID(
                            context,
                            "storeAdvertisingId",
                            advertisingId
                        )
                        Utility.storeFetchedFromCPValue(
                            context,
                            "isReceivedFromCP",
                            true
                        )
                        app.timer.Logger.writer.i("Google Advertisement Id for Android TV: $advertisingId")
                    } else {
                        advertisingId = null
                        fetchingAdvid = false
                        errorReason = "Unknown Error fetching ADVID"
                        app.timer.Logger.writer.debug("google: ADVID is null for Android TV")
                    }
                } else {
                    // With ad tracking limited, the id is discarded without being read.
                    advertisingId = null
                    fetchingAdvid = false
                    errorReason = "Limit ad tracking is enabled in device"
                    app.timer.Logger.writer.debug("google: Can't get ADVID for Android TV")
                }
            } catch (m: Exception) {
                app.timer.Logger.writer.error("AdvertisingIdClient dependency not found for Android TV")
                fetchingAdvid = false
                errorReason = "Error fetching ADVID"
            }
            notifyAdvidFetchResult(handler, errorReason)
        }
    }

    /**
     * Fetches google advId for other platform devices and notifies the handler
     * @param context: reference to Android context
     * @param handler: AdEventListener
     */
    private fun fetchAdvidForPhone(context: Context, handler: AdEventListener?) {
        var errorReason = ""
        val writer = app.timer.Logger.writer
        writer.debug("inside fetchAdvidForPhone")
        // Every branch below reaches the single notifyAdvidFetchResult call at the end of this
        // method.
        val adv: Any? = getAdvertisingInfo(context)
        if (adv != null) {
            try {
                app.timer.Logger.writer.i("fetching google advid")
                // fetchingAdvid is raised for the reflective calls and lowered on every branch, so
                // isFetchingAdvid reports a lookup that is still running.
                fetchingAdvid = true
                val isLimitAdTracking = adv.javaClass.getMethod("isLimitAdTrackingEnabled").invoke(adv) as Boolean
                app.timer.Logger.writer.debug("Is LAT enabled $isLimitAdTracking")
                limitAdTracking = isLimitAdTracking
                if (!limitAdTracking) {
                    val id = adv.javaClass.getMethod("getId").invoke(adv) as String?
                    if (id != null) {
                        advertisingId = id
                        Utility.storeAdTrackingKeys(
                            context,
                            advertisingId,
                            limitAdTracking
                        )
                        fetchingAdvid = false
                        app.timer.Logger.writer.i("Google Advertisement Id: $advertisingId")
                        errorReason = "Error fetching Advertising Id"
                    } else {
                        advertisingId = null
                        fetchingAdvid = false
                        app.timer.Logger.writer.debug("google: ADVID is null")
                        errorReason = "Unknown Error fetching ADVID"
                        // A null id falls back to the advertising id last stored in preferences,
                        // so the handler can still get onEvent with that earlier value.
                        advertisingId = Utility.getAdvidFromPreferences(context)
                    }
                } else {
                    advertisingId = null
                    fetchingAdvid = false
                    app.timer.Logger.writer.debug("google: Can't get ADVID")
                    // Persists the opt-out together with a null id.
                    Utility.storeAdTrackingKeys(
                        context,
                        null,
                        limitAdTracking
                    )
                    errorReason = "Limit ad tracking is enabled in device"
                }
            } catch (m: Exception) {
                app.timer.Logger.writer.error("AdvertisingIdClient dependency not found")
                fetchingAdvid = false
                // Any reflection failure uses the same fallback to preferences.
                advertisingId = Utility.getAdvidFromPreferences(context)
                errorReason = "Error fetching ADVID"
            }
        } else {
            // When no AdvertisingIdClient info is available, the stored value is the only source.
            advertisingId = Utility.getAdvidFromPreferences(context)
            errorReason = "Error fetching Advertising Id"
        }
        notifyAdvidFetchResult(handler, errorReason)
    }

    /**
     * Starts the advid and uid fetch for STB and cancels the UID fetch handler when done
     * @param context: reference to Android context
     */
    private fun fetchUidForStb(context: Context) {
        app.timer.Logger.writer.debug("Inside fetchSTBAdvidUid")
        // Both outcomes cancel the pending handlers, so waiting SubscriberListeners are released
        // as soon as the set-top box lookup ends rather than at the 2-second timeout.
        fetchAdvidUidForStb(context, object : AdEventListener {
            override fun onEvent(obj: Any?) {
                app.timer.Logger.writer.debug("onSuccess of fetchAdvidUidForSTB")
                cancelUidFetchHandler()
            }
            override fun onAdReady(error: AdError) {
                app.timer.Logger.writer.error("onFailure of fetchAdvidUidForSTB")
                cancelUidFetchHandler()
            }
        })
    }

    /**
     * fetches StbAdvidUid from AdsPushService
     * @param context: reference to Android context
     * @param handler: AdEventListener
     */
    fun fetchAdvidUidForStb(context: Context, handler: AdEventListener?) {
        app.timer.Logger.writer.debug("Inside fetchAdvidUidForSTB")
        // Both flags are raised for the whole lookup and lowered on every exit, including the
        // early return and the outer catch.
        fetchingAdvid = true
        uidFetchInProgress = true
        val editor = CachePrefs.getSharedPreferences(
            context,
            "common_prefs"
        ).edit()
        var uid: String? = null
        var advid: String? = null
        var errorReason = ""
        // Tells whether an advertising id was saved earlier by this content provider path or by
        // fetchAdvidForAndroidTV.
        val isReceivedFromCp: Boolean = CachePrefs.getValue(context,
            4,
            "common_prefs",
            "isReceivedFromCP",
            false
        ) as Boolean
        Logger.writer.debug("Checking subscriberId in sharedPref")
        // Memory is filled from persisted values first, so a restart with stored ids can skip the
        // provider query.
        if (TextUtils.isEmpty(subscriberId)) {
            subscriberId = Utility.getUidFromPreferences(context)
        }
        if (TextUtils.isEmpty(advertisingId)) {
            advertisingId = loadStoredAdvid(context)
        }
        try {
            // Early exit: if an advertising id is known (or flagged as saved) and a subscriber id
            // is present or the UID service is disabled, nothing is queried. For example, with the
            // flag true and a stored uid abc, the handler gets onEvent with abc at once. If only
            // the service is disabled, the handler gets the error with this reason.
            if (isReceivedFromCp || !TextUtils.isEmpty(advertisingId)) {
                if (JioAds.getInstance().isUidServiceDisabled() || !TextUtils.isEmpty(subscriberId)) {
                    Logger.writer.debug("advid & subscriber id are present")
                    fetchingAdvid = false
                    uidFetchInProgress = false
                    notifyAdvidResult(
                        handler,
                        "Exception while computing ADVID or UID for STB"
                    )
                    return
                }
            }
            Logger.writer.debug("Checking in jioads push service")
            val uri: Uri = Uri.parse("content://com.galsavik.stbadservice.SubscriberIdProvider/cte")
            // Queries the content provider for the ids; only its first row is read, once for each
            // column.
            val cursor: Cursor? = context.contentResolver.query(uri, null, null, null, null)
            if (cursor != null && cursor.count > 0) {
                Logger.writer.debug("Jioads push service cursor is not null")
                try {
                    // getColumnIndex returns -1 for a missing column, so each value is read only
                    // when its column exists.
                    if (cursor.getColumnIndex("advid") >= 0) {
                        Logger.writer.i("Attempting to fetch advId from JioAdsPushService content provider for STB")
                        cursor.moveToFirst()
                        advid = cursor.getString(cursor.getColumnIndex("advid"))
                        Logger.writer.debug("JioAdsPushService advid= $advid")
                    }
                } catch (e: java.lang.Exception) {
                    Logger.writer.error("Exception while getting advid JioAdsPushService for STB")
                    Logger.writer.error(Utility.printStacktrace(e))
                    // A failed read falls back to fetchAdvidForAndroidTV for the advertising id.
                    fetchAdvidForAndroidTV(context, handler)
                }
                try {
                    // The subscriber id is taken from the provider only when none is known yet and
                    // the UID service is enabled. A null or empty value is ignored.
                    if (cursor.getColumnIndex("subid") >= 0 && !JioAds.getInstance().isUidServiceDisabled()) {
                        if (TextUtils.isEmpty(subscriberId)) {
                            cursor.moveToFirst()
                            val uidTemp = cursor.getString(cursor.getColumnIndex("subid"))
                            if (uidTemp != null && !TextUtils.isEmpty(uidTemp)) {
                                Logger.writer.i("JioAdsPushService UID = $uidTemp")
                                uid = uidTemp
                            }
                        }
                    }
                } catch (e: java.lang.Exception) {
                    Logger.writer.error("Exception while getting uid from JioAdsPushService for STB")
                    Logger.writer.error(Utility.printStacktrace(e))
                }
                // Each column read has its own catch, so an exception there does not skip this
                // close.
                cursor.close()
            } else {
                cursor?.close()
                Logger.writer.error("JioAdsPushService contentprovider is null for STB")
                // A null or empty result also falls back to fetchAdvidForAndroidTV.
                fetchAdvidForAndroidTV(context, handler)
            }
            // The provider value only fills an empty id. It is then persisted with
            // isReceivedFromCP, so loadStoredAdvid accepts it next time.
            if (TextUtils.isEmpty(advertisingId)) {
                Logger.writer.i("ADVID fetched from content provider : $advid")
                if (!TextUtils.isEmpty(advid)) {
                    editor.putString("storeAdvertisingId", advid)
                    editor.putBoolean("isReceivedFromCP", true)
                    editor.apply()
                    advertisingId = advid
                }
            }
            Logger.writer.i("ADVID: $advertisingId")
            // Stores the current id with the current limitAdTracking value, which may come from an
            // earlier lookup.
            if (!TextUtils.isEmpty(advertisingId)) {
                Utility.storeAdTrackingKeys(
                    context,
                    advertisingId,
                    limitAdTracking
                )
            }
            fetchingAdvid = false
            // The final notifyAdvidResult reports success only when subscriberId is non-empty, so
            // these reasons matter only when it is still empty.
            if (JioAds.getInstance().isUidServiceDisabled() || !TextUtils.isEmpty(subscriberId)) {
                Logger.writer.debug("UID service is disabled or subscriber id is present")
                uidFetchInProgress = false
                errorReason = "UID service is disabled"
            } else {
                Logger.writer.i("UID fetched from content provider : $uid")
                if (TextUtils.isEmpty(uid)) {
                    uidFetchInProgress = false
                    errorReason = "Error fetching Subscriber Id from CP For STB"
                } else {
                    Logger.writer.debug("uid present")
                    if (TextUtils.isEmpty(subscriberId)) {
                        subscriberId = uid
                    }
                    Logger.writer.i("UID: $subscriberId")
                    if (!TextUtils.isEmpty(subscriberId)) {
                        // Persists under subscriberId_key, the same key fetchUidFromZla uses.
                        Utility.storeUidData(
                            context, "subscriberId_key",
                            subscriberId
                        )
                    }
                    uidFetchInProgress = false
                    errorReason = "Error fetching Subscriber Id For STB"
                }
            }
            notifyAdvidResult(handler, errorReason)
        } catch (e: java.lang.Exception) {
            Logger.writer.error("Exception while computing ADVID or UID for STB")
            if (TextUtils.isEmpty(advertisingId)) {
                errorReason = "Error fetching Advertising Id"
            }
            uidFetchInProgress = false
            fetchingAdvid = false
            notifyAdvidResult(
                handler,
                "Error fetching Advertising Id or Subscriber Id For STB"
            )
        }
    }

    /**
     * Registers a handler and starts a timer that cancels the pending handlers after 2 seconds
     * @param simidFetchHandler: SubscriberListener
     */
    @Synchronized
    fun addUidFetchHandler(simidFetchHandler: SubscriberListener) {
        app.timer.Logger.writer.debug("Inside startUidFetchHandler")
        // The list exists only between getInstance and reset. While it is null, the handler is not
        // stored and never receives onCancel.
        uidFetchHandlers?.let {
            it.add(simidFetchHandler)
        }
        // Only the first handler of a wait starts the timer; later ones join it. For example,
        // handlers added at 0 s and 1.5 s both get onCancel at 2 s, unless a fetch ends first and
        // calls cancelUidFetchHandler.
        if (uidFetchTimer == null) {
            app.timer.Logger.writer.debug("Starting UID Fetch Timer from JioAdView")
            uidFetchTimer = Executors.newScheduledThreadPool(1)
            uidFetchTimer?.schedule(Runnable {
                app.timer.Logger.writer.debug("Inside run of uidFetchHandler")
                // Runs on the scheduler's own thread. @Synchronized on cancelUidFetchHandler keeps
                // it from interleaving with a cancel that comes from a fetch callback.
                cancelUidFetchHandler()
            }, 2L, TimeUnit.SECONDS)
        }
    }

    /**
     * Cancel UidFetchHandler and its queued messages
     */
    @Synchronized
    fun cancelUidFetchHandler() {
        try {
            // All work depends on the timer being non-null, and the timer is nulled before
            // handlers are notified. So a second call does nothing, for example the timer firing
            // after a fetch has already cancelled.
            uidFetchTimer?.let {
                app.timer.Logger.writer.debug("Cancelling UID fetch handler")
                it.shutdown()
                uidFetchTimer = null
                uidFetchHandlers?.let {
                    if (it.isNotEmpty()) {
                        for (handler in it) {
                            // Each handler gets onCancel whether the fetch succeeded, failed or
                            // timed out. The list is then cleared for the next wait.
                            handler.onCancel()
                        }
                        uidFetchHandlers?.clear()
                    }
                }
            }
        } catch (e: java.lang.Exception) {
            app.timer.Logger.writer.error("Exception in cancelUidFetchHandler")
            e.printStackTrace()
            // On an exception the timer reference is still dropped, so the next addUidFetchHandler
            // starts a new one.
            uidFetchTimer = null
        }
    }

    /**
     * Loads the advertisingId stored from the content provider if none is loaded yet
     * @param context: reference to Android context
     * @return advertisingId
     */
    fun loadStoredAdvid(context: Context): String? {
        // An id already in memory is returned unchanged. Otherwise the stored id is taken only
        // when isReceivedFromCP is true and the id is non-empty; if not, the result is whatever
        // advertisingId holds, possibly null.
        if (TextUtils.isEmpty(advertisingId)) {
            val isRecFromCp = CachePrefs.getValue(context,
                4,
                "common_prefs",
                "isReceivedFromCP",
                false
            ) as Boolean
            val advid = CachePrefs.getValue(context,
                0,
                "common_prefs",
                "storeAdvertisingId",
                ""
            ) as String
            Logger.writer.debug("isReceivedFromCP : $isRecFromCp")
            if (isRecFromCp && !TextUtils.isEmpty(advid)) {
                Logger.writer.i("stored ADVID : $advid")
                advertisingId = advid
            }
        }
        return advertisingId
    }


    /**
     * fetches advertisingId from Google play service for phone
     * @param context: reference to Android context
     */
    private fun fetchPhoneAdvid(context: Context) {
        app.timer.Logger.writer.debug("inside fetchPhoneAdvid")
        // The subscriber id step runs only from onEvent, that is, only when an advertising id was
        // obtained. On failure the handlers are cancelled and no UID fetch starts.
        fetchAdvidForPhone(context, object : AdEventListener {
            override fun onEvent(obj: Any?) {
                Logger.writer.debug("UidFetchController: Advertising Id received")
                if (JioAds.getInstance().isUidServiceDisabled()) {
                    Logger.writer.debug("UidFetchController: UID service is disabled")
                } else {
                    // Checks memory, then preferences. Only when both are empty does the network
                    // fetch start. It returns without cancelling because SubscriberIdCallback
                    // cancels when that fetch ends.
                    if (TextUtils.isEmpty(subscriberId)) {
                        subscriberId = Utility.getUidFromPreferences(context)
                        if (TextUtils.isEmpty(subscriberId)) {
                            fetchUidForPhone(context, SubscriberIdCallback(context, this@UidFetchController))
                            return
                        }
                    }
                    Logger.writer.debug("UidFetchController: Subscriber Id present")
                }
                cancelUidFetchHandler()
            }

            override fun onAdReady(error: AdError) {
                Logger.writer.error("UidFetchController: fetchAdvertisingId failure")
                cancelUidFetchHandler()
            }
        })
    }

    /**
     * gives AdvertisingIdClient.Info of google
     * @param   context: reference to Android context
     * @return  AdvertisingIdClient.Info
     */
    private fun getAdvertisingInfo(context: Context): Any? {
        var advertisingInfo: Any? = null
        // Reached through reflection, so the code runs without a compile-time dependency on
        // AdvertisingIdClient. A missing class or any exception from getAdvertisingIdInfo yields
        // null.
        try {
            val googleApiAvailabilityClass =
                Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient")
            val getAdvertisingIdMethod =
                googleApiAvailabilityClass.getMethod(
                    "getAdvertisingIdInfo",
                    Context::class.java
                )
            advertisingInfo = getAdvertisingIdMethod.invoke(null, context)
        } catch (m: Exception) {
            app.timer.Logger.writer.error("AdvertisingIdClient dependency not found")
        }
        return advertisingInfo
    }

    fun handleFireTv(context: Context) {
        app.timer.Logger.writer.debug("Device is fire tv")
        fetchAdvidForFireTv(context)
    }


    /**
     * fetches advertisingId for fire tv
     * @param context: reference to Android context
     */
    private fun fetchAdvidForFireTv(context: Context) {
        val contentResolver = context.contentResolver
        // Reads the limit_ad_tracking secure setting, with 2 as the default when the setting is
        // missing. A value of 0 reads advertising_id and stores it with tracking allowed. A value
        // of 2 only logs and changes nothing. Any other value, such as 1, stores a null id with
        // tracking limited. No handler or cancel is involved here.
        when (Settings.Secure.getInt(contentResolver, "limit_ad_tracking", 2)) {
            0 -> {
                advertisingId = Settings.Secure.getString(contentResolver, "advertising_id")
                limitAdTracking = false
                Utility.storeAdTrackingKeys(
                    context,
                    advertisingId,
                    false
                )
            }
            2 -> app.timer.Logger.writer.debug("Adv ID not supported on this fire tv " + Build.MODEL + " " + Build.BRAND + " ")
            else -> {
                limitAdTracking = true
                Utility.storeAdTrackingKeys(
                    context,
                    null,
                    true
                )
            }
        }
    }


    /**
     * start Stb advertisingId and uid fetch
     * @param context: reference to Android context
     */
    fun startStbFetch(context: Context) {
        // Only exceptions thrown before fetchUidForStb returns are caught here; they are logged
        // and not rethrown.
        try {
            app.timer.Logger.writer.i("Fetching advid uid for STB")
            fetchUidForStb(context)
        } catch (e: Exception) {
            app.timer.Logger.writer.error( Utility.printStacktrace(e))
        }
    }


    /**
     * start advertisingId fetch for phone
     * @param context: reference to Android context
     */
    fun startPhoneAdvidFetch(context: Context) {
        // Same wrapper as startStbFetch: an exception from fetchPhoneAdvid is logged and the
        // caller continues.
        try {
            app.timer.Logger.writer.i("Fetching advid for Phone")
            fetchPhoneAdvid(context)
        } catch (e: Exception) {
            app.timer.Logger.writer.error( Utility.printStacktrace(e))
        }
    }

    /**
     * fetches subscriberId from the ZLA subscriberId, the stored preferences or a ZLA request
     * @param context: reference to Android context
     * @param simIDFetchHandler: AdEventListener
     */
    fun fetchUidForPhone(context: Context, simIDFetchHandler: AdEventListener?) {
        try {
            Logger.writer.debug("inside fetchUid() for Phone")
            // The guards run in a fixed order: UID service disabled, a fetch already in progress,
            // then ad tracking limited. Each one reports ERROR_FETCHING_UID with its own
            // description and returns.
            if (JioAds.getInstance().isUidServiceDisabled()) {
                if (simIDFetchHandler != null) {
                    Logger.writer.debug("UID service is disabled")
                    val error = AdError.create(AdError.ErrorCode.ERROR_FETCHING_UID)
                    error.setErrorDescription("UID service is disabled")
                    simIDFetchHandler.onAdReady(error)
                }
                return
            }
            if (uidFetchInProgress) {
                if (simIDFetchHandler != null) {
                    Logger.writer.error("UID service is already processing")
                    val error = AdError.create(AdError.ErrorCode.ERROR_FETCHING_UID)
                    error.setErrorDescription("UID service is already processing")
                    simIDFetchHandler.onAdReady(error)
                }
                return
            }
            // This guard needs both the persisted flag read through Utility and the in-memory
            // limitAdTracking to be true.
            if (Utility.isLimitTrackingEnabled(context) &&
                limitAdTracking
            ) {
                if (simIDFetchHandler != null) {
                    val error = AdError.create(AdError.ErrorCode.ERROR_FETCHING_UID)
                    error.setErrorDescription("Limit ad tracking is enabled in device")
                    simIDFetchHandler.onAdReady(error)
                }
                return
            }

            // An empty subscriberId is filled from the cached network id, then from preferences,
            // and each source answers through onEvent. Only when both are empty is the network
            // request made. When subscriberId is already set, the handler is not called.
            if (TextUtils.isEmpty(subscriberId)) {
                Logger.writer.debug("subscriberId is null in UidFetchController so trying to fetch")
                val uid: String?
                if (!TextUtils.isEmpty(zlaSubscriberId)) {
                    subscriberId = zlaSubscriberId
                    Logger.writer.debug("uid is not null in UidFetchController class->$subscriberId")
                    simIDFetchHandler?.onEvent(subscriberId)
                    return
                } else {
                    uid = Utility.getUidFromPreferences(context)
                    if (!TextUtils.isEmpty(uid)) {
                        subscriberId = uid
                        Logger.writer.debug("uid is available in pref.uid->$uid")
                        simIDFetchHandler?.onEvent(subscriberId)
                        return
                    }
                }
                // Raised before fetchUidFromZla so that a second call during the request hits the
                // in-progress guard. Each outcome of that request lowers it again.
                uidFetchInProgress = true
                Logger.writer.debug("Getting uid for mobile")
                fetchUidFromZla(context, simIDFetchHandler)
            } else {
                Logger.writer.debug("uid is not null in JioAdView class")
            }
        } catch (e: java.lang.Exception) {
            // Any exception becomes ERROR_FETCHING_UID with a generic description.
            app.timer.Logger.writer.error("Exception while fetching uid->$e")
            simIDFetchHandler?.let {
                val error = AdError.create(AdError.ErrorCode.ERROR_FETCHING_UID)
                error.setErrorDescription("Not able to fetch uid")
                it.onAdReady(error)
            }
        }
    }

    /**
     * Sends uid fetch request to ZLA
     * @param context: reference to Android context
     * @param handler: AdEventListener
     */
    private fun fetchUidFromZla(context: Context?, handler: AdEventListener?) {
        val url =
            "https://api.operator.example/v2/users/me" + "?app-name=" + "YOUR_APP_NAME"
       // onResult is the error path: the handler gets ERROR_FETCHING_UID, a fail beacon is sent
       // and the in-progress flag is cleared.
       val resultCallback = object : ResultCallback {
                override fun onResult(errorCode: Int, errorDesc: Any?) {
                    Logger.writer.debug("Error while getting uid-->$errorCode-$errorDesc")
                    handler?.let {
                        val error = AdError.create(AdError.ErrorCode.ERROR_FETCHING_UID)
                        error.setErrorDescription("Not able to fetch uid")
                        it.onAdReady(error)
                    }
                    sendUidBeacon(
                        context!!,
                        "fail", ""
                    )
                    uidFetchInProgress = false
                }

                override fun onResponse(data: String?, headers: Map<String, String>?) {
                    Logger.writer.debug("Fill status reported successfully")
                    // A blank body is treated like no body. Otherwise the id is read from
                    // sessionAttributes.user.subscriberId, and each missing level throws into the
                    // catch, which sends a fail beacon and reports the error.
                    if (data != null && data.trim { it <= ' ' } != "") {
                        try {
                            val json = JSONObject(data)
                            if (json.isNull("sessionAttributes")) throw java.lang.Exception("")
                            val sessionAttributes = json.getJSONObject("sessionAttributes")
                            if (sessionAttributes.isNull("user")) throw java.lang.Exception("")
                            val user = sessionAttributes.getJSONObject("user")
                            if (user.isNull("subscriberId")) throw java.lang.Exception("")
                            setZlaSubscriberId(user.getString("subscriberId"))
                            // An id that is blank after trimming goes to the error branch, which
                            // sends no beacon.
                            if (getZlaSubscriberId() != null && getZlaSubscriberId()
                                    ?.trim { it <= ' ' } != ""
                            ) {
                                Logger.writer.debug("uid-->${getZlaSubscriberId()}")
                                // A usable id is copied to the companion subscriberId and
                                // persisted under subscriberId_key. Then the handler gets onEvent,
                                // and a success beacon carries the id.
                                setSubscriberId(getZlaSubscriberId())
                                Utility.storeUidData(
                                    context, "subscriberId_key",
                                    getZlaSubscriberId()
                                )
                                if (handler != null && !TextUtils.isEmpty(getSubscriberId())) {
                                    handler.onEvent(getSubscriberId())
                                }
                                sendUidBeacon(
                                    context!!,
                                    "success",
                                    getZlaSubscriberId()!!
                                )
                            } else {
                                Logger.writer.error("uid is NULL from ZLA")
                                handler?.let {
                                    val error = AdError.create(AdError.ErrorCode.ERROR_FETCHING_UID)
                                    error.setErrorDescription("Not able to fetch uid")
                                    it.onAdReady(error)
                                }
                            }
                        } catch (e: Exception) {
                            sendUidBeacon(
                                context!!,
                                "fail", ""
                            )
                            handler?.let {
                                val error = AdError.create(AdError.ErrorCode.ERROR_FETCHING_UID)
                                error.setErrorDescription("Not able to fetch uid")
                                it.onAdReady(error)
                            }
                        }
                    } else {
                        Logger.writer.debug("ZLA response is null")
                        handler?.let {
                            val error = AdError.create(AdError.ErrorCode.ERROR_FETCHING_UID)
                            error.setErrorDescription("Not able to fetch uid")
                            it.onAdReady(error)
                            sendUidBeacon(
                                context!!,
                                "fail", ""
                            )
                        }
                    }
                    // Cleared after every parse outcome, since the catch above handles parse
                    // failures within this callback.
                    uidFetchInProgress = false
                }
            }
        // The request is made only when the ISP name matches the one name checked here, ignoring
        // case, and a context exists. A hit beacon is sent just before it.
        val isp = Utility.getISPName(context)
        Logger.writer.debug("isp-->$isp")
        if (isp != null && isp.equals("jionet", true) && context != null) {
            sendUidBeacon(context, "hit", "")
            val requestSender = HttpRequestSender(context)
            // Unlike sendRequest, this call passes no headers.
            requestSender.send(
                0, url.trim { it <= ' ' }, null,
                null, 0,
                resultCallback, debugMode, false
            )
        } else {
            // On any other network the fetch ends at once with an error and clears the in-progress
            // flag, sending no beacon.
            Logger.writer.debug("internet is other than Jio so ignoring uid call")
            handler?.let {
                val error = AdError.create(AdError.ErrorCode.ERROR_FETCHING_UID)
                error.setErrorDescription("Not connected with Jio network so can't fetch uid")
                it.onAdReady(error)
            }
            uidFetchInProgress = false
        }
    }

    fun reset() {
        // Clears cached ids, drops the handler list and stops the timer at once without notifying
        // handlers. limitAdTracking, fetchingAdvid, uidFetchInProgress, debugMode and sessionToken
        // are kept. Because uidFetchHandlers becomes null, getInstance must run again before
        // handlers can be added.
        app.timer.Logger.writer.debug("Destroying UidFetchController")
        advertisingId = null
        subscriberId = null
        uidFetchHandlers = null
        uidFetchTimer?.shutdownNow()
        uidFetchTimer = null
        instance = null
    }

    fun isAmazonDevice(): Boolean {
        // Exact, case-sensitive match of Build.MANUFACTURER against one fixed string.
        return "Amazon" == Build.MANUFACTURER
    }

    /**
     * These fields are shared by all instances and outlive reset unless it clears them.
     */
    companion object {

        private var sessionToken: String? = null
        private var instance: UidFetchController? = null
        /**
         * Created by getInstance and nulled by reset; addUidFetchHandler and cancelUidFetchHandler
         * treat null as no list.
         */
        private var uidFetchHandlers: MutableList<SubscriberListener>? = null
        private var advertisingId: String? = null
        private var subscriberId: String? = null
        /**
         * Set by the advertising id lookups, stored alongside the id, and read by the guard in
         * fetchUidForPhone.
         */
        private var limitAdTracking = false
        private var fetchingAdvid = false
        /**
         * Prevents overlapping subscriber id fetches; fetchUidForPhone checks it before starting a
         * request.
         */
        private var uidFetchInProgress = false
        /**
         * Overwritten by every getInstance call and passed to each HttpRequestSender.send.
         */
        private var debugMode = false

        fun setSessionToken(sessionToken: String?) {
            Companion.sessionToken = sessionToken
        }

        fun getSessionToken(): String? {
            return sessionToken
        }

        /**
         * gives UidFetchController instance
         * if already not initialized then initialize UidFetchController
         * @param isDebug: Boolean: debug mode passed to the requests
         */
        @Synchronized
        fun getInstance(isDebug: Boolean): UidFetchController? {
            // The handler list is created together with the instance, so after reset both are
            // recreated on the next call.
            if (instance == null) {
                uidFetchHandlers = ArrayList<SubscriberListener>()
                instance = UidFetchController()
            }
            // Updated on every call, so the last caller's flag applies to all later requests.
            debugMode = isDebug
            return instance
        }

        fun isLimitAdTracking(): Boolean {
            return limitAdTracking
        }

        fun isFetchingAdvid(): Boolean {
            return fetchingAdvid
        }

        fun isUidFetching(): Boolean {
            return uidFetchInProgress
        }

        fun getAdvid(): String? {
            return advertisingId
        }

        fun getSubscriberId(): String? {
            return subscriberId
        }

        fun setSubscriberId(subscriberId: String?) {
            Companion.subscriberId = subscriberId
        }

        /**
         * Lets outside code clear or raise the flag that fetchUidForPhone checks before starting a
         * request.
         */
        fun setUidFetchInProgress(inProgress: Boolean) {
            uidFetchInProgress = inProgress
        }
    }

}
