/*
 * Builds a recommendations screen made of a two-column grid of live items. The grid's header holds
 * a banner carousel and a horizontal strip of hot-match snapshots. initView inflates the header,
 * initAdapter wires the banner and both adapters to their backing lists and starts the first load,
 * and initListener attaches click and refresh handlers. loadData runs a single fetch whose
 * callback clears and refills the three lists, then notifies each adapter. onPageSelected, onPause
 * and onResume share the isBannerPlaying flag to decide when the carousel may auto-scroll.
 */
package com.meltabex.station01.module.recommend

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.common.base.listener.PageListener
import app.common.base.ui.BaseFragment
import common.util.DisplayUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.floatwindow.helper.FloatWindowHelper
import com.github.rubensousa.gravitysnaphelper.GravitySnapRecyclerView
import com.meltabex.station01.R
import app.match.adapter.BannerPagerAdapter
import app.match.adapter.CachedViewHolder
import app.match.adapter.DefaultRecyclerAdapter
import app.net.ResponseMessageUtils
import app.net.ResultCallback
import com.meltabex.station01.entity.LiveDetailsBean
import com.meltabex.station01.entity.live.RecommendHotLiveData
import com.meltabex.station01.extension.shareElements
import com.meltabex.station01.module.ballInfo.BallInfoActivity
import com.meltabex.station01.module.live.SearchMatchActivity
import com.meltabex.station01.module.replay.ReplayActivity
import com.meltabex.station01.net.OkClientHelper
import app.util.TimeFormatter
import com.youth.banner.Banner
import com.youth.banner.config.IndicatorConfig
import com.youth.banner.indicator.RectangleIndicator
import org.jetbrains.anko.startActivity

/** 推荐视图*/
class RecommendFrag : BaseFragment(), PageListener {

    //头布局
    private lateinit var headView: android.view.View
    //Gird列表数据源
    private val mData by lazy { arrayListOf<LiveDetailsBean>() }
    //banner数据源
    private val bannerData by lazy { arrayListOf<LiveDetailsBean>() }
    //快照数据源
    private val snapData by lazy { arrayListOf<LiveDetailsBean>() }
    //Grid 适配器
    private lateinit var adapter: DefaultRecyclerAdapter<LiveDetailsBean>
    //快照 适配器
    private lateinit var snapAdapter: DefaultRecyclerAdapter<LiveDetailsBean>

    //为 1 时隐藏热点球事
    private var isVideo: Int = 0

    //是否处于轮播中
    var isBannerPlaying = false

    override fun getLayoutId() = R.layout.recommend

    /**
     * Gives the RecyclerView a 2-span grid before initAdapter installs the span lookup that relies
     * on this being a GridLayoutManager.
     */
    override fun initView() {
        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager = GridLayoutManager(activity, 2)
        // The header is inflated against the RecyclerView so it gets that parent's layout params,
        // but attachToRoot is false because the grid adapter adds it itself as its header;
        // initAdapter and initListener both read headView, so this must run first.
        headView = LayoutInflater.from(activity).inflate(
            R.layout.recommendHeader,
            requireView().findViewById(R.id.recyclerView),
            false
        )

    }

