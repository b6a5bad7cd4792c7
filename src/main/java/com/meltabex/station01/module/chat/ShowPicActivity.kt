/*
 * Shows the image whose path arrives in the "path" intent extra, full screen, through a ViewPager
 * whose adapter pages over a shared URL list. Each page strips any query string from the URL. GIFs
 * load straight into a PhotoView; other images are downloaded first, their bounds are measured,
 * and they are shown either in the PhotoView or tiled in a SubsamplingScaleImageView. Dragging the
 * swipe-back layout fades the black backdrop and shrinks the frame, and a completed swipe finishes
 * the activity. Tapping an image closes the viewer, and a long press opens a dialog that saves the
 * image once storage permission checks pass.
 */
package com.meltabex.station01.module.chat

import android.Manifest
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.BitmapFactory
import android.graphics.PointF
import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.davemorrissey.labs.subscaleview.ImageSource
import com.davemorrissey.labs.subscaleview.ImageViewState
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView
import com.github.chrisbanes.photoview.PhotoView
import com.gw.swipeback.SwipeBackLayout
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import common.util.DisplayUtils
import com.meltabex.station01.R
import com.meltabex.station01.core.BaseNormalActivity
import app.dialog.TitleMessageDialog
import com.meltabex.station01.extension.checkAllFilesAccess
import com.meltabex.station01.extension.downloadPic
import com.meltabex.station01.support.replaceHost
import java.io.File

/**
 * Looks up view_pager, swipe_back_layout and frame_layout from activity_show_pic by id each time
 * it uses them.
 */
class ShowPicActivity : BaseNormalActivity() {

    /**
     * URLs shown by the pager. Only initView fills it, so it holds zero or one entry, and getCount
     * reports its size.
     */
    private val list: ArrayList<String> by lazy { arrayListOf() }

    override fun getLayoutResId() = R.layout.activity_show_pic

    override fun initView() {
        with(window) {
            addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
            // The translucent-navigation flag lets the layout draw under the navigation bar, which
            // is then tinted with R.color.navigation_bar.
            navigationBarColor = ContextCompat.getColor(this@ShowPicActivity, R.color.navigation_bar)
        }
        // A missing extra adds nothing and the pager has no pages. The list is filled before the
        // adapter is attached, so the first getCount already sees the entry.
        intent.getStringExtra("path")?.run(list::add)
        findViewById<ViewPager>(R.id.view_pager).adapter = ImagePagerAdapter()
    }

    override fun initData() {
        findViewById<SwipeBackLayout>(R.id.swipe_back_layout).setSwipeBackListener(object : SwipeBackLayout.OnSwipeBackListener {
            override fun onViewPositionChanged(fractionAnchor: View?, dragFraction: Float, moveEdge: Float) {
                // fraction is the complement of the drag, so a drag of 0.25 gives 0.75.
                val fraction = 1f - dragFraction
                // This is the alpha of the black backdrop: 0xFF * 0.75 = 191.25, truncated to 191,
                // so the backdrop fades as the drag grows.
                val color = (0xFF * fraction).toInt()
                // Scale never drops below 0.3, so a drag of 0.9 (fraction 0.1) still shows the
                // frame at 30 percent size.
                val scaleSize = fraction.let { if (it < 0.3f) 0.3f else it }
                // A failure while finding or scaling the frame is swallowed, so the background
                // colour below is still updated.
                try {
                    findViewById<FrameLayout>(R.id.frame_layout).run {
                        scaleX = scaleSize
                        scaleY = scaleSize
                    }
                } catch (ignored: Exception) {
                }
                findViewById<SwipeBackLayout>(R.id.swipe_back_layout).setBackgroundColor(Color.argb(color, 0, 0, 0))
            }

            override fun onViewSwipeFinished(fractionAnchor: View?, flag: Boolean) {
                // Only a true flag closes the viewer, and the close goes through the overridden
                // finish with its exit animation.
                if (flag) finish()
            }

        })
    }

    override fun initParams() {
        findViewById<SwipeBackLayout>(R.id.swipe_back_layout).setDirectionMode(4)
    }

