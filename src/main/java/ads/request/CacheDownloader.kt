package ads.request

import android.content.Context
import android.content.SharedPreferences
import android.text.TextUtils
import app.timer.CachePrefs
import app.timer.Logger
import com.galsavik.jioads.adinterfaces.JioAds
import com.galsavik.jioads.util.Utility
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL
import java.util.HashMap
import java.util.Locale
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * fileUrls maps each result key to its URL string; a non-empty cacheKey replaces the URL as the
 * key under which a newly stored file is recorded.
 */
class CacheDownloader(
    private val context: Context,
    private val fileUrls: Map<String, String>,
    private val adId : String,
    private val dirName: String,
    private val ignoreCache: Boolean,
    private val mediaType: JioAds.MediaType,
    private val callback: Callback?,
    private val async: Boolean,
    private val cacheKey: String?
) {

    /**
     * Set only by start, for a synchronous request made on the main thread, so downloadAll posts
     * the callback back to the main looper even though async is false.
     */
    private var postResult = false;

    /**
     * data holds the bytes read, a "path#adId" string for a newly cached video or audio file, or
     * null when nothing was read; error holds the message of a failed HTTP step.
     */
    inner class CacheEntry(val key: String, val data: Any?, val error: String?)

    interface Callback {
        fun onComplete(responses: Map<String, CacheEntry>?)
    }

    /**
     * A synchronous call made off the main thread runs inline. A synchronous call made on the main
     * thread is still moved to a worker, so network work stays off the main thread.
     */
    fun start() {
        var task: Runnable
        var executor: ExecutorService? = null

        if (async) {
            task = Runnable { downloadAll() }
            executor = createExecutor()
            if (executor == null) return
        } else {
            if (android.os.Looper.myLooper() != android.os.Looper.getMainLooper()) {
                downloadAll()
                return
            } else {
                postResult = true
            }
            task = Runnable { downloadAll() }
            executor = createExecutor()
            if (executor == null) return
        }

        executor.submit(task)
        // shutdown lets the submitted task finish and then lets the single worker thread end.
        executor.shutdown()
    }

    private fun createExecutor(): ExecutorService {
        return Executors.newSingleThreadExecutor()
    }

    private fun downloadAll() {
        val responses = HashMap<String, CacheEntry>()
        try {
            lateinit var preferences: SharedPreferences
            // Every type other than VIDEO, AUDIO included, uses the image store.
            if (mediaType == JioAds.MediaType.VIDEO) {
                preferences = CachePrefs.getPreferences(context, "video_cache_pref")
            } else {
                preferences = CachePrefs.getPreferences(context, "image_cache_pref")
            }
            for (key in fileUrls.keys) {
                var errorMsg: String? = null
                var bytes: Any? = null
                val urlStr = fileUrls[key]
                val url = URL(urlStr)

                // A non-null result is treated as a local file path and read directly, so no
                // network request is made for that key.
                val cachePath = Utility.isFileCached(urlStr, preferences, cacheKey)
                if (cachePath != null) {
                    Logger.writer.debug("File already fetched during cache.")
                    // With ignoreCache true, a cached hit yields an entry with null data and no
                    // error.
                    if (!ignoreCache) {
                        var fis: FileInputStream? = null
                        try {
                            fis = FileInputStream(File(cachePath))
                            bytes = Utility.readBytes(fis)
                        } catch (e: Exception) {
                            Utility.printStacktrace(e)
                        } finally {
                            fis?.close()
                        }
                        Logger.writer.debug("image picked from local storage")
                    }
                } else if (urlStr?.lowercase(Locale.getDefault())?.contains("file:///") == true) {
                    if (!ignoreCache) {
                        var fis: InputStream? = null
                        try {
                            fis = url.openConnection().getInputStream()
                            bytes = Utility.readBytes(fis)
                        } catch (e: Exception) {
                            Utility.printStacktrace(e)
                        } finally {
                            fis?.close()
                        }
                        Logger.writer.debug("image picked from local storage2")
                    }
                } else {
                    var connection: HttpURLConnection? = null
                    try {
                        // A URL whose connection is not an HttpURLConnection fails this cast, and
                        // the exception is recorded by the per-key catch below.
                        connection = url.openConnection() as HttpURLConnection
                        connection.requestMethod = "GET"
                        // Read and connect timeouts are 20 seconds each.
                        connection.readTimeout = 20000
                        connection.connectTimeout = 20000
                        connection.instanceFollowRedirects = true
                        connection.doOutput = false
                        connection.connect()
                        var maxAge: Long = 0


                        if (ignoreCache) {
                            val headers = connection.headerFields
                            val ONE_DAY = (24 * 60 * 60 * 1000).toLong()
                            if (!headers.containsKey("Cache-Control")) {
                                Logger.writer.debug("cache-control header absent")
                                maxAge = ONE_DAY
                            } else {
                                // an unreadable header ends the parsing with the value found so far
                                try {
                                    val cacheControlHeaders = headers["Cache-Control"]
                                    if (cacheControlHeaders != null) {
                                        var i = 0
                                        var n = cacheControlHeaders.size
                                        // Values are applied in order and a later value overrides
                                        // an earlier one: ["max-age=600", "no-cache"] gives 0,
                                        // while the reverse order gives 600000.
                                        while (i < n) {
                                            val header = cacheControlHeaders[i]
                                            if (header.contains("no-cache") || header.contains("no-store") || header.contains("must-revalidate") || header.contains(
                                                    "proxy-revalidate"
                                                )
                                            ) {
                                                // Don't cache
                                                maxAge = 0
                                            } else if (header.contains("max-age")) {
                                                // Only the digits right after "max-age=" are taken,
                                                // so "max-age=3600, public" becomes 3600 seconds,
                                                // that is 3,600,000 ms.
                                                val ageVal = header.substringAfter("max-age=").takeWhile { it.isDigit() }
                                                maxAge = 1000 * ageVal.toLong()
                                                Logger.writer.debug("Media Max Age value = $maxAge")
                                            }
                                            i++
                                        }
                                    }
                                } catch (e: Exception) {
                                }
                            }

                            // uncacheable media is not stored; its entry has no data and the run goes on
                            if (maxAge == 0L) {
                                connection.disconnect()
                                // bytes is still null here, so this key's entry has no data and no
                                // error.
                                responses[key] = CacheEntry(key, bytes, errorMsg)
                                continue
                            }

                            // Expiry is capped at one day: max-age=172800 gives 172,800,000 ms,
                            // which is clamped to 86,400,000.
                            if (maxAge > ONE_DAY) {
                                maxAge = ONE_DAY
                            }

                            var path: String? = cacheKey
                            if (TextUtils.isEmpty(path)) {
                                path = if (urlStr?.contains("?") == true) {
                                    urlStr?.substring(0, urlStr.indexOf("?"))
                                } else {
                                    urlStr
                                }
                            }

                            // mkdir creates only the last directory level, which sits directly
                            // under filesDir.
                            val folder = File(context?.filesDir?.absolutePath + File.separator + dirName)
                            if (!folder.exists()) {
                                folder.mkdir()
                            }

                            // The millisecond prefix gives each download of the same file name a
                            // distinct file, so an earlier copy is not overwritten.
                            val file = File(
                                folder,
                                System.currentTimeMillis().toString() + "__" + Utility.getName(url.path)
                            )

                            var fos: BufferedOutputStream? = null
                            var ins: InputStream? = null
                            try {
                                fos = BufferedOutputStream(FileOutputStream(file))
                                ins = connection.inputStream

                                val data = Utility.readBytes(ins)
                                bytes = data

                                fos.write(data)
                                fos.flush()
                            } catch (e: Exception) {
                                // an error status or failed read is reported, and its empty file dropped
                                file.delete()
                                // Rethrown so the outer per-key catch stores its message as this
                                // entry's error.
                                throw e
                            } finally {
                                fos?.close()
                                ins?.close()
                            }

                            connection.disconnect()

                            val fname = file.absolutePath
                            Logger.writer.debug(mediaType.toString() + " File Cached at : " + path)
                            // ttl is an absolute expiry time: with maxAge 3,600,000 the record
                            // expires one hour from now.
                            val ttl = System.currentTimeMillis() + maxAge
                            if (path != null) {
                                Utility.storeCachedFileDetail(fname, ttl, preferences, path)
                            }
                            // Image types keep the downloaded bytes; video and audio receive the
                            // stored file path, with the ad id appended after '#'.
                            bytes = if ((mediaType == JioAds.MediaType.VIDEO) || (mediaType == JioAds.MediaType.AUDIO)
                            ) {
                                // players get the cached file path tagged with the ad id
                                "$fname#$adId"
                            } else {
                                bytes
                            }
                        } else {
                            // On this branch nothing is stored on disk, and a status other than
                            // 200 leaves the entry with null data and no error.
                            if (connection.responseCode == HttpURLConnection.HTTP_OK) {
                                var ins: InputStream? = null
                                try {
                                    ins = connection.inputStream
                                    bytes = Utility.readBytes(ins)
                                } catch (e: Exception) {
                                    Utility.printStacktrace(e)
                                } finally {
                                    ins?.close()
                                }
                            }
                            connection.disconnect()
                        }
                    } catch (e: Exception) {
                        Logger.writer.error("Exception while downloading file: " + Utility.printStacktrace(e))
                        errorMsg = e.message
                        // The error is kept in this key's entry and the loop continues; the full
                        // map is delivered once at the end.
                        connection?.disconnect()
                    }
                }
                responses[key] = CacheEntry(key, bytes, errorMsg)
            }
        } catch (e: IOException) {
            // A malformed URL throws here, out of the loop, so later keys get no entry, although
            // the partial map is still delivered below.
            Logger.writer.debug("Exception while downloading file: " + Utility.printStacktrace(e))
        }

        // For a worker run the callback runs on the main thread; a synchronous run off the main
        // thread calls it on the caller's thread before start returns.
        if (async || postResult) {
            val mainHandler = android.os.Handler(android.os.Looper.getMainLooper())
            mainHandler.post { callback?.onComplete(responses) }
        } else {
            callback?.onComplete(responses)
        }
    }
}
