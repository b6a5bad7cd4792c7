/*
 * Shows a paged list of match recordings split into category tabs, with pull-to-refresh and
 * load-more. Categories fetched from videos/cate fill titles, and setupTabs turns titles into
 * TabLayout tabs. Selecting a tab sets category, resets page to 1 and fetches a page of videos
 * into mData, which the adapter binds. The response's next flag decides whether load-more stays
 * armed. initView must run before initListener because adapter is lateinit, and views come from a
 * cache cleared in onDestroyView.
 */
package com.meltabex.station01.module.video

import android.annotation.SuppressLint
import android.graphics.Typeface
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewTreeObserver
import android.widget.TextView
import androidx.annotation.IdRes
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.common.base.listener.PageListener
import app.common.base.ui.BaseFragment
import app.DrawableRes
import app.LayoutIds
import app.ViewIds
import app.match.adapter.CachedViewHolder
import app.match.adapter.DefaultRecyclerAdapter
import app.net.ResultCallback
import com.colorful.library.widget.TransLayout
import com.google.android.material.tabs.TabLayout
import com.meltabex.station01.core.adapter.ELoadState
import com.meltabex.station01.entity.RecordCateData
import com.meltabex.station01.entity.RecordVideoBean
import com.meltabex.station01.entity.RecordVideoData
import com.meltabex.station01.entity.ScheduleDateBean
import com.meltabex.station01.net.OkClientHelper
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import org.jetbrains.anko.internals.AnkoInternals

class VideoFragment: BaseFragment(), PageListener {
    /**
     * Backing list handed to the adapter by reference: page 1 replaces its contents and later
     * pages append to it.
     */
    private  val mData:ArrayList<RecordVideoBean> by lazy {
        ArrayList()
    }
    /**
     * Index matches tab position; entry 0 is the default "qb" entry added in initData until
     * categories arrive.
     */
    private  val titles:ArrayList<ScheduleDateBean> by lazy {
        ArrayList()
    }
    private lateinit var adapter: DefaultRecyclerAdapter<RecordVideoBean>
    /**
     * Together with category this builds the request path, e.g. page 2 and "qb" give
     * videos/qb?page=2.
     */
    private var page = 1
    private var category = "qb"

    private fun refreshData(){
        page = 1
        // Categories are fetched again only while nothing beyond the default entry has arrived;
        // the video list always restarts at page 1.
        if(titles.isEmpty() || titles.size == 1){
            loadData(0)
        }
        loadData(1)
    }
    private fun openDetails(view: View, position:Int){
        // Passes the tapped row's match_id and video_type as the "id" and "type" extras of the
        // details screen.
        AnkoInternals.internalStartActivity(requireActivity(),
            RecordDetailsActivity::class.java,
            arrayOf("id" to mData[position].match_id,
                "type" to mData[position].video_type))
    }

    private fun loadNextPage(){
        // Bumps the page before fetching, so the request asks for the page after the last one
        // loaded.
        page += 1
        loadData(1)
    }