    private inner class ImagePagerAdapter : PagerAdapter() {

        /**
         * This is 0 or 1, since the list gets at most one path.
         */
        override fun getCount() = list.size

        /**
         * instantiateItem returns the page view itself as its key, so an equality check against
         * the view identifies the page.
         */
        override fun isViewFromObject(view: View, `object`: Any) = view == `object`

        /**
         * Builds one page: inflates item_show_pic, picks a loading path by extension, wires
         * tap-to-close and long-press-to-save on both image views, and adds the page to the
         * container before returning it as its key.
         */
        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val contentView = View.inflate(this@ShowPicActivity, R.layout.item_show_pic, null)
            val progressBar = contentView.findViewById<ProgressBar>(R.id.progress_bar)
            val imageView = contentView.findViewById<SubsamplingScaleImageView>(R.id.scale_image_view)
                    .apply {
                        // The tiled view rotates images according to their EXIF orientation tag.
                        orientation = SubsamplingScaleImageView.ORIENTATION_USE_EXIF
                        setMinimumScaleType(3)
                    }
            // Only one of the two image views is visible at a time; the download branch toggles
            // their visibility by image size.
            val aggregateImageView = contentView.findViewById<PhotoView>(R.id.photo_view)
                    .apply { scaleType = ImageView.ScaleType.FIT_CENTER }

            // The query string is dropped so the extension test works, e.g. a/b.gif?x=1 becomes
            // a/b.gif. The stripped value is also what gets loaded and saved.
            val temp = list[position].let {
                if (it.contains("?"))
                    it.substringBefore("?")
                else
                    it
            }

            // Only a lowercase .gif suffix takes this branch; every other URL goes through the
            // download branch.
            if (temp.endsWith(".gif")) {
                Glide.with(this@ShowPicActivity)
                        .applyDefaultRequestOptions(RequestOptions().error(0))
                        .load(temp.replaceHost)
                        .listener(object : RequestListener<Drawable> {
                            // Both callbacks hide the spinner and return false, so Glide still
                            // hands the drawable or error to the PhotoView.
                            override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                                progressBar.visibility = View.GONE
                                return false
                            }

                            override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
                                progressBar.visibility = View.GONE
                                return false
                            }
                        })
                        .into(aggregateImageView)
            } else {
                // downloadOnly fetches the raw file, and preload runs the request with no view
                // target, so the listener is the only place the file is used.
                Glide.with(this@ShowPicActivity)
                        .applyDefaultRequestOptions(RequestOptions())
                        .downloadOnly()
                        .load(temp.replaceHost)
                        .listener(object : RequestListener<File> {
                            override fun onResourceReady(resource: File?, model: Any?, target: Target<File>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                                progressBar.visibility = View.GONE
                                // inJustDecodeBounds fills only outWidth and outHeight, without
                                // decoding any pixels.
                                val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
                                BitmapFactory.decodeFile(resource?.absolutePath, options)
                                // Images that fit the screen go to the PhotoView, larger ones are shown tiled
                                if (options.outWidth < DisplayUtils.converter.run { getScreenWidth(this@ShowPicActivity) * getDensity(this@ShowPicActivity) } &&
                                        options.outHeight < DisplayUtils.converter.getScreenHeight(this@ShowPicActivity) * 2) {
                                    // This branch needs both bounds strictly under their limits.
                                    // With screen width 1080, density 3 and height 2340, a
                                    // 3000x4000 image qualifies (3000 < 3240, 4000 < 4680), while
                                    // one 3240 wide is tiled.
                                    aggregateImageView.visibility = View.VISIBLE
                                    imageView.visibility = View.GONE
                                    // Decodes the downloaded file at its original size as a
                                    // bitmap, with image_default as the placeholder and the error
                                    // image.
                                    Glide.with(this@ShowPicActivity)
                                            .applyDefaultRequestOptions(RequestOptions().override(Target.SIZE_ORIGINAL))
                                            .asBitmap()
                                            .apply(RequestOptions()
                                                    .placeholder(R.drawable.image_default)
                                                    .error(R.drawable.image_default)
                                            )
                                            .load(resource)
                                            .into(aggregateImageView)
                                } else {
                                    imageView.visibility = View.VISIBLE
                                    aggregateImageView.visibility = View.GONE
                                    // Requires a non-null file here; the !! throws a
                                    // NullPointerException otherwise.
                                    val filePath = resource!!.absolutePath
                                    // Tiling makes the view decode the file in regions. The
                                    // initial state is scale 0 at PointF(), with the orientation
                                    // from getImageRotation.
                                    ImageSource.uri(filePath).tiling(true).let { source ->
                                        imageView.setImage(source, ImageViewState(0f, PointF(), filePath.getImageRotation()))
                                    }
                                }
                                // Returning false leaves Glide's normal completion in place; the
                                // file has already been handed to a view above.
                                return false
                            }

                            override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<File>?, isFirstResource: Boolean): Boolean {
                                // On failure only the spinner goes away, and both image views keep
                                // their inflated state.
                                progressBar.visibility = View.GONE
                                return false
                            }
                        })
                        .preload()
            }

            // The view must be in the container before it is returned, because the pager expects
            // instantiateItem to have added it.
            container.addView(contentView)

            // A tap on either view closes the viewer through the overridden finish.
            aggregateImageView.setOnClickListener { finish() }
            imageView.setOnClickListener { finish() }

            // The dialog's click checks write permission and requests it with code 0 when denied;
            // otherwise it saves temp through _pressDown. Returning true consumes the long press,
            // so no tap follows.
            aggregateImageView.setOnLongClickListener { view ->
                TitleMessageDialog(this@ShowPicActivity).setOnClickListener {
                    if (isPermissionDenied(Manifest.permission.WRITE_EXTERNAL_STORAGE))
                        ActivityCompat.requestPermissions(this@ShowPicActivity, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), 0)
                    else
                        _pressDown(temp)
                }.show()
                true
            }

            // Same handler as on the PhotoView, so saving works whichever view is visible.
            imageView.setOnLongClickListener { view ->
                TitleMessageDialog(this@ShowPicActivity).setOnClickListener {
                    if (isPermissionDenied(Manifest.permission.WRITE_EXTERNAL_STORAGE))
                        ActivityCompat.requestPermissions(this@ShowPicActivity, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), 0)
                    else
                        _pressDown(temp)
                }.show()
                true
            }

            return contentView
        }

        /**
         * Removes the page view that instantiateItem added and returned as the key.
         */
        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            super.destroyItem(container, position, `object`)
            container.removeView(`object` as View)
        }
    }

    /**
     * Checks permission again before saving. Without WRITE_EXTERNAL_STORAGE it requests it with
     * code 4081; if checkAllFilesAccess returns false it returns without saving; otherwise
     * downloadPic fetches the host-replaced URL and shows the name it reports in a toast.
     */
    private fun _pressDown(file: String) {
        when {
            ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ->
                ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), 4081)
            !checkAllFilesAccess() -> return
            else ->
                downloadPic(file.replaceHost) { name -> showToast(name) }
        }
    }

    /**
     * Overriding the transition right after super.finish swaps in show_pic_exit for the closing
     * screen, and 0 gives the screen underneath no enter animation.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(0, R.anim.show_pic_exit)
    }

}
