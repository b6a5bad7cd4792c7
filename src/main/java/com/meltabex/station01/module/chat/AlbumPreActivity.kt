/*
 * Shows a full-screen, swipeable preview of the photos and videos held in DataCache and lets the
 * user pick up to a limit of them. initView reads the intent extras, the cached list and any
 * earlier selection, then sets up the pager and the send button. initData wires the listeners,
 * which keep the check mark, the send label and selectedPaths in step as pages change and items
 * are toggled. Sending returns the chosen items in tap order with RESULT_OK. Back returns
 * RESULT_CANCELED together with the selected paths, so the caller can keep the selection.
 */
package com.meltabex.station01.module.chat

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.PointF
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.davemorrissey.labs.subscaleview.ImageSource
import com.davemorrissey.labs.subscaleview.ImageViewState
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView
import com.github.chrisbanes.photoview.PhotoView
import com.meltabex.station01.R
import com.meltabex.station01.core.BaseEmptyActivity
import com.meltabex.station01.entity.PhotoData
import app.util.DataCache
import com.meltabex.station01.widget.CustomCheckImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import common.util.DisplayUtils
import com.nineoldandroids.animation.AnimatorListenerAdapter
import com.nineoldandroids.animation.ObjectAnimator

class AlbumPreActivity : BaseEmptyActivity() {

    /**
     * Four page views are built once and reused by the adapter, so pages far apart share a view.
     */
    private val imageViews by lazy { inflatePageViews() }
    private var photos: ArrayList<PhotoData>? = null
    /**
     * Holds paths in the order they were tapped; that order later decides the order of the
     * returned items.
     */
    private val selectedPaths by lazy { ArrayList<String>() }
    private var filterVideo = false
    private var animating = false
    /**
     * The default is replaced by the "selectCount" extra in initView.
     */
    private var maxSelectCount = 9

    override fun getLayoutResId(): Int = R.layout.activity_album_pre

    override fun initParams() {}

    @SuppressLint("SetTextI18n")
    override fun initView() {
        filterVideo = intent.getBooleanExtra("isFilterVideo", false)
        maxSelectCount = intent.getIntExtra("selectCount", 9)
        try {
            // When filterVideo is set, any item whose type contains "video" in any letter case is
            // dropped. The index extra then refers to positions in this filtered list. Any failure
            // here is swallowed and leaves photos unset.
            var list = DataCache.getInstance().items as ArrayList<PhotoData>
            if (filterVideo) {
                list = list.filter {
                    val type: String = it.type
                    return@filter type.contains("video", true).not()
                } as ArrayList<PhotoData>
            }
            photos = list
            val selected = intent.getSerializableExtra("selected")
            if (selected != null) {
                selectedPaths.addAll(selected as ArrayList<String>)
            }
        } catch (e: Exception) {
        }
        val viewPager = findViewById<ViewPager>(R.id.viewPager)
        viewPager.adapter = PhotoPagerAdapter()
        // 初始化图片索引
        val index = intent.getIntExtra("index", 0)
        // Items larger than 25 MB (26214400 bytes) cannot be checked, so the check mark is hidden
        // for the opening page. onPageSelected does the same for later pages.
        if (photos!![index].size > 26214400L) {
            findViewById<CustomCheckImageView>(R.id.ivCheck).visibility = View.GONE
        }
        viewPager.setCurrentItem(index, false)
        try {
            if (selectedPaths.contains(photos!![index].path)) {
                findViewById<CustomCheckImageView>(R.id.ivCheck).isSelected = true
            }
        } catch (e: Exception) {
        }
        val tv = findViewById<TextView>(R.id.tvSend)
        tv.isSelected = selectedPaths.isNotEmpty()
        // The count suffix appears only when something is selected. For example, with 3 paths the
        // label is the prefix followed by "(3)".
        tv.text = (if (filterVideo) "完成" else "发送") + if (selectedPaths.isNotEmpty()) "(${selectedPaths.size})" else ""
    }

