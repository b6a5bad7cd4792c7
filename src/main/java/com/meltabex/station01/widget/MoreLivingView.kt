/*
 * Shows live entries from SingleInstancesLiveData in a two-column grid. The constructor sets up
 * the RecyclerView with a MoreLivingAdapter built on listLazy, and rows appear when loadData fills
 * that list and notifies the adapter. loadData fetches the list stored under dataKey and appends
 * it, then switches the TransLayout to its empty state if the list is still empty. A tap opens
 * BallInfoActivity for video_type 0 entries. For any other type it first adds all video_type 1
 * entries to shareElements and then opens ReplayActivity.
 */
package com.meltabex.station01.widget

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.LayoutIds
import app.ViewIds
import app.match.adapter.DefaultRecyclerAdapter
import com.colorful.library.widget.BaseLayout
import com.colorful.library.widget.TransLayout
import com.meltabex.station01.entity.LiveDetailsBean
import com.meltabex.station01.extension.shareElements
import com.meltabex.station01.module.ballInfo.BallInfoActivity
import com.meltabex.station01.module.recommend.procotol.SingleInstancesLiveData
import com.meltabex.station01.module.replay.ReplayActivity
import org.jetbrains.anko.internals.AnkoInternals

@SuppressLint("ViewConstructor")
class MoreLivingView(context: Context, private val dataKey: Int) : BaseLayout(context) {
    /**
     * This is declared above the init block, so it is already initialized when init calls
     * findCachedView.
     */
    private val viewCache: MutableMap<Int, View> = LinkedHashMap()

    override fun getLayoutId(): Int {
        return LayoutIds.moreLivingView
    }

    /**
     * The adapter is built on this list, and loadData appends to it.
     */
    private val listLazy:  ArrayList<LiveDetailsBean > by lazy { ArrayList<LiveDetailsBean>() }

    var adapter: DefaultRecyclerAdapter<LiveDetailsBean>

    init {
        (findCachedView(ViewIds.recyclerView) as RecyclerView).layoutManager = GridLayoutManager(context, 2)
        adapter = MoreLivingAdapter(context, LayoutIds.itemLayout, listLazy)
        (findCachedView(ViewIds.recyclerView) as RecyclerView).adapter = adapter
        // Position indexes listLazy directly, so it must match the order the adapter shows.
        adapter.setOnItemClickListener { view, position ->
            if (listLazy[position].video_type == 0) {
                AnkoInternals.internalStartActivity(
                    context, BallInfoActivity::class.java,
                    arrayOf(
                        "id" to listLazy[position].tournament_id,
                        "memberId" to listLazy[position].member_id,
                        "state" to listLazy[position].state,
                        "type" to listLazy[position].type,
                        "url" to listLazy[position].url
                    )
                )
            } else {
                // This adds every video_type 1 entry in the list, not only the tapped one, before
                // the replay screen opens.
                shareElements.addAll(listLazy.filter { it.video_type == 1 })
                AnkoInternals.internalStartActivity(
                    context, ReplayActivity::class.java,
                    arrayOf(
                        "url" to listLazy[position].video_url,
                        "id" to listLazy[position].id
                    )
                )
            }
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    fun loadData() {
        // A null result skips the append. Results are appended, not replaced, so each call adds to
        // what is already in the list.
        SingleInstancesLiveData.getInstance().getListByType(dataKey)?.also {
            listLazy.addAll(it)
            adapter.notifyDataSetChanged()
        }
        // This runs after the append, so it covers both a null result and an empty one.
        if (listLazy.isEmpty()) {
            (findCachedView(ViewIds.emptyView) as TransLayout).showEmpty()
        }
    }

    // 按 id 查找子 View，并缓存查找结果
    fun findCachedView(id: Int): View? {
        var view = viewCache[id]
        if (view == null) {
            view = findViewById(id)
            // Only found views are cached, so an id with no matching child is searched again on
            // every call.
            if (view != null) {
                viewCache[id] = view
            }
        }
        return view
    }
}
