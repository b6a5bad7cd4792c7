/*
 * Shows one news category as a vertical pager of video articles, with like and comment counters
 * for the article on screen and pull-to-refresh. Article pages are fetched in pages of 20 by
 * loadData into a shared item list that backs NewsAdapter, and the ELoadState field gates whether
 * reaching the last item fetches the next page. Page swipes, refreshes and outer-tab changes pause
 * and release any player tagged "NewsContainerVideo" before moving on. EventBus events, received
 * only while the view is attached, bump play, like and comment counts on matching items.
 */
package com.meltabex.station01.widget.news

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager2.widget.ViewPager2

import app.LayoutIds
import app.ViewIds
import com.meltabex.station01.event.CommentEvent
import com.meltabex.station01.event.VideoPlayCountEvent
import com.meltabex.station01.event.ZanCountEvent
import app.match.adapter.CachedViewHolder
import app.match.adapter.DefaultRecyclerAdapter
import app.net.ResponseMessageUtils
import app.net.ResultCallback
import app.support.SnackbarUtilsKt.showMessage
import app.login.LoginUtils
import com.meltabex.station01.core.App
import com.meltabex.station01.core.adapter.ELoadState
import com.meltabex.station01.entity.LikeBean
import com.meltabex.station01.entity.LikeData
import com.meltabex.station01.entity.NewsBean
import com.meltabex.station01.entity.NewsEntity
import com.meltabex.station01.module.news.CommentListActivity
import com.meltabex.station01.net.OkClientHelper
import com.meltabex.station01.widget.MultipleLayout
import com.meltabex.station01.widget.MediaGsyPlayer

import app.common.base.listener.PageListener

import com.shuyu.gsyvideoplayer.GSYVideoManager

import okhttp3.FormBody

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import org.jetbrains.anko.startActivity

class NewsContainerVideo @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, val cateId: String? = null, val position: Int = 0) : ConstraintLayout(context, attrs), PageListener {

    /**
     * Set once onPageSelected has started this tab's first load, so later selections of the same
     * tab do not reload.
     */
    private var loaded = false
    private var selected = false
    /**
     * Shared with the adapter, which reads this same list, so every change here must be followed
     * by an adapter notify call.
     */
    private val items: MutableList<NewsBean> by lazy { mutableListOf() }
    /**
     * One-based page number sent to the server; reset to 1 on refresh and incremented before
     * loading more.
     */
    private var page = 1
    private val adapter: NewsAdapter

    /**
     * The like count is read from the is_like field and the liked flag from the nested likes
     * object, with null or empty counts shown as "0".
     */
    fun bindStats(bean: NewsBean?) {
        findViewById<LinearLayout>(ViewIds.likeLayout).isSelected = bean?.likes?.getLikes() == "1"
        findViewById<TextView>(ViewIds.likeCountText).text = bean?.getIs_like().takeIf { !it.isNullOrEmpty() } ?: "0"
        findViewById<TextView>(ViewIds.commentCountText).text = bean?.comments.takeIf { !it.isNullOrEmpty() } ?: "0"
    }

    private var loadState: ELoadState? = null