    /**
     * Reads headView, so it requires initView to have run; it ends by calling loadData(0), which
     * fills the lists that the adapters created here point at.
     */
    override fun initAdapter() {

        //添加监听器
        val banner = headView.findViewById<Banner<*, *>>(R.id.banner).addBannerLifecycleObserver(this)
        //适配器
        banner.setAdapter(object :
            BannerPagerAdapter<LiveDetailsBean>(bannerData) {
            // Binds one carousel page from bannerData, with a placeholder image shown while the
            // cover loads.
            override fun onBindView(
                h: CachedViewHolder?,
                model: LiveDetailsBean?,
                position: Int,
                pageSize: Int
            ) {
                Glide.with(this@RecommendFrag).load(model?.cover).apply(
                    RequestOptions().placeholder(
                        R.drawable.defaultPlaceholder)).into(h!!.findImageView(R.id.bannerImage))
                //设置文本
                val text =  if (model?.video_type == 0 && model.ad_type == 0) {
                    "${if (model.league_name != null) {
                        model.league_name
                    } else {
                        model.league_name_zh
                    }} " +
                            "${if (model.home_name_zh != null) {
                                model.home_name_zh
                            } else {
                                model.home_team_zh
                            }} vs " +
                            "${if (model.away_name_zh != null) {
                                model.away_name_zh
                            } else {
                                model.away_team_zh
                            }}"
                } else {
                    model?.title
                }
                // Sports items that are not ads (video_type 0 and ad_type 0) show "league home vs
                // away", falling back to the *_zh or *_team_zh field when the first choice is
                // null, for example "LeagueA TeamX vs TeamY"; any other item shows its title,
                // which may be null.
                h.findTextView(R.id.bannerTitle).text = text
            }
        })
            .setOnBannerListener { data, position ->
                onBannerClick(data, position)
            }
            .setIndicator(RectangleIndicator(requireContext()))
            .setIndicatorSelectedColor(ContextCompat.getColor(requireContext(), R.color.indicatorSelected))
            .setIndicatorGravity(IndicatorConfig.Direction.RIGHT)
            .setIndicatorMargins(IndicatorConfig.Margins(0,
                0,
                DisplayUtils.dpToPx(requireContext(), 20f).toInt(),
                DisplayUtils.dpToPx(requireContext(), 10f).toInt()))

        //视图列表
        adapter = object: DefaultRecyclerAdapter<LiveDetailsBean>(activity, R.layout.gridItem, mData, headView) {
            // The grid holder's index comes from the item view's tag, and its parity picks the
            // column margins so the gutter between columns is 8dp and the outer edges are 12dp.
            @SuppressLint("SetTextI18n")
            override fun bindItem(holder: CachedViewHolder?, item: LiveDetailsBean) {
                //用于 item 之间的距离
                val index = holder!!.itemView.tag as Int
                val p = holder.findView(R.id.gridItemLayout).layoutParams as LinearLayout.LayoutParams
                // Index 3 is odd, so it gets start 8dp and end 12dp as the right cell; index 2
                // gets start 12dp and end 8dp as the left cell.
                if (index % 2 == 1) {
                    //单数下标 显示在右边
                    p.marginStart = DisplayUtils.dpToPx(activity!!, 8f).toInt()
                    p.marginEnd = DisplayUtils.dpToPx(activity!!, 12f).toInt()

                } else {
                    //反之 显示在左边
                    p.marginEnd = DisplayUtils.dpToPx(activity!!, 8f).toInt()
                    p.marginStart = DisplayUtils.dpToPx(activity!!, 12f).toInt()

                }
                //设置
                holder.findView(R.id.gridItemLayout).layoutParams = p

                //封面
                Glide.with(context).load(item.cover).into(holder.findImageView(R.id.gridCover))
                //用户名
                val name = if (item.video_type == 0) item.username else item.nickname
                // Sports items (video_type 0) show username, and all others show nickname.
                holder.findTextView(R.id.gridName).text = name

                // Both branches set the viewer count and live badge visibility explicitly because
                // holders are reused, so a value left from a previous item would otherwise stay
                // visible.
                if (item.video_type == 0) {
                    //人数
                    holder.findTextView(R.id.gridViewer).text = DisplayUtils.formatCount(item.viewer)
                    //标题
                    val title = "${item.league_name_zh} ${item.home_team_zh} VS ${item.away_team_zh}"
                    holder.findTextView(R.id.gridMatchName).text = title

                    holder.findTextView(R.id.gridViewer).visibility = View.VISIBLE
                    holder.findView(R.id.gridLiveBadge).visibility = View.VISIBLE


                } else {
                    // Non-sports items hide the viewer count and live badge and use their own
                    // title as the caption.
                    holder.findView(R.id.gridLiveBadge).visibility = View.GONE
                    holder.findTextView(R.id.gridMatchName).text = item.title
                    holder.findTextView(R.id.gridViewer).visibility = View.GONE
                }


            }
        }
        (requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager as GridLayoutManager).spanSizeLookup = object: GridLayoutManager.SpanSizeLookup() {
            // The header position spans both columns, and every other position takes one of the
            // two spans.
            override fun getSpanSize(position: Int): Int {
                return if (adapter.isHeaderPosition(position)) 2 else 1
            }
        }
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter

        //直播快照 adapter
        snapAdapter = object: DefaultRecyclerAdapter<LiveDetailsBean>(activity, R.layout.snapItem, snapData) {

            // Snapshot cards are sized from the screen width: on a 1080px screen, 1080 × 0.430 =
            // 464px wide with 1080 × 0.028 = 30px margins, so about two cards fit with a peek of
            // the next.
            val itemWidth = (requireContext().resources.displayMetrics.widthPixels * 0.430).toInt()
            val itemMargin = (requireContext().resources.displayMetrics.widthPixels * 0.028).toInt()

            override fun bindItem(holder: CachedViewHolder?, item: LiveDetailsBean?) {

                // Every card gets a start margin, and only the last also gets an end margin, so
                // there is one margin between cards and the strip ends with a margin too.
                val p = holder!!.itemView.layoutParams as RecyclerView.LayoutParams
                val index = (holder.itemView.tag) as Int
                val size = snapData.size

                //最后下标则button距离边界采用item的margin是
                if (index == (size - 1)) {
                    p.marginEnd = itemMargin
                } else {
                    p.marginEnd = 0
                }
                p.marginStart = itemMargin
                p.width = itemWidth
            // Sports snapshots show league, formatted match time on one line, team names and
            // scores; the placeholder depends on type "1", "2" or anything else.
            if (item?.video_type == 0) {
                holder.findTextView(R.id.snapLeague).text = item.league_name_zh
                //直播时间
                holder.findTextView(R.id.snapTime).text = TimeFormatter.formatTime(item.match_time_int).replace("\n", " ")
                holder.findTextView(R.id.snapHomeName).text = item.home_team_zh
                holder.findTextView(R.id.snapAwayName).text = item.away_team_zh
                holder.findTextView(R.id.snapHomeScore).text = item.home_score
                holder.findTextView(R.id.snapAwayScore).text = item.away_score

                Glide.with(this@RecommendFrag).load(item.home_logo).apply(
                    RequestOptions().placeholder(when (item.type) { "1" -> R.mipmap.typeOneImage; "2" -> R.mipmap.typeTwoImage; else -> R.mipmap.defaultImage})).into(holder.findImageView(R.id.snapHomeLogo))
                Glide.with(this@RecommendFrag).load(item.away_logo).apply(
                    RequestOptions().placeholder(when (item.type) { "1" -> R.mipmap.typeOneImage; "2" -> R.mipmap.typeTwoImage; else -> R.mipmap.defaultImage})).into(holder.findImageView(R.id.snapImage))

                // The replay badge is shown only for non-sports snapshots, and it is reset here so
                // recycled holders do not keep it.
                holder.findView(R.id.snapReplayBadge).visibility = View.GONE
            } else {
                // Non-sports snapshots reuse snapLeague for the title, and snapTime is blanked so
                // a previous match time does not remain.
                holder.findView(R.id.snapReplayBadge).visibility = View.VISIBLE
                Glide.with(this@RecommendFrag).load(item!!.cover).into(holder.findImageView(R.id.snapImage))
                holder.findTextView(R.id.snapLeague).text = item.title
                holder.findTextView(R.id.snapTime).text = ""
            }

            }
        }

        // The snapshot strip lives inside the header, so it must be wired after headView exists.
        headView.findViewById<GravitySnapRecyclerView>(R.id.snapRecycler).adapter = snapAdapter

        //获取数据
        loadData(0)
    }

    /**
     * Needs adapter and snapAdapter from initAdapter, and headView from initView, all to be set
     * already.
     */
    override fun initListener() {
        adapter.setOnItemClickListener { view, position ->
            onGridItemClick(view, position)
        }
        snapAdapter.setOnItemClickListener { view, position ->
            onSnapItemClick(view, position)
        }
        requireView().findViewById<TextView>(R.id.searchText).setOnClickListener {
            onSearchClick(it)
        }
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).setOnRefreshListener {
            onRefresh()
        }

        headView.findViewById<ConstraintLayout>(R.id.moreLayout).setOnClickListener {
            onMoreClick(it)
        }

    }

    /**
     * 网格回调
     * */
    private fun onGridItemClick(view: View, position: Int) {

        // Any floating video window is dismissed before moving to another screen.
        if (FloatWindowHelper.find("float_window_video") != null) {
            FloatWindowHelper.dismiss("float_window_video")
        }
        //体育直播
        if (mData[position].video_type == 0)
            // Sports items open the match detail screen with tournament, member, state, type and
            // url extras. Every other item copies the whole grid list into shareElements and opens
            // the replay screen with its video_url and id.
            requireActivity().startActivity<BallInfoActivity>("id" to mData[position].tournament_id, "memberId" to mData[position].member_id, "state" to mData[position].state, "type" to mData[position].type, "url" to mData[position].url)
        //其他视频进入回放页
        else {
            shareElements.addAll(mData)
            requireActivity().startActivity<ReplayActivity>("url" to mData[position].video_url, "id" to mData[position].id)
        }
    }

    /**
     * 快照回调
     * */
    private fun onSnapItemClick(view: View, position: Int) {
        if (FloatWindowHelper.find("float_window_video") != null) {
            FloatWindowHelper.dismiss("float_window_video")
        }
        //体育直播
        if (snapData[position].video_type == 0)
            // Only sports snapshots navigate, and taps on other snapshots do nothing here.
            requireActivity().startActivity<BallInfoActivity>("id" to snapData[position].tournament_id, "memberId" to snapData[position].member_id, "state" to snapData[position].state, "type" to snapData[position].type, "url" to snapData[position].url)
    }

    /**
     * 搜索回调
     * */
    private fun onSearchClick(view: View) {
        requireActivity().startActivity<SearchMatchActivity>()
    }
    /**
     * banner回调
     * */
    private fun onBannerClick(data: Any?, position: Int) {
        // Banner clicks route by jump_type first and only fall back to video_type when jump_type
        // is neither 1 nor 2.
        if (FloatWindowHelper.find("float_window_video") != null) {
            FloatWindowHelper.dismiss("float_window_video")
        }
        // The carousel hands back the clicked bannerData element, which is cast here.
        val bean = data as LiveDetailsBean
        //外部链接
        if (bean.jump_type == 2) {
            // jump_type 2 opens bean.url in whatever app handles ACTION_VIEW. Any exception, for
            // example when no app can handle the intent, is swallowed, so the click simply does
            // nothing.
            try {
                //打开浏览器
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(bean.url)))
            } catch (e: Exception) {
            }
        } else if (bean.jump_type == 1) {
            //跳转到球类详情页
            try {
                // jump_type 1 opens the detail screen with only memberId, set from uid.
                requireActivity().startActivity<BallInfoActivity>("memberId" to bean.uid)
            } catch (e: Exception) {
            }
        }
        //体育直播
        else if (bean.video_type == 0) {
            // Sports banners open the detail screen with the same extras as a grid click.
            requireActivity().startActivity<BallInfoActivity>("id" to bean.tournament_id, "memberId" to bean.member_id, "state" to bean.state, "type" to bean.type, "url" to bean.url)
        }
        //其他视频进入回放页
        else {
            // The replay path shares the grid list mData, not bannerData, before opening the
            // replay screen.
            shareElements.addAll(mData)
            requireActivity().startActivity<ReplayActivity>("url" to bean.video_url, "id" to bean.id)
        }
    }

    //轮播状态
    override fun onPageSelected(pageStatus: Int) {

        // On pageStatus 2, and only while resumed and not already marked as playing, the data is
        // reloaded and auto-scroll starts; while resumed, any other status stops auto-scroll.
        if (pageStatus == 2 && !isBannerPlaying && isResumed) {

            //切换到当前页时更新一次数据
            loadData(0)

            // headView is lateinit, and this callback can arrive before initView, so the
            // initialized check avoids an UninitializedPropertyAccessException.
            if (this::headView.isInitialized)
                headView.findViewById<Banner<*, *>>(R.id.banner).start()

        } else if (isResumed) {
            if (this::headView.isInitialized)
                headView.findViewById<Banner<*, *>>(R.id.banner).stop()
        }
        // The flag is updated even when the fragment is not resumed, so onResume can restart the
        // carousel later.
        isBannerPlaying = pageStatus == 2

    }

    /**
     * Auto-scroll is stopped only when the flag says this page is the active one; onResume
     * restarts it under the same condition.
     */
    override fun onPause() {
        super.onPause()
        if (isBannerPlaying) {
            if (this::headView.isInitialized)
                headView.findViewById<Banner<*, *>>(R.id.banner).stop()
        }
    }


    override fun onResume() {
        super.onResume()
        if (isBannerPlaying) {
            if (this::headView.isInitialized)
                headView.findViewById<Banner<*, *>>(R.id.banner).start()
        }
    }

    /**
     * 刷新
     * */
    private fun onRefresh() {
        // Swipe-to-refresh always reloads the first page.
        loadData(0)
    }

    /**
     * 查看更多热门直播
     * */
    private fun onMoreClick(view: View) {
        requireActivity().startActivity<MoreHotLiveActivity>()
    }

    /**
     * Only page 0 does anything, and any other page value returns without a request.
     */
    fun loadData(page: Int) {
        if (page == 0)
            OkClientHelper.fetch(
                activity,
                "new_index",
                RecommendHotLiveData::class.java,
                object : ResultCallback {
                    override fun onSuccess(response: Any?) {
                        // requireView throws once the fragment's view is gone, so this spinner
                        // reset is wrapped to let a late callback finish.
                        try {
                            requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isRefreshing = false
                        } catch (e: Exception) {
                        }
                        showToast(ResponseMessageUtils.getMessage(response))
                    }

                    @SuppressLint("NotifyDataSetChanged")
                    override fun onError(response: Any?) {
                        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isRefreshing = false
                        response as RecommendHotLiveData
                        // is_video is kept in isVideo and later decides whether the snapshot strip
                        // is shown.
                        isVideo = response.data.is_video
                        // Each list is cleared before refilling, so a missing or empty section in
                        // the response leaves that section empty instead of showing old items.
                        response.data?.let { data ->
                            //列表
                            mData.clear()
                            if (data.recommend != null && data.recommend.isNotEmpty()) {
                                mData.addAll(data.recommend)
                            }
                            // The grid, banner and snapshot adapters hold references to mData,
                            // bannerData and snapData, so each needs a notify after its list is
                            // replaced.
                            adapter.notifyDataSetChanged()
                            //banner
                            bannerData.clear()
                            if (data.banner != null && data.banner.isNotEmpty()) {
                                bannerData.addAll(data.banner)
                            }
                            headView.findViewById<Banner<*, *>>(R.id.banner).adapter.notifyDataSetChanged()
                            //球事
                            snapData.clear()
                            if (data.hot_matches != null && data.hot_matches.isNotEmpty()) {
                                snapData.addAll(data.hot_matches)
                            }
                            snapAdapter.notifyDataSetChanged()

                        }

                        //是否显示热点球事
                        if (isVideo == 1) {
                            // isVideo 1 hides the snapshot strip and its icon, and any other value
                            // shows them.
                            headView.findViewById<GravitySnapRecyclerView>(R.id.snapRecycler).visibility = View.GONE
                            headView.findViewById<ImageView>(R.id.snapIcon).visibility = View.GONE
                        } else {
                            headView.findViewById<GravitySnapRecyclerView>(R.id.snapRecycler).visibility = View.VISIBLE
                            headView.findViewById<ImageView>(R.id.snapIcon).visibility = View.VISIBLE
                        }

                    }

                }
            )
    }

}
