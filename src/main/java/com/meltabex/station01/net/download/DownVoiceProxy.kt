/*
 * Downloads audio files from URLs on background threads and writes each one into the app's "audio"
 * subdirectory, naming the file after its URL. A single lazily created instance holds two
 * synchronized lists. The first holds URLs in flight, so the same URL is not fetched twice at
 * once. The second holds URLs that got a 404 and were retried with the restoreHost form.
 * downloadVoice registers a URL and starts a thread running VoiceDownloadTask, and every exit of
 * that task removes the URL from the in-flight list.
 */
package com.meltabex.station01.net.download

import com.base.util.file.FileNameUtils
import com.common.app.logging.log
import com.common.app.url.restoreHost
import com.meltabex.station01.core.App
import com.meltabex.station01.net.OkClientHelper
import java.io.File
import java.io.FileOutputStream
import okhttp3.Request
import okhttp3.Response

class DownVoiceProxy private constructor() {

    companion object {
        /**
         * Kotlin's lazy defaults to synchronized initialization, so concurrent first callers still
         * share one instance.
         */
        private val downProxy: DownVoiceProxy by lazy {
            DownVoiceProxy()
        }

        fun getInstance(): DownVoiceProxy {
            return downProxy
        }
    }

    /**
     * URLs whose download is in progress. A URL already listed is not started again until its task
     * removes it. Its lock also makes downloadVoice's check and add one step.
     */
    private val array: MutableList<String> by lazy {
        java.util.Collections.synchronizedList(ArrayList<String>())
    }

    /**
     * Holds URLs that got one 404 and queued a rewritten retry. If the same URL gets a 404 again
     * while it is listed, the entry is removed and no further retry is queued.
     */
    private val areaReverseArray: MutableList<String> by lazy {
        java.util.Collections.synchronizedList(ArrayList<String>())
    }

    fun downloadVoice(voiceBean: String?) {
        if (voiceBean == null) return
        synchronized(array) {
            if (!array.contains(voiceBean)) {
                array.add(voiceBean)
                // Each new URL gets its own plain Thread, with no pool, so many distinct URLs mean
                // many threads.
                Thread(VoiceDownloadTask(voiceBean)).start()
            }
        }
    }

    inner class VoiceDownloadTask(private val bean: String) : Runnable {
        override fun run() {
            val request = Request.Builder()
                .url(bean)
                .addHeader("referer", "https://media.example")
                .build()
            // execute() blocks, which is fine here because run() is always on the worker thread.
            val call = OkClientHelper.okHttpClient.newCall(request)
            var openResponse: Response? = null
            try {
                val response = call.execute()
                openResponse = response
                if (response.code() == 200) {
                    // App.appContext must be set; a null throws here, lands in the catch, and
                    // clears the URL.
                    val dir = FileNameUtils.getSubDir(App.appContext!!, "audio")
                    if (!dir.exists()) {
                        dir.mkdirs()
                    }
                    // false truncates any existing file. bytes() reads the whole body into memory
                    // before writing.
                    FileOutputStream(File(dir, FileNameUtils.toFileName(bean)), false).use { outputStream ->
                        outputStream.write(response.body()!!.bytes())
                    }
                    if (areaReverseArray.contains(bean)) {
                        areaReverseArray.remove(bean)
                    }
                } else if (404 == response.code()) {
                    // On the first 404, retry once with the rewritten URL
                    if (!areaReverseArray.contains(bean)) {
                        areaReverseArray.add(bean)
                        // The retry goes back through downloadVoice, so it is deduplicated and
                        // runs on its own thread.
                        downloadVoice(bean.restoreHost())
                    } else if (areaReverseArray.contains(bean)) {
                        areaReverseArray.remove(bean)
                    }

                } else if (areaReverseArray.contains(bean)) {
                    areaReverseArray.remove(bean)
                }
                response.close()
                // Removing the URL lets a later call download it again.
                array.remove(bean)
            } catch (e: Exception) {
                // Any failure, including a null body or context, clears the URL from both lists so
                // a later call can start fresh.
                e.printStackTrace()
                "DownVoiceProxy : $e : ${e.message}".log(System.currentTimeMillis())
                openResponse?.close()
                array.remove(bean)
                if (areaReverseArray.contains(bean)) {
                    areaReverseArray.remove(bean)
                }
            }
        }
    }
}
