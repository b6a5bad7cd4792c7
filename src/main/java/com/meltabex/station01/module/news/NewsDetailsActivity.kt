/*
 * Shows one article and, below it, a list of related articles in a RecyclerView. The article
 * itself sits in a header view that holds a WebView for the HTML, plus the author, time, like
 * count and comment count. initView reads the article id from the intent, inflates and configures
 * the header and builds the adapter. It then asks ArticlePresenter for both the detail and the
 * related articles. The presenter answers through the InteractionListener callbacks: onNewsOpened
 * fills the header and onNewsLoaded adds related items. A like tap shows a progress overlay that
 * onLikeRemoved or onError clears. initData wires listeners on headView, so it depends on initView
 * having assigned headView first.
 */
package com.meltabex.station01.module.news

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.meltabex.station01.R
import app.match.adapter.CachedViewHolder
import app.match.adapter.DefaultRecyclerAdapter
import com.meltabex.station01.core.BaseAct
import com.meltabex.station01.entity.CommentBean
import com.meltabex.station01.entity.LikeBean
import com.meltabex.station01.entity.NewsBean
import common.util.DisplayUtils
import com.meltabex.station01.extension.fitImagesToWidth
import app.article.ArticlePresenter
import app.feed.listener.InteractionListener
import app.login.LoginUtils
import app.util.TimeUtils
import app.util.TopSmoothScroller
import com.meltabex.station01.widget.MultipleLayout
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import org.jetbrains.anko.startActivity

class NewsDetailsActivity : BaseAct(), InteractionListener {
    var newsId: String? = null
    private var memberId: String? = null
    /**
     * This activity is passed as both arguments, and it also implements InteractionListener, so
     * the presenter's results come back to the callbacks below.
     */
    private val _presenter by lazy { ArticlePresenter(this, this) }
    lateinit var _adapter: DefaultRecyclerAdapter<NewsBean>
    private val _list by lazy { mutableListOf<NewsBean>() }
    lateinit var headView: View
    override fun getLayoutResId() = R.layout.act_news_details
    override fun initView() {
        newsId = intent.getStringExtra("id")
        // Inflated against the RecyclerView for layout parameters but not attached, because the
        // adapter places it as its header.
        headView = LayoutInflater.from(this).inflate(R.layout.item_news_details_head, findViewById<RecyclerView>(R.id.recyclerView), false)
        val webView = headView.findViewById<WebView>(R.id.lwv_webview)
        val webSettings = webView.settings
        webSettings.javaScriptCanOpenWindowsAutomatically = true
        webSettings.setSupportZoom(false)
        webSettings.builtInZoomControls = false
        webSettings.useWideViewPort = false
        webSettings.loadWithOverviewMode = true
        webSettings.setAppCacheEnabled(true)
        webSettings.domStorageEnabled = true
        webSettings.loadsImagesAutomatically = true
        webSettings.mediaPlaybackRequiresUserGesture = false
        // _list is the adapter's backing list, so items added to it later appear after a notify
        // call.
        _adapter = object : DefaultRecyclerAdapter<NewsBean>(this, R.layout.item_feed, _list, headView) {
            @SuppressLint("SetTextI18n", "NotifyDataSetChanged")
            override fun bindItem(holder: CachedViewHolder, item: NewsBean) {
                holder.findTextView(R.id.tvName).text = item.memberid?.nickname
                holder.findTextView(R.id.tvContent).text = item.title
                Glide.with(this@NewsDetailsActivity).load(item.memberid?.face)
                    .apply(
                            RequestOptions()
                                    .placeholder(R.mipmap.ic_default_avatar)
                                    .error(R.mipmap.ic_default_avatar)
                    ).transform(CircleCrop()).into(holder.findImageView(R.id.imgAvatar))
                Glide.with(this@NewsDetailsActivity).load(item.img).apply(
                        RequestOptions()
                                .placeholder(R.mipmap.ic_default_image)
                                .error(R.mipmap.ic_default_image)
                ).into(holder.findImageView(R.id.picture))
                // created_at is in seconds and is scaled to milliseconds; the 1000L keeps the
                // multiplication in Long.
                holder.findTextView(R.id.tvTime).text = TimeUtils.format(item.created_at * 1000L)
                // Tapping a related item opens another instance of this activity for that item's
                // id.
                holder.itemView.setOnClickListener { this@NewsDetailsActivity.startActivity<NewsDetailsActivity>("id" to item.id) }
            }
        }
        findViewById<RecyclerView>(R.id.recyclerView).adapter = _adapter
        _presenter.loadArticleDetail(newsId)
        _presenter.loadRelevantArticles(newsId)
    }

