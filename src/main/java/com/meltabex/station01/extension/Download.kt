package com.meltabex.station01.extension

import android.content.Context
import android.media.MediaScannerConnection
import android.os.Environment
import android.os.Handler
import android.os.Looper
import com.base.util.file.FileNameUtils
import com.meltabex.station01.net.OkClientHelper
import okhttp3.Request
import java.io.File

private val mainHandler = Handler(Looper.getMainLooper())

/**
 * Downloads url on a background thread into dir, named by FileNameUtils.getFileName, and
 * returns the file, or null when the URL is empty or the download fails.
 */
private fun fetchTo(url: String?, dir: File): File? {
    if (url.isNullOrEmpty()) return null
    return try {
        OkClientHelper.okHttpClient.newCall(Request.Builder().url(url).build()).execute().use { response ->
            val body = response.body()
            if (!response.isSuccessful || body == null) return null
            dir.mkdirs()
            val file = File(dir, FileNameUtils.getFileName(url))
            body.byteStream().use { input -> file.outputStream().use { input.copyTo(it) } }
            file
        }
    } catch (e: Exception) {
        null
    }
}

/**
 * Saves the picture at url into the shared Pictures folder and adds it to the gallery. The
 * result text ("图片已保存至相册" or "图片保存失败") reaches callback on the main thread.
 */
fun downloadPic(context: Context, url: String?, callback: (String) -> Unit) {
    val appContext = context.applicationContext
    Thread {
        val dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
        val file = fetchTo(url, dir)
        if (file != null) {
            MediaScannerConnection.scanFile(appContext, arrayOf(file.absolutePath), null, null)
        }
        mainHandler.post { callback(if (file != null) "图片已保存至相册" else "图片保存失败") }
    }.start()
}

/**
 * Same as downloadPic(this, url, callback).
 */
@JvmName("downloadPicFrom")
fun Context.downloadPic(url: String?, callback: (String) -> Unit) = downloadPic(this, url, callback)

/**
 * Saves the file at url into the shared Downloads folder. The result text ("文件已保存至下载目录"
 * or "下载失败") reaches callback on the main thread.
 */
fun downloadFile(context: Context, url: String?, callback: (String) -> Unit) {
    val appContext = context.applicationContext
    Thread {
        val dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
        val file = fetchTo(url, dir)
        if (file != null) {
            MediaScannerConnection.scanFile(appContext, arrayOf(file.absolutePath), null, null)
        }
        mainHandler.post { callback(if (file != null) "文件已保存至下载目录" else "下载失败") }
    }.start()
}
