/*
 * Wraps one shared OkHttpClient for the app's JSON API calls, file and apk downloads, and a
 * host-config probe. An API request goes through builder, which resolves the path, adds the token
 * header and tags the request with the path. It then goes through call, which enqueues the
 * request, parses the reply with fastjson on OkHttp's thread and hands the result through deliver
 * to the main thread. The many get and post variants all end in those same two methods. Downloads
 * run on a new thread and stream through save into a .part file that is renamed once complete.
 */
package com.meltabex.station01.net

import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import app.callback.DownloadCallback
import app.callback.DownloadListener
import app.net.ApiConfig
import app.net.ResultCallback
import app.net.SignInterceptor
import app.util.SpUtils
import app.util.TimeUtil
import com.alibaba.fastjson.JSON
import com.meltabex.station01.core.App
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import okhttp3.Call
import okhttp3.Callback
import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import java.io.File
import java.io.IOException
import java.net.SocketTimeoutException
import java.util.concurrent.TimeUnit

/**
 * HTTP client of the app. Paths are relative to ApiConfig.apiBaseUrl; each request carries the
 * stored token and is signed by SignInterceptor. The reply is parsed into the given BaseResData
 * class and handed to ResultCallback.onError on the main thread; a failure reaches onSuccess as
 * its message. Replies to a LifecycleOwner are dropped once it is destroyed.
 */