    override fun initData() {
        findViewById<RelativeLayout>(R.id.exit).setOnClickListener { finish() }
        // The comment count opens the article's comments; memberId marks the author's own comments there.
        findViewById<TextView>(R.id.tvCComments).setOnClickListener {
            // The current comment-count text is passed along. memberId is null if the article has
            // not loaded yet.
            startActivity<CommentListActivity>("id" to newsId, "memberId" to memberId, "comments" to (it as TextView).text.toString())
        }
        findViewById<LinearLayout>(R.id.topLayout).setOnClickListener {
            // Despite the name, the target is fixed at adapter position 1 rather than read from
            // the layout manager.
            val firstVisibleItemPosition = 1
            val smoothScroller: RecyclerView.SmoothScroller = TopSmoothScroller(this@NewsDetailsActivity)
            smoothScroller.targetPosition = firstVisibleItemPosition
            val layoutManager = findViewById<RecyclerView>(R.id.recyclerView).layoutManager
            layoutManager?.startSmoothScroll(smoothScroller)
        }
        findViewById<LinearLayout>(R.id.ipinLayout).setOnClickListener {
            if (LoginUtils.isLoggedIn(this, false)) {
                // The overlay stays until onLikeRemoved or onError calls showContent.
                findViewById<MultipleLayout>(R.id.mlLayout).showProgress()
                _presenter.likeArticle(newsId)
            }
        }
        headView.findViewById<ConstraintLayout>(R.id.clIpinLayout).setOnClickListener {
            if (LoginUtils.isLoggedIn(this, true)) {
                findViewById<MultipleLayout>(R.id.mlLayout).showProgress()
                _presenter.likeArticle(newsId)
            }
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    override fun onNewsOpened(news: NewsBean?) {
        if (news == null) return
        // Missing content loads as an empty page. Otherwise fitImagesToWidth rewrites the HTML
        // before it is loaded with no base URL.
        headView.findViewById<WebView>(R.id.lwv_webview).loadDataWithBaseURL(null, news.content?.let { fitImagesToWidth(it) }
                ?: "", "text/html", "utf-8", null)
        headView.findViewById<TextView>(R.id.tvTitle).text = news.title
        headView.findViewById<TextView>(R.id.tvHeadTime).text = TimeUtils.format(news.created_at * 1000L)
        headView.findViewById<TextView>(R.id.tvHeadName).text = news.memberid?.nickname
        Glide.with(this).load(news.memberid?.face)
                .apply(
                        RequestOptions()
                                .placeholder(R.mipmap.ic_default_avatar)
                ).transform(CircleCrop()).into(headView.findViewById<ImageView>(R.id.imgHeadAvatar))
        memberId = news.member_id
        // A likes value of "1" marks the article as liked; any other value, including null, shows
        // it as not liked.
        findViewById<LinearLayout>(R.id.ipinLayout).isSelected = news.likes?.likes == "1"
        // The bottom count is formatted by DisplayUtils. The header count is the raw is_like
        // value, which falls back to "0" when it is null or empty.
        findViewById<TextView>(R.id.tvIpinCount).text = news.is_like?.let { DisplayUtils.formatCount(it) }
        headView.findViewById<TextView>(R.id.tvfCount).text = news.is_like?.ifEmpty { "0" } ?: "0"
        headView.findViewById<ConstraintLayout>(R.id.clIpinLayout).isSelected = news.likes?.likes == "1"
        findViewById<TextView>(R.id.tvCComments).text = news.comments?.let { DisplayUtils.formatCount(it) }
        _adapter.notifyDataSetChanged()
    }

    override fun onCommentsFetched(id: String?, comment: List<CommentBean>?) {
    }

    override fun initParams() {
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(this)
    }

    override fun onError(msg: String?) {
        findViewById<MultipleLayout>(R.id.mlLayout).showContent()
        showToast(msg)
    }

    override fun onCommentsLoaded(comment: List<CommentBean>?) {
    }

    override fun onLikeAdded(like: LikeBean?) {
    }

    override fun onLikeRemoved(unlike: LikeBean?) {
        // The like request result arrives here and sets both like buttons from unlike.likes.
        findViewById<LinearLayout>(R.id.ipinLayout).isSelected = unlike?.likes == "1"
        headView.findViewById<ConstraintLayout>(R.id.clIpinLayout).isSelected = unlike?.likes == "1"
        // 按点赞状态增减点赞数（不小于0），解析失败时保持原值
        findViewById<TextView>(R.id.tvIpinCount).text = try {
            // For example, if the text is "12" and the button is now selected, it becomes "13". If
            // the text is "0" and the button is unselected, maxOf keeps it at "0". Text that is
            // not a plain integer is kept unchanged by the catch.
            if (findViewById<LinearLayout>(R.id.ipinLayout).isSelected) {
                "${(findViewById<TextView>(R.id.tvIpinCount).text.toString().toInt() + 1)}"
            } else {
                "${maxOf(0, findViewById<TextView>(R.id.tvIpinCount).text.toString().toInt() - 1)}"
            }
        } catch (e: Exception) {
            findViewById<TextView>(R.id.tvIpinCount).text.toString()
        }
        // The header count copies the bottom count, so both show the same number.
        headView.findViewById<TextView>(R.id.tvfCount).text = findViewById<TextView>(R.id.tvIpinCount).text
        findViewById<MultipleLayout>(R.id.mlLayout).showContent()
    }

    override fun onCommentAdded(comment: CommentBean?) {
    }

    override fun onCommentRemoved(comment: CommentBean?) {
    }

    @SuppressLint("NotifyDataSetChanged")
    override fun onNewsLoaded(relevant: List<NewsBean>?) {
        if (relevant.isNullOrEmpty()) {
            // The related-articles title is hidden when there is nothing to list.
            headView.findViewById<ConstraintLayout>(R.id.titleLayout).visibility = View.GONE
        }
        if (relevant == null) return@onNewsLoaded
        if (relevant.isNotEmpty()) {
            // Related items are marked with isTitle and inserted at the front of _list. A second
            // call would prepend them again in front of the first batch.
            _list.addAll(0, relevant.map { it.apply { isTitle = true } })
            _adapter.notifyDataSetChanged()
        }
    }

}
