/*
 * Shows one category's news as a paged, pull-to-refresh list with a banner carousel as its header,
 * built to sit as one page in a pager. The constructor wires the list, header, footer and
 * listeners, and loads data right away only for position 0; other pages load on the first
 * onPageSelected call matching their position. loadData(0) fetches one page of articles into
 * newsList and loadData(1) fetches banners into bannerList; both lists are shared with their
 * adapters, which are notified after each change. While attached, it listens on EventBus for
 * comment events and raises the matching article's count.
 */
package com.meltabex.station01.widget.news

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.LifecycleOwner
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.colorful.library.widget.TransLayout
import com.meltabex.station01.R
import app.net.ResultCallback
import com.meltabex.station01.core.App
import app.match.adapter.BannerLayoutAdapter
import app.match.adapter.CachedViewHolder
import app.match.adapter.DefaultRecyclerAdapter
import com.meltabex.station01.core.adapter.ELoadState
import com.meltabex.station01.entity.BannerBean
import com.meltabex.station01.entity.BannerData
import com.meltabex.station01.entity.NewsBean
import com.meltabex.station01.entity.NewsEntity
import com.meltabex.station01.event.CommentEvent
import com.meltabex.station01.module.news.NewsDetailsActivity
import com.meltabex.station01.net.OkClientHelper
import app.util.TimeFormatter
import com.youth.banner.Banner
import com.youth.banner.config.IndicatorConfig
import com.youth.banner.indicator.CircleIndicator

import app.common.base.listener.PageListener
import common.util.DisplayUtils

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity

/**
 * Context must be an Activity that is also a LifecycleOwner, because init casts it for the banner
 * observer and loadData casts it for each request.
 */
class NewsContainerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    val cateId: String? = null,
    val position: Int = 0
) : ConstraintLayout(context, attrs), PageListener {

    /**
     * Same list instance the NewsAdapter reads, so rows change by mutating this list and then
     * notifying the adapter.
     */
    private val newsList by lazy { mutableListOf<NewsBean>() }
    /**
     * Backing list for the banner adapter; it is cleared and refilled on every banner response.
     */
    private val bannerList by lazy { mutableListOf<BannerBean>() }
    private var selected = false
    /**
     * 1-based page number for article_list; reset to 1 on refresh and incremented before each
     * load-more request.
     */
    private var page = 1
    /**
     * Ensures this page's first load happens once, either in init or in onPageSelected.
     */
    private var loaded = false
    private val headerView: View
    private val adapter: NewsAdapter

    init {
        inflate(context, R.layout.v_news_container, this)
        val newsRecyclerView = findViewById<RecyclerView>(R.id.vNewsRecyclerView)
        newsRecyclerView.layoutManager = LinearLayoutManager(context)
        //头部banner
        headerView =
            LayoutInflater.from(context).inflate(R.layout.p_news_header, newsRecyclerView, false)
        adapter = NewsAdapter(context, R.layout.l_news, newsList, headerView)
        newsRecyclerView.adapter = adapter
        val pLoadMoreView =
            LayoutInflater.from(context).inflate(R.layout.p_loadmore, newsRecyclerView, false)
        // Starts as EMPTY until the first article response decides whether more pages exist.
        adapter.attachLoadMore(newsRecyclerView, newsRecyclerView.layoutManager, pLoadMoreView)
        adapter.loadState = ELoadState.EMPTY
        // 设置banner资讯轮播
        headerView.findViewById<Banner<*, *>>(R.id.bNewsBanner)
            .setBannerGalleryMZ(0, 0.9f)
            .addBannerLifecycleObserver(context as LifecycleOwner)
            .isAutoLoop(true)
            .setAdapter(BannerAdapter2(context, bannerList))
            .setOnBannerListener { data, _ ->
                val item = data as BannerBean
                context.startActivity<NewsDetailsActivity>("id" to item.id)
            }
            .setIndicator(CircleIndicator(context))
            .setIndicatorGravity(IndicatorConfig.Direction.RIGHT)
            .setIndicatorMargins(
                IndicatorConfig.Margins(
                    0,
                    0,
                    DisplayUtils.dpToPx(context, 15f).toInt(),
                    DisplayUtils.dpToPx(context, 5f).toInt()
                )
            )
            .setIndicatorSelectedColor(
                ContextCompat.getColor(context, R.color.banner_indicator_selected)
            )
            .setIndicatorNormalColor(Color.parseColor("#4dffffff"))
        // position indexes newsList directly, so it must lie within 0 until newsList.size.
        adapter.setOnItemClickListener { _, position ->
            context.startActivity<NewsDetailsActivity>(
                "id" to newsList[position].id
            )
        }
        val vNewsSwipeRefreshLayout = findViewById<SwipeRefreshLayout>(R.id.vNewsSwipeRefreshLayout)
        vNewsSwipeRefreshLayout
            .setOnRefreshListener {
                // Resetting page before the request makes the response replace the list instead of
                // appending to it.
                page = 1
                loadData(0)
                loadData(1)
            }
        // page advances before the request, so the response path appends because page is no longer
        // 1.
        adapter.setOnLoadMoreListener {
            page++
            loadData(0)
        }
        // selected is still false here, since only onPageSelected sets it, so in practice only the
        // page at position 0 loads during construction.
        if (selected || position == 0) {
            //加载数据
            loaded = true
            loadData(0)
            loadData(1)
        }
    }

    /**
     * where 0 requests articles and where 1 requests banners; any other value does nothing.
     */
    private fun loadData(where: Int) {
        when (where) {
            0 -> {
                OkClientHelper.request(
                    context as Activity,
                    "article_list?page=$page&id=${cateId}&uid=${App.userId ?: ""}",
                    NewsEntity::class.java,
                    object : ResultCallback {
                        @SuppressLint("NotifyDataSetChanged")
                        override fun onError(data: Any?) {
                            findViewById<SwipeRefreshLayout>(R.id.vNewsSwipeRefreshLayout).isRefreshing = false
                            val entity = data as NewsEntity
                            if (entity.code == 200) {
                                //加载数据
                                entity.data?.data?.also {
                                    // Page 1 replaces the whole list; later pages append, e.g. 10
                                    // existing rows plus 5 new ones are inserted one at a time at
                                    // adapter positions 11 to 15, one past their list index
                                    // because the header holds position 0.
                                    if (page == 1) {
                                        newsList.clear()
                                        newsList.addAll(it)
                                        adapter.notifyDataSetChanged()
                                    } else {
                                        it.forEach { item ->
                                            newsList.add(item)
                                            adapter.notifyItemInserted(newsList.size)
                                        }
                                    }
                                }
                            }
                            // If data is null both page fields read null and compare equal, so
                            // load-more becomes EMPTY; current page 2 of last page 5 gives READY.
                            if (entity.data?.current_page != entity.data?.last_page) {
                                adapter.loadState = ELoadState.READY
                            } else {
                                adapter.loadState = ELoadState.EMPTY
                            }
                            // The empty view shows only when both lists are empty; bannerList
                            // holds whatever banner response has arrived before this point.
                            updateEmptyState()
                        }

                        override fun onSuccess(data: Any?) {
                            // Only stops refreshing and hides the load-more footer; newsList is
                            // left unchanged.
                            findViewById<SwipeRefreshLayout>(R.id.vNewsSwipeRefreshLayout).isRefreshing = false
                            adapter.loadState = ELoadState.GONE
                        }
                    }
                )
            }
            1 -> {
                OkClientHelper.request(
                    context as Activity,
                    "article_banner?id=${cateId}",
                    BannerData::class.java,
                    object : ResultCallback {
                        override fun onError(data: Any?) {
                            val bannerData = data as BannerData
                            // Cleared before the code check, so a non-200 banner response empties
                            // the carousel and then hides its container.
                            bannerList.clear()
                            if (bannerData.code == 200) {
                                bannerData.data?.also {
                                    bannerList.addAll(it)
                                }
                            }
                            headerView
                                .findViewById<Banner<*, *>>(R.id.bNewsBanner)
                                .adapter.notifyDataSetChanged()
                            headerView.findViewById<RelativeLayout>(R.id.vBannerContainer).visibility = if (bannerList.isEmpty()) GONE else VISIBLE
                        }

                        override fun onSuccess(data: Any?) {
                            // Hides the banner area but leaves bannerList unchanged.
                            headerView.findViewById<RelativeLayout>(R.id.vBannerContainer).visibility = GONE
                        }
                    }
                )
            }
        }
    }

    class NewsAdapter(
        private val context: Context,
        layoutId: Int,
        dataList: List<NewsBean>,
        mHeaderView: View
    ) : DefaultRecyclerAdapter<NewsBean>(context, layoutId, dataList, mHeaderView) {
        @SuppressLint("SetTextI18n")
        override fun bindItem(holder: CachedViewHolder?, item: NewsBean?) {
            holder?.findTextView(R.id.vTitle)?.text = item?.title
            holder?.findTextView(R.id.vNickname)?.text = item?.memberid?.nickname
            holder?.findImageView(R.id.vArticleImage)?.apply {
                val options = RequestOptions()
                // The same default drawable serves as both placeholder and error image.
                val error = R.drawable.img_default
                Glide.with(context)
                    .load(item?.img)
                    .apply(options.error(error).placeholder(error))
                    .into(this)
            }
            val num = DisplayUtils.formatCount(item?.comments)
            holder?.findTextView(R.id.vComments)?.text = "${num}评论"
            holder?.findTextView(R.id.vPublisherTime)?.text =
                TimeFormatter.formatTime(item?.created_at ?: 0)
        }
    }

    class BannerAdapter2(private val context: Context, mDatas: List<BannerBean>) :
        BannerLayoutAdapter<BannerBean>(mDatas) {

        override fun onBindView(
            holder: CachedViewHolder?,
            data: BannerBean?,
            position: Int,
            size: Int
        ) {
            val options = RequestOptions()
            val error = R.drawable.img_default
            Glide.with(context)
                .load(data?.img)
                .apply(options.error(error).placeholder(error))
                .into(holder!!.findImageView(R.id.vBannerImage))
            holder.findTextView(R.id.vBannerTitle).text = data?.title
        }

    }

    override fun onPageSelected(index: Int) {
        // Loads only the first time this page's index is selected; later selections just update
        // selected.
        if (position == index && !loaded) {
            //加载数据
            loaded = true
            loadData(0)
            loadData(1)
        }
        selected = position == index
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onCommentEvent(event: CommentEvent) {
        // Only an article already in newsList is updated; an unknown id changes nothing.
        newsList.find { it.id == event.id }.also {
            it?.apply {
                // The count is a string: null counts as 0 and becomes "1", "7" becomes "8", and a
                // non-numeric value stays as it was because toInt throws.
                comments = try {
                    val num = comments?.toInt() ?: 0
                    (num + 1).toString()
                } catch (e: Exception) {
                    comments
                }
                // Adds one to the list index to skip the header row at adapter position 0.
                adapter.notifyItemChanged(newsList.indexOf(this) + 1)
            }
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Paired with unregister in onDetachedFromWindow, so comment events are handled only while
        // the view is attached.
        EventBus.getDefault().register(this)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Switches the TransLayout between its empty view and its content.
     */
    private fun updateEmptyState() {
        if (bannerList.isEmpty() && newsList.isEmpty()) {
            findViewById<TransLayout>(R.id.vNewsTransLayout).showEmpty()
        } else {
            findViewById<TransLayout>(R.id.vNewsTransLayout).showContent()
        }
    }

}
