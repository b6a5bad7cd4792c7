/*
 * Shows four tabbed pages of hot live streams, each a prebuilt MoreLivingView whose index matches
 * a title in titles. initParams must create the views before initView sets the pager adapter and
 * starts loading, because both the adapter and the load callbacks read the views array. A load
 * pushes the fetched list into the shared SingleInstancesLiveData and then asks every page to
 * reload.
 */
package com.meltabex.station01.module.recommend

import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.meltabex.station01.core.BaseAct
import com.meltabex.station01.entity.live.RecommendHotLiveData
import com.meltabex.station01.module.recommend.procotol.SingleInstancesLiveData
import com.meltabex.station01.net.OkClientHelper
import com.meltabex.station01.widget.MoreLivingView
import com.meltabex.station01.widget.PagerSlidingTabStripExtends
import app.LayoutIds
import app.ViewIds
import app.net.ResultCallback

/*
 * 更多热播
 */
class MoreHotLiveActivity : BaseAct() {

    /**
     * Built once and reused, so the pager only adds and removes these same four instances.
     */
    private lateinit var views: Array<MoreLivingView>
    /**
     * Its size sets the page count and must equal the number of views created, or instantiateItem
     * indexes past the array.
     */
    private val titles = arrayListOf("全部", "足球", "篮球", "综合")

    override fun getLayoutResId(): Int {
        return LayoutIds.activity_more_hot_live
    }

    override fun initView() {
        findViewById<ViewPager>(ViewIds.viewPager).adapter = LivingPagerAdapter()
        findViewById<PagerSlidingTabStripExtends>(ViewIds.tabStrip).setViewPager(findViewById<ViewPager>(ViewIds.viewPager))
        loadLiveLists(0)
    }

    override fun initData() {
        findViewById<RelativeLayout>(ViewIds.back).setOnClickListener {
            finish()
        }
    }

    override fun initParams() {
        views = createLivingViews()
    }

    //创建MoreLivingView数组
    private fun createLivingViews(): Array<MoreLivingView> {
        // Each view gets its index from 0 to 3, which matches its tab title.
        return Array(4) {
            MoreLivingView(this, it)
        }
    }

    fun loadLiveLists(page: Int) {
        OkClientHelper.get(this, "live_lists_new/99",
            RecommendHotLiveData::class.java, object : ResultCallback {
                override fun onError(result: Any?) {
                    val liveData = result as RecommendHotLiveData
                    val list = liveData.data.list
                    if (list != null) {
                        // The list is stored only when present, but every page still reloads
                        // either way and reads whatever the singleton already holds.
                        SingleInstancesLiveData.getInstance()
                            .updateData(list, liveData.data.is_video)
                    }
                    for (livingView in views) {
                        livingView.loadData()
                    }
                }

                override fun onSuccess(result: Any?) {
                    // This callback skips the store step and only has every page reload from the
                    // existing shared data.
                    for (livingView in views) {
                        livingView.loadData()
                    }
                }
            }
        )
    }

    inner class LivingPagerAdapter : PagerAdapter() {
        override fun getCount(): Int {
            return titles.size
        }

        /**
         * POSITION_NONE makes the ViewPager drop and rebuild every page whenever the adapter is
         * notified of a change.
         */
        override fun getItemPosition(`object`: Any): Int {
            return POSITION_NONE
        }

        override fun getPageTitle(position: Int): CharSequence? {
            return titles[position]
        }

        override fun isViewFromObject(view: View, `object`: Any): Boolean {
            return view == `object`
        }

        /**
         * Returns the prebuilt view for the position instead of inflating a new one; destroyItem
         * only detaches it, so it can be added again later.
         */
        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val livingView: MoreLivingView = views[position]
            container.addView(livingView)
            return livingView
        }

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            container.removeView(`object` as View)
        }
    }
}