    // 0 loads the categories, 1 loads a page of videos of the current category
    fun loadData(type:Int){
        when(type){
            1->{
                // The adapter's load state and the refresh spinner are updated in both callbacks
                // below.
                OkClientHelper.get(activity, "videos/$category?page=$page", RecordVideoData::class.java, object:ResultCallback{
                    override fun onSuccess(t: Any?) {
                        adapter.setLoadState(ELoadState.EMPTY)
                        findViewCached<SwipeRefreshLayout>(ViewIds.refreshLayout).isRefreshing = false
                    }

                    @SuppressLint("NotifyDataSetChanged")
                    override fun onError(t: Any?) {
                        findViewCached<SwipeRefreshLayout>(ViewIds.refreshLayout).isRefreshing = false
                        // The response is read in this callback and cast to RecordVideoData; a
                        // code other than 200 leaves the list, load state and empty view
                        // unchanged.
                        val data = t as RecordVideoData
                        if(data.code == 200){
                            // Page 1 replaces the list, while any later page is appended, e.g.
                            // page 3 adds its items after those of pages 1 and 2.
                            if(page == 1){
                                mData.clear()
                            }
                            data.data?.list?.let {
                                mData.addAll(it)
                            }
                            adapter.notifyDataSetChanged()
                            // Only next == 1 re-arms load-more; any other value, including a
                            // missing data block, sets EMPTY so no further page is requested.
                            if(data.data?.next == 1){
                                adapter.setLoadState(ELoadState.READY)
                            }else{
                                adapter.setLoadState(ELoadState.EMPTY)
                            }
                            findViewCached<SwipeRefreshLayout>(ViewIds.refreshLayout).isRefreshing = false
                            // The empty view shows for an empty list and the list otherwise.
                            if(mData.isEmpty()){
                                findViewCached<TransLayout>(ViewIds.transLayout).showEmpty()
                            }else{
                                findViewCached<TransLayout>(ViewIds.transLayout).showContent()
                            }
                        }
                    }
                })
            }
            0->{
                OkClientHelper.get(activity, "videos/cate", RecordCateData::class.java, object:ResultCallback{
                    // Only stops the refresh spinner; the category list is left as it is.
                    override fun onSuccess(t: Any?) {
                        findViewCached<SwipeRefreshLayout>(ViewIds.refreshLayout).isRefreshing = false
                    }

                    override fun onError(t: Any?) {
                        val result = t as RecordCateData
                        if(result.code == 200){
                            titles.clear()
                            // map finishes before addAll runs, so a null cate or name throws
                            // before anything is added, leaving titles empty and the tabs as they
                            // were; the exception is swallowed.
                            try{
                                titles.addAll(result.data.map {
                                    ScheduleDateBean(it.cate!!, it.name!!)
                                })
                                setupTabs()
                            }catch (ignore:Exception){}
                        }
                    }
                })
            }
        }
    }
    override fun getLayoutId(): Int  = LayoutIds.fragmentVideo
    //视图初始化
    override fun initView(){
        // Binds each row's title, score, team names, time and both team avatars, with a default
        // avatar shown while an image loads.
        adapter = object: DefaultRecyclerAdapter<RecordVideoBean>(activity, LayoutIds.itemRecordVideo, mData){
            override fun bindItem(holder: CachedViewHolder?, item: RecordVideoBean?) {
                holder!!.findTextView(ViewIds.matchTitle).text = item!!.match_title
                Glide.with(this@VideoFragment)
                    .load(item.home_avatar)
                    .apply(RequestOptions().placeholder(DrawableRes.defaultAvatar)).into(holder.findImageView(ViewIds.homeAvatar))
                Glide.with(this@VideoFragment)
                    .load(item.away_avatar)
                    .apply(RequestOptions().placeholder(DrawableRes.defaultAvatar)).into(holder.findImageView(ViewIds.awayAvatar))
                holder.findTextView(ViewIds.score).text = item.score
                holder.findTextView(ViewIds.homeTeamName).text = item.home_team_name
                holder.findTextView(ViewIds.awayTeamName).text = item.away_team_name
                holder.findTextView(ViewIds.matchTime).text = item.match_time
            }
        }
        findViewCached<RecyclerView>(ViewIds.recyclerView).apply {
            adapter = this@VideoFragment.adapter
            // The footer is inflated without being attached, and the recycler's own layoutManager
            // is passed along to the adapter.
            this@VideoFragment.adapter.attachLoadMore(this, layoutManager, LayoutInflater.from(requireContext())
                .inflate(LayoutIds.loadMoreFooter, this, false))
        }
        // Starting in EMPTY keeps load-more from firing until a page reports next == 1.
        adapter.setLoadState(ELoadState.EMPTY)
        // Categories and the first video page are requested together, so the default category is
        // listed before the tabs are rebuilt.
        loadData(0)
        loadData(1)
    }
    //各种事件监听
    override fun initListener() {
        findViewCached<SwipeRefreshLayout>(ViewIds.refreshLayout).setOnRefreshListener {
            refreshData()
        }

        adapter.setOnItemClickListener { view, position ->
            openDetails(view, position)
        }

        adapter.setOnLoadMoreListener {
            loadNextPage()
        }

        findViewCached<TabLayout>(ViewIds.tabLayout).addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                // Restyles every tab on each selection, giving the selected tab 14sp bold and the
                // others 20sp regular; the label is taken as the tab view's second child.
                for (i in 0 until findViewCached<TabLayout>(ViewIds.tabLayout).tabCount) {
                    val tabAt = findViewCached<TabLayout>(ViewIds.tabLayout).getTabAt(i)
                    val tabView = tabAt?.view
                    val child = tabView?.getChildAt(1) as TextView?
                    child?.let {
                        if(tabAt == tab){
                            it.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14F)
                            it.typeface = Typeface.DEFAULT_BOLD
                        }else{
                            it.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20F)
                            it.typeface = Typeface.DEFAULT
                        }
                    }
                }
                // Errors are swallowed here, such as a null tab or a position past the end of
                // titles.
                try{
                    page = 1
                    category = titles[tab!!.position].date
                    loadData(1)
                }catch (ignore: Exception){}
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
            }

            override fun onTabReselected(tab: TabLayout.Tab) {
            }

        })
    }
    //数据初始化
    override fun initData() {
        findViewCached<TextView>(ViewIds.titleText).text = "录像"
        // Seeds one default entry so a tab exists before the category request returns.
        titles.add(ScheduleDateBean("qb", "全部"))
        findViewCached<TabLayout>(ViewIds.tabLayout).tabMode = TabLayout.MODE_SCROLLABLE
        setupTabs()
    }

    private fun setupTabs(){
        // Tabs are rebuilt from scratch, so calling setupTabs again replaces the earlier tabs
        // instead of adding to them.
        findViewCached<TabLayout>(ViewIds.tabLayout).removeAllTabs()
        titles.indices.forEach {
            findViewCached<TabLayout>(ViewIds.tabLayout).addTab(findViewCached<TabLayout>(ViewIds.tabLayout).newTab().setText(titles[it].title).also { tab ->
                if(it == 0){
                    (tab.view.getChildAt(1) as TextView).textSize = 17F
                    (tab.view.getChildAt(1) as TextView).typeface = Typeface.DEFAULT_BOLD
                }else{
                    (tab.view.getChildAt(1) as TextView).typeface = Typeface.DEFAULT
                    (tab.view.getChildAt(1) as TextView).textSize = 14F
                }
            })
        }

        // Select the first tab once the tabs have been laid out
        val observer = findViewCached<TabLayout>(ViewIds.tabLayout).viewTreeObserver
        // The listener removes itself on its first layout pass, so each setupTabs call selects tab
        // 0 just once.
        observer.addOnGlobalLayoutListener(object :ViewTreeObserver.OnGlobalLayoutListener{
            override fun onGlobalLayout() {
                findViewCached<TabLayout>(ViewIds.tabLayout).viewTreeObserver.removeOnGlobalLayoutListener(this)
                findViewCached<TabLayout>(ViewIds.tabLayout).getTabAt(0)?.select()
            }
        })
    }

    override fun onPageSelected(position : Int) {

    }

    /**
     * Keyed by id alone, so lookups through any receiver share entries; it is emptied when the
     * fragment's view is destroyed.
     */
    private val viewCache:MutableMap<Int, View> by lazy {
        mutableMapOf()
    }
    override fun clearViewCache(){
        viewCache.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    /**
     * Searches from the fragment's root view, which is null once that view is gone.
     */
    fun <T: View> Fragment.findViewCached(@IdRes id:Int):T = view.findViewCached(id)

    // Looks a view up once and keeps it until the fragment's view is destroyed
    @Suppress("UNCHECKED_CAST")
    fun <T: View> View?.findViewCached(@IdRes id:Int):T {
        val cache = viewCache[id]
        return if(cache != null){
            cache as T
        }else{
            // A null receiver or a missing id is never cached, so the next call searches again.
            val view:T? = this?.findViewById(id)
            if(view != null){viewCache[id] = view }
            view as T
        }
    }
}
