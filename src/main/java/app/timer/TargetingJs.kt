/*
 * Downloads a targeting script at most once per 24 hours, stores it as
 * jio_js/TargetingValidator.js under the app's files directory, and reads it back on a background
 * thread for a TargetingJsHandler listener. fetchTargetingJs checks connectivity and a next-fetch
 * timestamp kept in CachePrefs before sending the request. A non-empty response is written through
 * saveTargetingFile and the timestamp moves forward a day. readTargetingAsync hands the file's
 * text to the listener, as an empty or partial string if reading fails.
 */
package app.timer

import android.content.Context
import ads.request.HttpRequestSender
import com.galsavik.jioads.callbacks.ResultCallback
import com.galsavik.jioads.util.Utility
import targeting.TargetingJsHandler
import java.io.BufferedReader
import java.io.BufferedWriter
import java.io.File
import java.io.FileInputStream
import java.io.FileWriter
import java.io.IOException
import java.io.InputStreamReader
import java.util.Calendar
import java.util.Locale
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

object TargetingJs {
    private var enabled: Boolean? = null

    /**
     * Hours are not wrapped at 24, while minutes and seconds are taken modulo 60; 3,723,000 ms
     * gives "01:02:03".
     */
    private fun formatDuration(durationMillis: Long): String {
        val hours = TimeUnit.MILLISECONDS.toHours(durationMillis)
        val minutes = TimeUnit.MILLISECONDS.toMinutes(durationMillis) % TimeUnit.HOURS.toMinutes(1)
        val seconds =
            TimeUnit.MILLISECONDS.toSeconds(durationMillis) % TimeUnit.MINUTES.toSeconds(1)

        return String.format(
            "%02d:%02d:%02d",
            hours, minutes, seconds
        )

    }


    @JvmStatic
    fun readTargetingAsync(context: Context, ijsReader: TargetingJsHandler.ScriptLoadListener) {
        // Each call builds its own one-thread pool.
        val executorService: ExecutorService = Executors.newFixedThreadPool(1)
        executorService.submit {
            readTargetingFile(context, ijsReader)
        }
        // The read still runs; the pool's thread ends after it.
        executorService.shutdown()
    }

    /**
     * readLine drops the original line endings and every line is re-joined with '\n', so non-empty
     * output always ends in a newline.
     */
    private fun readTargetingFile(context: Context, ijsReader: TargetingJsHandler.ScriptLoadListener) {
        val contents = StringBuilder()
        try {
            val jioJs = File(context.filesDir.absolutePath,"jio_js")
            val file = File(jioJs.absolutePath + File.separator + "TargetingValidator.js")
            Logger.writer.debug("Reading targeting from file path=${jioJs.absolutePath}")

            val input = InputStreamReader(FileInputStream(file))
            val reader = BufferedReader(input)

            var text: String?
            while (reader.readLine().also { text = it } != null) {
                contents.append(text).append('\n')
            }

            input.close()
            reader.close()
        } catch (e: Exception) {
            // Failures are only logged, so a missing file yields an empty string rather than an
            // exception.
            Logger.writer.error("Exception while reading targeting file: ${Utility.printStacktrace(e)}")
        }
        // Sits outside the try so the listener is called on success and on failure alike.
        ijsReader.onScriptLoaded(contents.toString())
    }

    fun saveTargetingFile(context: Context, content: String?) {
        val targetingDir = File(context.filesDir.absolutePath,"jio_js")
        if (!targetingDir.exists()) {
            targetingDir.mkdir()
        }
        val destFile = File(targetingDir.absolutePath + File.separator + "TargetingValidator.js")
        if (destFile.exists()) {
            // The old copy is removed first so the file holds only the new download.
            destFile.delete()
        }
        try {
            destFile.createNewFile()
            val fw = FileWriter(destFile)
            val bw = BufferedWriter(fw)
            // Java's append writes a null CharSequence as the text "null".
            bw.append(content)
            // A trailing newline is added, so reading the file back returns the content plus line
            // endings.
            bw.newLine()
            bw.close()
            fw.close()
            Logger.writer.debug("Targeting js file is saved properly")
        } catch (e: IOException) {
            Logger.writer.error("IOException while creating targeting file: ${Utility.printStacktrace(e)}")
        }catch (e: Exception) {
            Logger.writer.error("Exception while creating targeting file: ${Utility.printStacktrace(e)}")
        }
    }

    fun fetchTargetingJs(context: Context, value: Boolean) {
        enabled = value
        // jsStoreTime holds the earliest time at which the script may be downloaded again
        val jsStoreTime = CachePrefs.instance.get(
            context,
            3,
            "master_config_pref",
            "jsStoreTime",
            -1L
        ) as Long
        if (Utility.isInternetAvailable(context)) {
            // With the -1 default, a first run always fetches, since the current time is never
            // below -1.
            if (System.currentTimeMillis() >= jsStoreTime) {
                val httpRequestSender = HttpRequestSender(context)
                val urlString:String = "https://ads-cdn.example/mdt/TargetingValidator.js"
                httpRequestSender.send(0, urlString, null,null, 0, object: ResultCallback{
                    // Every error code is handled alike, and the stored timestamp stays unchanged,
                    // so the next call retries.
                    override fun onResult(errorCode: Int, resultHolder: Any?) {
                        Logger.writer.error("error while downloading targeting js file")
                    }

                    override fun onResponse(response: String?, headerMap: Map<String, String>?) {
                        // A null or empty body is ignored and leaves jsStoreTime as it was, so the
                        // download is retried on the next call.
                        if (!response.isNullOrEmpty()) {
                            saveTargetingFile(context, response)
                            val calendar = Calendar.getInstance(Locale.ENGLISH)
                            // Calendar.timeInMillis is the current epoch time whatever the locale;
                            // adding 86,400,000 ms sets the next fetch one day later.
                            val nextJsFetchTime: Long =
                                calendar.timeInMillis + TimeUnit.HOURS.toMillis(24)
                            Logger.writer.debug("Targeting js Response received.nextJsFetchTime: $nextJsFetchTime")
                            // Saved even if saveTargetingFile failed, since that method catches
                            // its own errors.
                            CachePrefs.instance.put(
                                context, 3, "master_config_pref",
                                "jsStoreTime", nextJsFetchTime
                            )
                        }
                    }
                }, value, false)

            } else {
                // A remaining 5,400,000 ms is logged as "01:30:00".
                val remainingTime = jsStoreTime - System.currentTimeMillis()
                Logger.writer.debug("Next js will be fetched after: ${formatDuration(remainingTime)}")
            }
        } else {
            Logger.writer.error("Internet is not available")
        }
    }
}
