/*
 * Loads a photo from a file path or a content Uri, rotates it upright by its recorded rotation and
 * shows it in the zoomable image view. Confirming draws the crop view into a bitmap of the view's
 * own size, writes it as a JPEG at quality 70 to a new cache file and returns that file's absolute
 * path under "result" with RESULT_OK. If writing the file or loading from a Uri fails, the screen
 * closes with RESULT_CANCELED. Decoding and file work run on the IO dispatcher, and only view
 * updates go back to Main.
 */
package com.meltabex.station01.module.user

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Matrix
import android.net.Uri
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.colorful.library.widget.TransLayout
import com.base.util.file.FileNameUtils
import com.meltabex.station01.R
import com.meltabex.station01.core.BaseAct
import com.meltabex.station01.module.chat.getImageRotation
import com.meltabex.station01.widget.RectRelativeView
import com.meltabex.station01.widget.TouchImageView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.io.File
import java.io.FileOutputStream

class CropActivity : BaseAct() {

    override fun getLayoutResId(): Int {
        return R.layout.c_act_crop
    }

    override fun initParams() {
    }

    var tempFile : File? = null
    override fun initData() {
        val path = intent.getStringExtra("path")
        val uri = intent.getParcelableExtra<Uri>("uri")
        // The path extra wins over the uri extra; with neither, nothing is loaded and the image
        // view stays empty.
        if (path != null) {
            lifecycleScope.launch(Dispatchers.IO) {
//            看以下下，然后旋转一下
                var bitmap = BitmapFactory.decodeFile(path)
                //防止图片被旋转
                val rotation = path.getImageRotation()
                // The rotation is applied as degrees; a 90 turns a 4000x3000 bitmap into
                // 3000x4000, while 0 keeps the decoded bitmap as is.
                if (rotation != 0) {
                    val matrix = Matrix()
                    matrix.postRotate(rotation.toFloat())
                    bitmap = Bitmap.createBitmap(
                        bitmap,
                        0,
                        0,
                        bitmap.width,
                        bitmap.height,
                        matrix,
                        true
                    )
                }
                // Views may only be touched on the main thread, so the bitmap is handed back
                // there.
                launch(Dispatchers.Main) {
                    findViewById<TouchImageView>(R.id.tiv_photo).setImageBitmap(bitmap)
                }
            }

        } else if (uri != null) {
            uri2File(uri)
        }
    }

    override fun initView() {
        findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
            finish()
        }

        findViewById<TextView>(R.id.tv_confirm).setOnClickListener {
            save()
        }
    }

    fun save() {
        save2Cache()
    }

    @SuppressLint("StaticFieldLeak")
    fun save2Cache() {
        findViewById<TransLayout>(R.id.ll_root).showLoading()
        // The view must already be laid out, because createBitmap rejects a zero width or height.
        val eCacheBitmap =
            Bitmap.createBitmap(
                findViewById<RectRelativeView>(R.id.rect_view).width,
                findViewById<RectRelativeView>(R.id.rect_view).height,
                Bitmap.Config.ARGB_8888
            )
        val canvas = Canvas(eCacheBitmap)
        // Drawing happens here on the main thread before the IO launch; only compressing and
        // writing are moved off it.
        findViewById<RectRelativeView>(R.id.rect_view).draw(canvas)
        lifecycleScope.launch(Dispatchers.IO) {
            val cacheFile = FileNameUtils.createCacheFile(applicationContext)
            try {
                FileOutputStream(cacheFile).use { fileOutputStream ->
                    eCacheBitmap.compress(Bitmap.CompressFormat.JPEG, 70, fileOutputStream)
                }
                // The bitmap is recycled on both the success and the failure path, so its memory
                // is freed once the write ends either way.
                eCacheBitmap.recycle()
            } catch (e: Exception) {
                eCacheBitmap.recycle()
                setResult(Activity.RESULT_CANCELED)
                finish()
                return@launch
            }
            setResult(Activity.RESULT_OK, Intent().putExtra("result", cacheFile.absolutePath))
            finish()
        }
    }

    fun uri2File(uri: Uri) {
        lifecycleScope.launch(Dispatchers.IO) {
            try {
                // submit().get() blocks until Glide has resolved the Uri to a local file, which is
                // why this runs on IO.
                val file = Glide.with(this@CropActivity).applyDefaultRequestOptions(RequestOptions()).asFile().load(uri).submit().get()
                var bitmap = BitmapFactory.decodeFile(file.absolutePath)
                //防止图片被旋转
                val rotation = file.absolutePath.getImageRotation()
                if (rotation != 0) {
                    val matrix = Matrix()
                    matrix.postRotate(rotation.toFloat())
                    bitmap = Bitmap.createBitmap(
                        bitmap,
                        0,
                        0,
                        bitmap.width,
                        bitmap.height,
                        matrix,
                        true
                    )
                }
                launch(Dispatchers.Main) {
                    findViewById<TouchImageView>(R.id.tiv_photo).setImageBitmap(bitmap)
                }
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
                // Both setResult and finish are posted to Main so the activity is closed from the
                // main thread.
                launch(Dispatchers.Main) {
                    setResult(Activity.RESULT_CANCELED)
                    finish()
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Deletes the temporary file if one was set, once the screen is destroyed.
        tempFile?.delete()
    }
}
