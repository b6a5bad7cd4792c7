package common.util

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.widget.TextView
import androidx.core.app.ActivityCompat
import androidx.core.content.FileProvider
import app.util.FileUtil
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Screen measures, dp conversion, text-field checks and the picture/camera helpers used across
 * screens. Everything lives on the companion, which Java reaches as DisplayUtils.Companion or
 * DisplayUtils.INSTANCE.
 */
class DisplayUtils {

    /**
     * dp to px conversion; both names do the same.
     */
    interface DpConverter {
        fun dp2px(context: Context?, dp: Float): Float
        fun dpToPx(context: Context?, dp: Float): Float
    }

    companion object : DpConverter {
        @JvmField
        val INSTANCE: Companion = this

        /**
         * The companion itself, for `DisplayUtils.converter.run { ... }`.
         */
        val converter: Companion
            get() = this

        private fun metricsOf(context: Context?) =
            (context?.resources ?: Resources.getSystem()).displayMetrics

        fun getDensity(context: Context?): Float = metricsOf(context).density

        override fun dp2px(context: Context?, dp: Float): Float = dp * getDensity(context)

        override fun dpToPx(context: Context?, dp: Float): Float = dp2px(context, dp)

        @JvmStatic
        fun sp2px(context: Context?, sp: Float): Float = sp * metricsOf(context).scaledDensity

        fun getScreenWidth(context: Context?): Int = metricsOf(context).widthPixels

        fun getScreenHeight(context: Context?): Int = metricsOf(context).heightPixels

        fun statusBarHeight(context: Context?): Int = systemDimen(context, "status_bar_height")

        fun navBarHeight(context: Context?): Int = systemDimen(context, "navigation_bar_height")

        private fun systemDimen(context: Context?, name: String): Int {
            val resources = context?.resources ?: Resources.getSystem()
            val id = resources.getIdentifier(name, "dimen", "android")
            return if (id > 0) resources.getDimensionPixelSize(id) else 0
        }

        /**
         * True when the field is null or holds only blanks. The int argument is not used.
         */
        fun isEmpty(view: TextView?, flags: Int): Boolean =
            view == null || view.text.toString().trim().isEmpty()

        /**
         * Viewer counts: 10000 and up in units of 10000 with one decimal and "w", e.g. "12345"
         * gives "1.2w". Text that is not a number is returned as it is, null as "0".
         */
        fun formatCount(count: String?): String {
            val value = count?.trim()?.toLongOrNull() ?: return count ?: "0"
            return if (value >= 10000) String.format(Locale.getDefault(), "%.1f", value / 10000f) + "w" else value.toString()
        }

        /**
         * The local file name of a downloaded URL, see FileNameUtils.getFileName.
         */
        fun fileNameFor(url: String?): String = com.base.util.file.FileNameUtils.getFileName(url)

        fun isNetworkAvailable(context: Context?): Boolean = com.base.util.file.FileNameUtils.isNetworkAvailable(context)

        fun isActivityDestroyed(activity: Activity?): Boolean =
            activity == null || activity.isFinishing || activity.isDestroyed

        fun isActivityAlive(activity: Activity?): Boolean = !isActivityDestroyed(activity)

        fun isSdCardMounted(): Boolean = Environment.MEDIA_MOUNTED == Environment.getExternalStorageState()

        /**
         * A new, not yet written file for a photo: IMG_yyyyMMdd_HHmmss.jpg in the app's external
         * Pictures directory (internal files directory when there is none).
         */
        @JvmStatic
        fun createImageFile(context: Context): File {
            val dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES) ?: context.filesDir
            dir.mkdirs()
            val stamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(Date())
            return File(dir, "IMG_$stamp.jpg")
        }

        /**
         * Reads the image size at path, reports it to onSize and returns the image remark sent
         * with the message: {"imgParams":{"width":W,"height":H}}.
         */
        fun compress(path: String?, onSize: (Int, Int) -> Unit): String {
            val options = BitmapFactory.Options()
            options.inJustDecodeBounds = true
            BitmapFactory.decodeFile(path, options)
            val width = if (options.outWidth > 0) options.outWidth else 0
            val height = if (options.outHeight > 0) options.outHeight else 0
            onSize(width, height)
            return "{\"imgParams\":{\"width\":$width,\"height\":$height}}"
        }

        /**
         * Asks for read access to shared storage with the given request code.
         */
        fun requestStoragePermission(activity: Activity, requestCode: Int) {
            ActivityCompat.requestPermissions(
                activity,
                arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE),
                requestCode
            )
        }

        /**
         * Opens the gallery; the picked image's Uri comes back in onActivityResult(requestCode).
         */
        fun pickImage(activity: Activity, requestCode: Int) = com.base.util.file.FileNameUtils.pickImage(activity, requestCode)

        fun getPathFromUri(uri: Uri, context: Context): String? = FileUtil.getPath(context, uri)

        /**
         * Opens the camera to take a photo into file; the result comes back in
         * onActivityResult(requestCode). From Android 7 the file is shared through the app's
         * FileProvider (authority: package name + ".fileprovider").
         */
        fun startCamera(activity: Activity, requestCode: Int, file: File) {
            val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            val uri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION or Intent.FLAG_GRANT_READ_URI_PERMISSION)
                FileProvider.getUriForFile(activity, activity.packageName + ".fileprovider", file)
            } else {
                Uri.fromFile(file)
            }
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri)
            activity.startActivityForResult(intent, requestCode)
        }
    }
}