    init {
        LayoutInflater.from(context).inflate(LayoutIds.newsContainerVideo, this)
        adapter = NewsAdapter(context, LayoutIds.itemNewsVideo, items)
        findViewById<ViewPager2>(ViewIds.viewPager).adapter = adapter
        // Inner-pager callback, separate from the outer-tab onPageSelected override of this class.
        findViewById<ViewPager2>(ViewIds.viewPager).registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                // Every player bound by NewsAdapter carries this tag, so only videos from this
                // container are stopped when the page changes.
                if (GSYVideoManager.instance().playTag == "NewsContainerVideo"
                        && GSYVideoManager.instance().isPlaying) {
                    GSYVideoManager.onPause()
                    GSYVideoManager.releaseAllVideos()
                }
                // Fetches more only when the last page came back full, e.g. with 20 items loaded,
                // selecting index 19 requests page 2.
                if (loadState == ELoadState.READY) {
                    if (items.size - 1 == position) {
                        page++
                        loadData()
                    }
                }
                bindStats(items[position])
            }
        })
        findViewById<LinearLayout>(ViewIds.likeLayout).setOnClickListener {
            if (LoginUtils.isLoggedIn(context, true)) {
                // Only logged-in users reach the request; the liked item is whichever page the
                // pager currently shows.
                likeArticle(items[findViewById<ViewPager2>(ViewIds.viewPager).currentItem].getId())
            }
        }
        findViewById<LinearLayout>(ViewIds.commentLayout).setOnClickListener {
            context.startActivity<CommentListActivity>("id" to items[findViewById<ViewPager2>(ViewIds.viewPager)
                    .currentItem].getId(),
                            "comments" to items[findViewById<ViewPager2>(ViewIds.viewPager).currentItem].getComments(),
                            "memberId" to items[findViewById<ViewPager2>(ViewIds.viewPager).currentItem].memberid?.getMember_id())
            (context as Activity).overridePendingTransition(0, 0)
        }
        findViewById<SwipeRefreshLayout>(ViewIds.refreshLayout).setOnRefreshListener {
            if (GSYVideoManager.instance().playTag == "NewsContainerVideo"
                    && GSYVideoManager.instance().isPlaying) {
                GSYVideoManager.onPause()
                GSYVideoManager.releaseAllVideos()
            }
            page = 1
            loadData()
        }
        // selected is still false during construction, so only the tab at position 0 loads here.
        if (selected || position == 0) {
            loadData()
        }
        // Runs after any loadData started above, so the state reads EMPTY until the response
        // assigns a new one.
        loadState = ELoadState.EMPTY
    }

    fun loadData() {
        loadState = ELoadState.LOADING
        // The uid parameter is sent empty when no user is logged in.
        OkClientHelper.get(context as Activity, "article_list?page=$page&id=$cateId&uid=" + (App.userId ?: ""), NewsEntity::class.java, object : ResultCallback {
            override fun onSuccess(result: Any?) {
                findViewById<SwipeRefreshLayout>(ViewIds.refreshLayout).isRefreshing = false
                loadState = ELoadState.EMPTY
            }

            @SuppressLint("NotifyDataSetChanged")
            override fun onError(result: Any?) {
                findViewById<SwipeRefreshLayout>(ViewIds.refreshLayout).isRefreshing = false
                // The parsed list is applied in this callback, which casts the result to
                // NewsEntity and acts only on code 200.
                val entity = result as NewsEntity
                if (entity.code == 200) {
                    entity.data?.data?.let {
                        // Page 1 replaces the whole list, so both a refresh and the first load
                        // discard older items.
                        if (page == 1) {
                            items.clear()
                            adapter.notifyDataSetChanged()
                            items.addAll(it)
                            adapter.notifyDataSetChanged()
                            if (items.isNotEmpty()) {
                                bindStats(items[0])
                            }
                        } else {
                            // Later pages are appended one item at a time, each announced to the
                            // adapter at its new index.
                            it.forEach { newsBean ->
                                items.add(newsBean)
                                adapter.notifyItemInserted(items.size - 1)
                            }
                        }
                    }
                }
                // Any size other than exactly 20, including a null list, ends paging; a full page
                // allows the next one.
                loadState = if (entity.data?.data?.size == 20) ELoadState.READY else ELoadState.EMPTY //根据每页20条来分页
                if (items.isEmpty()) {
                    findViewById<MultipleLayout>(ViewIds.multipleLayout).showEmpty()
                } else {
                    findViewById<MultipleLayout>(ViewIds.multipleLayout).showContent()
                }
            }
        })
    }

    /**
     * Called with the outer tab index; this container compares it with the position it was built
     * for.
     */
    override fun onPageSelected(pageIndex: Int) {
        if (this.position == pageIndex && !loaded) {
            loadData()
            loaded = true
        }
        selected = this.position == pageIndex
        // Leaving this tab stops its own playback so videos from unselected tabs keep no player
        // running.
        if (!selected && GSYVideoManager.instance().playTag == "NewsContainerVideo"
                && GSYVideoManager.instance().isPlaying) {
            GSYVideoManager.onPause()
            GSYVideoManager.releaseAllVideos()
        }
    }

    /**
     * Registration is tied to window attachment, so count events are missed while the view is
     * detached.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        EventBus.getDefault().register(this)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onVideoPlayCount(event: VideoPlayCountEvent) {
        val bean = items.find { it.getId() == event.id }
        if (bean != null) {
            try {
                // The play count is kept as a string; a non-numeric value throws, is caught, and
                // leaves the count unchanged.
                bean.setPaly(((bean.getPaly()?.toInt() ?: 0) + 1).toString())
                adapter.notifyItemChanged(items.indexOf(bean)) //刷新特定位置
            } catch (e: Exception) {

            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onZanCount(event: ZanCountEvent) {
        val bean = items.find { it.getId() == event.id }
        if (bean != null) {
            try {
                bean.setIs_like((bean.getIs_like()?.toInt()!! + 1).toString())
            } catch (e: Exception) {
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun videoEvent(event: CommentEvent) {
        val bean = items.find { it.getId() == event.id }
        if (bean != null) {
            // A count that does not parse is kept as it was instead of being reset.
            val comment = try{((bean.comments?.toInt() ?: 0) + 1).toString()}catch (e : Exception){bean.comments}
            bean.setComments(comment)
            // The visible counter is changed only when the updated article is the page on screen.
            if (findViewById<ViewPager2>(ViewIds.viewPager).currentItem == items.indexOf(bean))
                findViewById<TextView>(ViewIds.commentCountText).text = bean.comments
        }
    }

    /**
     * Binds each page's player with cover image, video URL and title, and tags it so the container
     * can pause its own videos.
     */
    class NewsAdapter(private val context: Context, layout: Int, items: List<NewsBean>?) : DefaultRecyclerAdapter<NewsBean>(context, layout, items) {
        override fun bindItem(holder: CachedViewHolder?, item: NewsBean?) {
            val cover = holder!!.findView(ViewIds.coverVideo) as MediaGsyPlayer
            cover.setCover(item?.img ?: "")
            cover.setUp(item?.getVideo_url(), true, item?.title)
            cover.setPlayTag("NewsContainerVideo")
        }
    }

    /**
     * Toggles the like state on the server and mirrors the returned state onto the local item and,
     * if still visible, the on-screen counter.
     */
    private fun likeArticle(id: String?) {
        // The progress overlay is cleared in both callbacks.
        findViewById<MultipleLayout>(ViewIds.multipleLayout).showProgress()
        OkClientHelper.post(context as Activity, "article_like", FormBody.Builder()
                .add("list_id", id.toString())
                .add("uid", App.userId ?: "")
                .build(), LikeData::class.java, object : ResultCallback {
            override fun onSuccess(result: Any?) {
                showMessage(this@NewsContainerVideo, ResponseMessageUtils.getMessage(result))
                findViewById<MultipleLayout>(ViewIds.multipleLayout).showContent()
            }

            override fun onError(result: Any?) {
                findViewById<MultipleLayout>(ViewIds.multipleLayout).showContent()
                val likeData = result as LikeData
                if (likeData.getCode() == 200) {
                    val bean = items.find { id == it.getId() }
                    if (bean != null) {
                        // The server's returned state decides the direction, not the local flag,
                        // so repeated taps follow whatever the server reports.
                        if (likeData.data?.getLikes() == "1") {
                            // Creates the nested likes object when missing so the liked flag has
                            // somewhere to be stored.
                            if (bean.getLikes() == null) bean.setLikes(LikeBean())
                            bean.getLikes()!!.setLikes("1")
                            var likeCount = 1
                            try {
                                // For example "5" becomes "6"; if parsing throws, the count falls
                                // back to 1.
                                likeCount = (bean.getIs_like()?.toInt() ?: 0) + 1
                            } catch (e: Exception) {
                            }
                            bean.setIs_like(likeCount.toString())
                        } else {
                            bean.getLikes()?.setLikes("0")
                            var likeCount = 0
                            try {
                                likeCount = (bean.getIs_like()?.toInt() ?: 0) - 1
                            } catch (e: Exception) {
                            }
                            // Clamped at zero, so "0" stays "0" after an unlike; a failed parse
                            // also leaves 0.
                            bean.setIs_like((if (likeCount < 0) 0 else likeCount).toString())
                        }
                    }

                    // Checks the current page again because the user may have swiped away while
                    // the request was running.
                    if (items[findViewById<ViewPager2>(ViewIds.viewPager).currentItem].getId() == id) {
                        findViewById<LinearLayout>(ViewIds.likeLayout).isSelected = likeData.data?.getLikes() == "1"
                        findViewById<TextView>(ViewIds.likeCountText).text = items[findViewById<ViewPager2>(ViewIds.viewPager).currentItem].getIs_like().takeIf { !it.isNullOrEmpty() }
                                ?: "0"
                    }
                } else {
                    // A non-200 code shows the server's message and leaves the item untouched.
                    showMessage(this@NewsContainerVideo, likeData.getMsg())
                }
            }
        })
    }
}
