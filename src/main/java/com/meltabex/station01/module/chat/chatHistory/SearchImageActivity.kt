/*
 * Shows the image and video messages of one conversation in a four-column grid, grouped under date
 * headers, and opens a full-screen viewer on tap. initView builds the adapter and decoration over
 * mData and calls loadHistory. loadHistory reads the media messages for the key from the local
 * database, stamps each with a formatted date as its group name, and appends them. Tapping passes
 * a reversed position to the viewer together with the same key.
 */
package com.meltabex.station01.module.chat.chatHistory

import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.colorful.library.widget.TransLayout
import com.meltabex.station01.R
import app.match.adapter.CachedViewHolder
import app.match.adapter.DefaultRecyclerAdapter
import com.meltabex.station01.core.BaseAct
import com.meltabex.station01.db.DbDao
import app.widget.LetterDecoration
import com.meltabex.station01.entity.msg.MsgBean
import com.meltabex.station01.module.other.MediaShowPicActivity
import com.meltabex.station01.support.replaceHost
import com.meltabex.station01.util.DateFormatHelper
import org.jetbrains.anko.startActivity

class SearchImageActivity : BaseAct() {

    var key: String? = null
    private val mData: ArrayList<MsgBean> by lazy { arrayListOf<MsgBean>() }
    lateinit var adapter: DefaultRecyclerAdapter<MsgBean>
    override fun getLayoutResId(): Int {
        return R.layout.activity_search_image
    }

    override fun initView() {
        findViewById<TextView>(R.id.tv_title).text = "图片和视频"

        key = intent.getStringExtra("key")
        adapter = object :
            DefaultRecyclerAdapter<MsgBean>(this@SearchImageActivity, R.layout.item_search_image, mData) {

            // Videos use their remark as the thumbnail source and reveal the video overlay. Other
            // items load content directly, cropped to a 120 px circle.
            override fun bindItem(helper: CachedViewHolder, item: MsgBean) {
                Glide.with(this@SearchImageActivity)
                    .applyDefaultRequestOptions(RequestOptions().override(120).circleCrop()).load(
                        replaceHost(if (item.content_type == "video") item.remark else item.content)
                    )
                    .into(helper.findImageView(R.id.iv_img))

                if (item.content_type == "video") helper.findView(R.id.group_video).visibility =
                    View.VISIBLE else  helper.findView(R.id.group_video).visibility = View.GONE

            }
        }

        findViewById<RecyclerView>(R.id.rv_content).adapter = adapter

        val myDecor = object : LetterDecoration(this@SearchImageActivity) {
            // Out-of-range positions yield null instead of throwing.
            override fun getGroupName(pos: Int): String? {
                try {
                    return mData[pos].groupname
                } catch (e: Exception) {
                }

                return null
            }
        }
        myDecor.setBackgroundColor(ContextCompat.getColor(this, R.color.decoration_text_bg))
        myDecor.setTextColor(
            ContextCompat.getColor(
                this,
                R.color.decoration_title_text_color
            )
        )

        findViewById<RecyclerView>(R.id.rv_content).addItemDecoration(myDecor)


        loadHistory(0)
    }

    override fun initData() {

        adapter.setOnItemClickListener { view, i ->
            startActivity<MediaShowPicActivity>("key" to key, "index" to mData.size - i - 1)
            overridePendingTransition(R.anim.show_pic_enter, 0)
        }

        findViewById<RelativeLayout>(R.id.rl_layout_back)
            .setOnClickListener {
                finish()
            }

    }

    override fun initParams() {
        // Pull-to-refresh is disabled; the list is filled from the database when the screen opens.
        findViewById<SwipeRefreshLayout>(R.id.swipe_refresh).isEnabled = false
        findViewById<RecyclerView>(R.id.rv_content).layoutManager =
            GridLayoutManager(this@SearchImageActivity, 4)
    }


    fun loadHistory(beforeTimestamp: Int) {
        key?.let { msgKey ->
            DbDao.getInstance(this)?.apply {
                this.getMediaMsgs(msgKey)?.apply {
                    this.forEach {
                        // timestamp is in seconds and is multiplied by 1000 for the millisecond
                        // formatter. Items sharing a formatted date share one header.
                        it.groupname = DateFormatHelper.formatDate(it.timestamp * 1000L)
                    }

                    // Appends without clearing, so each call adds to what is already shown.
                    mData.addAll(this)
                    adapter.notifyDataSetChanged()
                    // Scrolls to the loaded count minus one, e.g. 10 loaded items scroll to
                    // position 9.
                    findViewById<RecyclerView>(R.id.rv_content).scrollToPosition(this.size - 1)
                }
            }
        }

        // Shows the empty state when no media was found or key was null.
        if (mData.isEmpty()) {
            findViewById<TransLayout>(R.id.loading_container).showEmpty()
        }
    }

}