class OkClientHelper {
    companion object {

        /**
         * Built on first use and shared by every request, so cancel can reach all calls through
         * its dispatcher. The 30-second connect and read timeouts also apply to downloads.
         */
        val okHttpClient: OkHttpClient by lazy {
            OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .addInterceptor(SignInterceptor())
                .build()
        }

        private val mainHandler = Handler(Looper.getMainLooper())

        /**
         * Absolute http or https URLs pass through unchanged; anything else is appended as is, so
         * "user/info" becomes apiBaseUrl + "user/info" with no slash added.
         */
        private fun url(path: String): String =
            if (path.startsWith("http://") || path.startsWith("https://")) path else ApiConfig.apiBaseUrl + path

        private fun builder(context: Context?, path: String): Request.Builder {
            // With a null context, or no stored token, the header is sent with an empty value. The
            // tag is the path as given, not the resolved URL, and cancel matches on it.
            val token = context?.let { SpUtils.getString(it, "token", "") } ?: ""
            return Request.Builder().url(url(path)).tag(path).header("token", token)
        }

        private fun deliver(context: Context?, action: () -> Unit) {
            // lifecycleScope is cancelled when the owner is destroyed, so a pending reply is
            // dropped. A plain Context gets a main-looper post with no such check.
            if (context is LifecycleOwner) {
                context.lifecycleScope.launch(Dispatchers.Main) { action() }
            } else {
                mainHandler.post(action)
            }
        }

        private fun call(context: Context?, request: Request, clazz: Class<*>, callback: ResultCallback) {
            okHttpClient.newCall(request).enqueue(object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    // A call stopped by cancel reports nothing. Other network errors pass
                    // e.message, or a fixed text when that is null.
                    if (!call.isCanceled) deliver(context) { callback.onSuccess(e.message ?: "网络异常") }
                }

                override fun onResponse(call: Call, response: Response) {
                    val parsed: Any? = try {
                        // use closes the response even when parsing throws. A missing body,
                        // non-JSON text or a shape fastjson cannot map to clazz all become null.
                        // The HTTP status is not checked, so an error body that parses is
                        // delivered like any other.
                        response.use { JSON.parseObject(it.body()!!.string(), clazz) }
                    } catch (e: Exception) {
                        null
                    }
                    deliver(context) {
                        if (parsed != null) callback.onError(parsed) else callback.onSuccess("数据解析失败")
                    }
                }
            })
        }

        @JvmStatic
        fun get(context: Context?, url: String, clazz: Class<*>, callback: ResultCallback) {
            call(context, builder(context, url).get().build(), clazz, callback)
        }

        @JvmStatic
        fun get(context: Context?, url: String, params: Map<String, String>, clazz: Class<*>, callback: ResultCallback) {
            // The query is built on the resolved URL. builder still receives the bare path for the
            // token and tag, and its URL is then replaced. HttpUrl.get throws on a malformed URL
            // on the caller's thread.
            val httpUrl = HttpUrl.get(url(url)).newBuilder()
            params.forEach { (k, v) -> httpUrl.addQueryParameter(k, v) }
            call(context, builder(context, url).url(httpUrl.build()).get().build(), clazz, callback)
        }

        /**
         * These aliases differ only in name, and each sends the same GET as get.
         */
        @JvmStatic
        fun request(context: Context?, url: String, clazz: Class<*>, callback: ResultCallback) = get(context, url, clazz, callback)

        @JvmStatic
        fun fetch(context: Context?, url: String, clazz: Class<*>, callback: ResultCallback) = get(context, url, clazz, callback)

        @JvmStatic
        fun getJson(context: Context?, url: String, clazz: Class<*>, callback: ResultCallback) = get(context, url, clazz, callback)

        @JvmStatic
        fun getJsonActivity(context: Context?, url: String, clazz: Class<*>, callback: ResultCallback) = get(context, url, clazz, callback)

        @JvmStatic
        fun getWithJson(context: Context?, url: String, clazz: Class<*>, callback: ResultCallback) = get(context, url, clazz, callback)

        @JvmStatic
        fun post(context: Context?, url: String, body: RequestBody, clazz: Class<*>, callback: ResultCallback) {
            call(context, builder(context, url).post(body).build(), clazz, callback)
        }

        /**
         * These aliases differ only in name, and each sends the same POST as post.
         */
        @JvmStatic
        fun postForm(context: Context?, url: String, body: RequestBody, clazz: Class<*>, callback: ResultCallback) = post(context, url, body, clazz, callback)

        @JvmStatic
        fun postFormActivity(context: Context?, url: String, body: RequestBody, clazz: Class<*>, callback: ResultCallback) = post(context, url, body, clazz, callback)

        @JvmStatic
        fun postWithJson(context: Context?, url: String, body: RequestBody, clazz: Class<*>, callback: ResultCallback) = post(context, url, body, clazz, callback)

        @JvmStatic
        fun postRequest(context: Context?, url: String, body: RequestBody, clazz: Class<*>, callback: ResultCallback) = post(context, url, body, clazz, callback)

        @JvmStatic
        fun setParams(context: Context?, url: String, body: RequestBody, clazz: Class<*>, callback: ResultCallback) = post(context, url, body, clazz, callback)

        /** Cancels the requests made for the given path. */
        @JvmStatic
        fun cancel(tag: String) {
            // Both queued and running calls are searched. A GET made with query params is tagged
            // with its bare path, so it matches that path.
            val dispatcher = okHttpClient.dispatcher()
            (dispatcher.queuedCalls() + dispatcher.runningCalls()).filter { it.request().tag() == tag }.forEach { it.cancel() }
        }

        /** Fetches a host config source; true when it answered with a config, which is then cached. */
        @JvmStatic
        fun execute(url: String): Boolean = try {
            // Runs synchronously, so it must be called off the main thread. An exception, a
            // non-2xx reply or an empty body all yield false and leave the cache untouched.
            okHttpClient.newCall(Request.Builder().url(url).build()).execute().use { response ->
                val body = response.body()?.string()
                if (response.isSuccessful && !body.isNullOrEmpty()) {
                    // The body is cached only when appContext is set, yet true is returned either
                    // way.
                    App.appContext?.let { SpUtils.putString(it, "host_cached", body) }
                    true
                } else false
            }
        } catch (e: Exception) {
            false
        }

        private fun save(url: String, file: File, onProgress: (Float) -> Unit): Boolean {
            okHttpClient.newCall(Request.Builder().url(url).build()).execute().use { response ->
                val body = response.body()
                if (!response.isSuccessful || body == null) return false
                // contentLength is -1 when unknown, and progress is then never reported. Otherwise
                // it is a fraction, e.g. 4096 of 16384 bytes gives 0.25.
                val total = body.contentLength()
                file.parentFile?.mkdirs()
                // Writing to a .part sibling keeps an unfinished download from appearing under the
                // final name.
                val part = File(file.path + ".part")
                body.byteStream().use { input ->
                    part.outputStream().use { output ->
                        val buffer = ByteArray(8192)
                        var done = 0L
                        while (true) {
                            val read = input.read(buffer)
                            if (read < 0) break
                            output.write(buffer, 0, read)
                            done += read
                            if (total > 0) onProgress(done.toFloat() / total)
                        }
                    }
                }
                // The result is renameTo's own; a failed rename returns false and leaves the .part
                // file behind.
                return part.renameTo(file)
            }
        }

        /** Downloads a file for DownloadPool into the app's downFile folder, named after its URL. */
        @JvmStatic
        fun downloadFile(url: String, listener: DownloadListener) {
            // The listener is called from this new thread, not the main thread.
            Thread {
                try {
                    val dir = App.appContext!!.getExternalFilesDir("downFile")
                    // The name is the URL's last segment without its query, e.g. ".../a/b.png?x=1"
                    // gives "b.png".
                    val file = File(dir, url.substringAfterLast('/').substringBefore('?'))
                    if (save(url, file) { listener.onProgress(it, file.absolutePath) }) {
                        // 1f is sent again after success, so completion is reported even when the
                        // length was unknown.
                        listener.onProgress(1f, file.absolutePath)
                    }
                } catch (e: SocketTimeoutException) {
                    listener.onTimeout()
                } catch (e: Exception) {
                } finally {
                    // Timeouts reach onTimeout, other errors are dropped, and onFinish runs in
                    // every case.
                    listener.onFinish()
                }
            }.start()
        }

        /** Downloads the update apk to the path that ApkDownloader builds when it succeeds. */
        @JvmStatic
        fun downloadFile(context: Context, url: String, version: String, callback: DownloadCallback) {
            // Unlike the other overload, every callback here is posted to the main thread. Dots in
            // the version become underscores and the formatted current time is appended, e.g.
            // "1.2.3" gives "app_1_2_3_" + time + ".apk".
            Thread {
                try {
                    val file = File(
                        context.getExternalFilesDir("apk"),
                        "app_" + version.replace(".", "_") + "_" + TimeUtil.formatTime(System.currentTimeMillis()) + ".apk"
                    )
                    // Each progress step posts its own message, so the main thread may receive
                    // many in a row before onSuccess.
                    if (save(url, file) { p -> mainHandler.post { callback.onProgress(p, file.absolutePath) } }) {
                        mainHandler.post { callback.onSuccess() }
                    } else {
                        mainHandler.post { callback.onFailure() }
                    }
                } catch (e: Exception) {
                    mainHandler.post { callback.onFailure() }
                }
            }.start()
        }
    }
}