    @SuppressLint("SetTextI18n")
    override fun initData() {
        //发送图片
        findViewById<TextView>(R.id.tvSend).setOnClickListener { v ->
            if (v.isSelected) {
                // The filter keeps the pager's order. With selectedPaths [b, a], results is first
                // [a, b], and sorting by the index in selectedPaths turns it into [b, a].
                val results = photos!!.filter { selectedPaths.contains(it.path) } as ArrayList<PhotoData>
                //按点选择的顺序发送
                if (results.size > 1) {
                    results.sortBy { selectedPaths.indexOf(it.path) }
                }
                setResult(Activity.RESULT_OK, Intent().putExtra("data", results))
                finish()
            }
        }
        findViewById<ViewPager>(R.id.viewPager).addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                try {
                    //如果大小超过25M，不能选择
                    findViewById<CustomCheckImageView>(R.id.ivCheck).isSelected = selectedPaths.contains(photos!![position].path)
                    if (photos!![position].size > 26214400L) {
                        findViewById<CustomCheckImageView>(R.id.ivCheck).visibility = View.GONE
                    } else {
                        findViewById<CustomCheckImageView>(R.id.ivCheck).visibility = View.VISIBLE
                    }
                } catch (e: Exception) {
                }
            }
        })
        findViewById<CustomCheckImageView>(R.id.ivCheck).setOnClickListener { v ->
            val vp = findViewById<ViewPager>(R.id.viewPager)
            // The 5 MB (5242880 bytes) limit applies only in filterVideo mode. It returns before
            // any state changes.
            if (filterVideo) {
                //图片大小超过5M，不能选择
                if (photos!![vp.currentItem].size > 5242880L) {
                    showToast("图片大小超过5M")
                    return@setOnClickListener
                }
            }
            try {
                if (selectedPaths.contains(photos!![vp.currentItem].path)) {
                    selectedPaths.remove(photos!![vp.currentItem].path)
                } else {
                    // Adding is refused once maxSelectCount is reached. Removing is always
                    // allowed.
                    if (selectedPaths.size < maxSelectCount) {
                        try {
                            // Stores the image's rotation on the item before it is added. If that
                            // lookup fails, the path is still added.
                            photos!![vp.currentItem].orientation = photos!![vp.currentItem].path.getImageRotation()
                        } catch (e: Exception) {
                        }
                        selectedPaths.add(photos!![vp.currentItem].path)
                    } else {
                        showToast("最多可选$maxSelectCount" + "张照片")
                        return@setOnClickListener
                    }
                }
                // The check mark is flipped only after selectedPaths has actually changed. The
                // early returns above leave it untouched.
                v.isSelected = !v.isSelected
                val text: TextView = findViewById(R.id.tvSend)
                text.text = (if (filterVideo) "完成" else "发送") + if (selectedPaths.isNotEmpty()) "(${selectedPaths.size})" else ""
                text.isSelected = selectedPaths.isNotEmpty()
            } catch (e: Exception) {
            }
        }
        findViewById<ImageView>(R.id.ivBack).setOnClickListener { v ->
            setResult(Activity.RESULT_CANCELED, Intent().putExtra("selected", selectedPaths))
            finish()
        }
    }

    /**
     * 点击切换控制栏显示状态
     */
    private fun slidePanels() {
        // Only the right-panel animation sets animating, which makes taps ignored while it runs.
        if (animating) return
        val photos = findViewById<LinearLayout>(R.id.llRightPanel)
        val slidePhotos = ObjectAnimator.ofFloat(photos, "translationX",
                if (photos.translationX != 0F) 0F else photos.width.toFloat() + DisplayUtils.dpToPx(this, 10F)).setDuration(220L)
        slidePhotos.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: com.nineoldandroids.animation.Animator) {
                animating = true
            }

            override fun onAnimationEnd(animation: com.nineoldandroids.animation.Animator) {
                animating = false
            }
        })
        slidePhotos.start()
        val lp = findViewById<LinearLayout>(R.id.llLeftPanel)
        val slideBottom = ObjectAnimator.ofFloat(lp, "translationX",
                if (photos.translationX != 0F) 0F else -lp.width.toFloat()).setDuration(220L)
        slideBottom.start()
    }

    /**
     * 初始化4个视图，达到重复使用。
     */
    private fun inflatePageViews(): Array<View> = Array(4) { _ -> View.inflate(this, R.layout.layout_pre_img, null) }

    /**
     * ViewPager适配器。使用4个视图来达到ViewPager内容循环显示。
     */
    private inner class PhotoPagerAdapter : PagerAdapter() {

        override fun getCount(): Int {
            return photos?.size ?: 0
        }

        override fun isViewFromObject(view: View, `object`: Any): Boolean {
            return view == `object`
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            // A page uses view position % 4. For example, pages 1 and 5 both use view 1, and the
            // view is rebound with new content on every call.
            val view = imageViews[position % 4]
            // 普通的图片
            val photoView = view.findViewById<PhotoView>(R.id.photoView)
            // 超大图片
            val largeImage = view.findViewById<SubsamplingScaleImageView>(R.id.largeImageView)
            // 播放按钮
            val videoPlay = view.findViewById<View>(R.id.ivPlay)
            val isVideo = photos?.get(position)?.type?.contains("video")
            // The play button is shown only for items whose type contains "video"; this check,
            // unlike the one in initView, is case-sensitive.
            if (isVideo!!) videoPlay.visibility = View.VISIBLE else videoPlay.visibility = View.GONE
            val options = BitmapFactory.Options()
            // Reads only the image dimensions, without decoding pixels, to choose the viewer.
            options.inJustDecodeBounds = true
            BitmapFactory.decodeFile(photos?.get(position)?.path, options)
            // Small images and all videos go to PhotoView through Glide. Anything wider than
            // screen width × density, or taller than twice the screen height, goes to the tiled
            // viewer. For example, on a 1080 px wide screen with density 3, the width limit is
            // 3240 px.
            if (options.outWidth < DisplayUtils.getScreenWidth(this@AlbumPreActivity) * DisplayUtils.getDensity(this@AlbumPreActivity) &&
                options.outHeight < DisplayUtils.getScreenHeight(this@AlbumPreActivity) * 2 ||
                photos!![position].type.contains("video")
            ) {
                photoView.visibility = View.VISIBLE
                largeImage.visibility = View.GONE
                val requestOptions = RequestOptions()
                        .placeholder(R.drawable.ic_default_image)
                Glide.with(this@AlbumPreActivity).applyDefaultRequestOptions(requestOptions)
                        .load(photos?.get(position)?.uri)
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .into(photoView)
            } else {
                largeImage.visibility = View.VISIBLE
                photoView.visibility = View.GONE
                // Tiling loads a large image in regions. The initial state is scale 0 at the
                // origin, using the image's rotation as the orientation.
                largeImage.setImage(ImageSource.uri(photos!![position].uri).tiling(true),
                        ImageViewState(0F, PointF(), photos!![position].path.getImageRotation()))
            }
            //添加到ViewPager中
            container.addView(view)
            // Taps on the page, the photo view or the large image all toggle the side panels.
            view.setOnClickListener(this::onPageClick)
            photoView.setOnClickListener(this::onPhotoViewClick)
            largeImage.setOnClickListener(this::onLargeImageClick)
            videoPlay.setOnClickListener { playVideo(position, it) }
            return view
        }

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            val index = position % 4
            // Removes the shared view that the position maps to, using the same % 4 rule as
            // instantiateItem.
            container.removeView(imageViews[index])
        }

        /**
         * 播放视频
         */
        private fun playVideo(position: Int, view: View) {
            startActivity(Intent().setAction(Intent.ACTION_VIEW).setDataAndType(photos!![position].uri, "video/*"))
        }

        private fun onPageClick(view: View) {
            slidePanels()
        }

        private fun onPhotoViewClick(view: View) {
            slidePanels()
        }

        private fun onLargeImageClick(view: View) {
            slidePanels()
        }
    }

    override fun onBackPressed() {
        // Returns the current selection even on cancel, so the selection can be restored by the
        // caller.
        setResult(Activity.RESULT_CANCELED, Intent().putExtra("selected", selectedPaths))
        super.onBackPressed()
    }
}
