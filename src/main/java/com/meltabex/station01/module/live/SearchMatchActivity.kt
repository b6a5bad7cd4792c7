/*
 * Runs a search screen built from a text field, a three-page pager whose tabs and pages stay in
 * step, hot-key chips loaded once from the hot_key request, and a search history kept as a JSON
 * array string in private SharedPreferences. The keyboard's search key, a hot-key chip and a
 * history chip all fill the field and call loadData(0), which sends the term as a match_search
 * request. The request callback either shows an empty-state message or splits the result across
 * the three prebuilt page views held in views. Every history change is written to preferences and
 * then redrawn by refreshHistory, the only place historyList is rebuilt.
 */
package com.meltabex.station01.module.live

import android.content.Context
import android.content.SharedPreferences
import android.net.Uri
import android.text.Html
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.meltabex.station01.core.BaseAct
import com.meltabex.station01.entity.HotKeyData
import com.meltabex.station01.entity.SearchAllBallData
import com.meltabex.station01.net.OkClientHelper
import com.meltabex.station01.widget.CustomFlowTables
import com.meltabex.station01.widget.MultipleLayout
import com.meltabex.station01.widget.searchMatch.SearchAllMatchView
import com.meltabex.station01.widget.searchMatch.SearchAnchorView
import com.meltabex.station01.widget.searchMatch.SearchLivingView
import app.LayoutIds
import app.StringRes
import app.ViewIds
import app.event.ChangeItemEvent
import app.dialog.ChoiceDialog
import app.net.ResultCallback
import common.util.DisplayUtils
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONArray
import org.json.JSONException

class SearchMatchActivity : BaseAct() {

    /**
     * The value stored under historyKey is a JSON array of strings such as ["a","b"], and every
     * reader falls back to "[]" when the key is absent.
     */
    private val prefsName = "SearchHistoryPrefs"
    private val historyKey = "history"


    /**
     * Stays null until the hot_key callback runs, and keeps the same order as the chips in
     * flowHotKey so a clicked chip position indexes it directly.
     */
    private var hotKeys: List<String>? = null

    /**
     * Matches the order of the chips in flowHistory, so onHistoryItemClick can use the clicked
     * position as an index here and in the stored array.
     */
    private var historyList: List<String>? = null
    /**
     * While true, history chips show their delete icon and a click removes that entry instead of
     * searching.
     */
    private var historyEditMode: Boolean = false
    override fun getLayoutResId(): Int {
        return LayoutIds.activity_search_match
    }

    override fun initView() {
        // Must run before refreshHistory, which reads the lateinit sharedPreferences and would
        // throw if it were not yet set.
        sharedPreferences = getSharedPreferences(prefsName, Context.MODE_PRIVATE)
        refreshHistory()
        // Paired with unregister in onDestroy so changeItemEvent stops receiving events once the
        // screen is gone.
        EventBus.getDefault().register(this)
        findViewById<ViewPager>(ViewIds.viewPager)!!.adapter = SearchPagerAdapter()
        // Tabs are added in the same order as the views array, so tab i always corresponds to
        // pager page i.
        val tvs = arrayOf("全部", "主播", "直播")
        for (tv in tvs) {
            findViewById<TabLayout>(ViewIds.tabLayout)!!.addTab(findViewById<TabLayout>(ViewIds.tabLayout)!!.newTab().setText(tv))
        }
        // Status 1 asks for hot keys; status 0 runs a keyword search on the field text.
        loadData(1)
    }

    override fun initData() {
        findViewById<TextView>(ViewIds.tvCancel)!!.setOnClickListener {
            onSearchIconClick(it)
        }
        findViewById<EditText>(ViewIds.etContent)!!.setOnEditorActionListener(TextView.OnEditorActionListener  { v, actionId, event ->
            onEditorSearchAction(v, actionId, event)
        })
        // This listener and the tab listener below drive each other so that a swipe selects the
        // matching tab and a tab tap moves the pager.
        findViewById<ViewPager>(ViewIds.viewPager)!!.addOnPageChangeListener(object :
            ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                findViewById<TabLayout>(ViewIds.tabLayout)!!.getTabAt(position)?.select()
            }
        })
        findViewById<TabLayout>(ViewIds.tabLayout)!!.addOnTabSelectedListener(object :
            TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                findViewById<ViewPager>(ViewIds.viewPager)!!.currentItem = tab?.position ?: 0
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {

            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {

            }

        })
        findViewById<CustomFlowTables>(ViewIds.flowHotKey)!!.setOnItemClickListener { view, position ->
            onHotKeyClick(view, position)
        }
        findViewById<CustomFlowTables>(ViewIds.flowHistory)!!.setOnItemClickListener { view, position ->
            onHistoryItemClick(view, position)
        }
        findViewById<RelativeLayout>(ViewIds.rlBack)!!.setOnClickListener { onBackClick(it) }
        findViewById<ImageView>(ViewIds.ivEditHistory)!!.setOnClickListener { onEditModeOn(it) }
        findViewById<TextView>(ViewIds.tvFinish)!!.setOnClickListener{ onEditModeOff(it) }
        findViewById<TextView>(ViewIds.tvClearHistory)!!.setOnClickListener{ onClearHistoryClick(it) }
    }

    override fun initParams() {
        // The three page views are created once and reused; the adapter and the search callback
        // both index this array, so it must be set before either touches it.
        views = arrayOf(SearchAllMatchView(this), SearchAnchorView(this), SearchLivingView(this))
    }

    /**
     * Brings back the default panel by showing flSearchDefault, hiding the empty text and tabs,
     * and clearing the field.
     */
    fun onSearchIconClick(view: View) {
        val searchTerm = findViewById<EditText>(ViewIds.etContent)!!.text.toString().trim()
        if (searchTerm.isEmpty()) {
            finish()
        }
        findViewById<FrameLayout>(ViewIds.flSearchDefault)!!.visibility = View.VISIBLE
        findViewById<TextView>(ViewIds.tvEmpty)!!.visibility = View.GONE
        findViewById<TabLayout>(ViewIds.tabLayout)!!.visibility = View.GONE
        findViewById<EditText>(ViewIds.etContent)!!.setText("")
    }

    /**
     * Consumes every IME search action, even with an empty field, while other actions return false
     * so default handling goes on; the search is skipped when DisplayUtils.isEmpty reports the
     * field empty.
     */
    private fun onEditorSearchAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
        if (actionId == EditorInfo.IME_ACTION_SEARCH  ) {
            if (!DisplayUtils.isEmpty(findViewById<EditText>(ViewIds.etContent)!!, 0)) {
                loadData(0)
                hideKeyboard()
                // Saved after loadData so the stored term is the same trimmed text that was sent,
                // and refreshHistory then redraws the chips with it.
                saveHistoryItem(findViewById<EditText>(ViewIds.etContent)!!.text.toString().trim())
                refreshHistory()
            }
            return true
        }
        return false
    }

    /**
     * Puts the chosen hot key into the field, moves the cursor to its end, then runs the same
     * keyword search as the keyboard action.
     */
    private fun onHotKeyClick(view: View?, position: Int) {
        findViewById<EditText>(ViewIds.etContent)!!.setText(hotKeys?.get(position))
        findViewById<EditText>(ViewIds.etContent)!!.setSelection(hotKeys?.get(position)?.length ?: 0)
        loadData(0)
    }

    /**
     * In edit mode a click deletes the entry at that position; otherwise it searches for it the
     * same way a hot-key click does.
     */
    private fun onHistoryItemClick(view: View?, position: Int) {
        if (historyEditMode) {
            removeHistoryItem(position)
        } else {
            findViewById<EditText>(ViewIds.etContent)!!.setText(historyList?.get(position))
            findViewById<EditText>(ViewIds.etContent)!!.setSelection(historyList?.get(position)?.length ?: 0)
            loadData(0)
        }
    }
    fun onBackClick(view: View) {
        finish()
    }
    /**
     * The flag is flipped rather than set, so this and onEditModeOff alternate it; refreshHistory
     * then shows or hides every delete icon.
     */
    fun onEditModeOn(view: View) {
        findViewById<TextView>(ViewIds.tvClearHistory)!!.visibility = View.VISIBLE
        findViewById<TextView>(ViewIds.tvFinish)!!.visibility = View.VISIBLE
        findViewById<ImageView>(ViewIds.ivEditHistory)!!.visibility = View.GONE
        historyEditMode = !historyEditMode
        refreshHistory()
    }
    fun onEditModeOff(view: View) {
        findViewById<TextView>(ViewIds.tvClearHistory)!!.visibility = View.GONE
        findViewById<TextView>(ViewIds.tvFinish)!!.visibility = View.GONE
        findViewById<ImageView>(ViewIds.ivEditHistory)!!.visibility = View.VISIBLE
        historyEditMode = !historyEditMode
        refreshHistory()
    }
    /**
     * Clearing only happens after the dialog's confirm button is pressed.
     */
    fun onClearHistoryClick(view: View) {
        ChoiceDialog(this).setContent("历史搜索删除后不可恢复，是否删除？",
            "删除"
        ).setOnConfirmListener {
            onConfirmClearHistory(it)
        }.show()
    }
    fun onConfirmClearHistory(view: View) {
        clearHistory(view)
    }

    /**
     * Parses the stored string again instead of using historyList, drops index position when it is
     * below the array length, and ignores larger positions; malformed stored JSON is printed and
     * left as it is.
     */
    fun removeHistoryItem(position: Int) {
        val existingHistory = sharedPreferences.getString(historyKey, "[]") ?: "[]"
        try {
            val historyArray = JSONArray(existingHistory)
            if (position < historyArray.length()) {
                historyArray.remove(position)
                val editor = sharedPreferences.edit()
                editor.putString(historyKey, historyArray.toString())
                editor.apply()
                refreshHistory()
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    fun hideKeyboard() {
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(findViewById<EditText>(ViewIds.etContent)!!.windowToken, 0)
    }
    /**
     * Lets other components switch the pager page; onPageSelected then selects the matching tab.
     */
    @Subscribe(threadMode = ThreadMode.MAIN) // 定义在主线程执行
    fun changeItemEvent(event: ChangeItemEvent) {
        findViewById<ViewPager>(ViewIds.viewPager)!!.currentItem = event.position;
    }
    /**
     * Removes the key itself, so later reads fall back to "[]" and refreshHistory hides the
     * history panel.
     */
    fun clearHistory(view: View) {
        val editor = sharedPreferences.edit()
        editor.remove(historyKey)
        editor.apply()
        refreshHistory()
    }
    /**
     * Rebuilds historyList and the chip views from storage; if the stored string fails to parse,
     * historyList keeps its previous value.
     */
    fun refreshHistory() {
        val existingHistory = sharedPreferences.getString(historyKey, "[]") ?: "[]"
        try {
            val historyArray = JSONArray(existingHistory)
            val list: MutableList<String> = ArrayList()
            historyList = list
            for (i in 0 until historyArray.length()) {
                list.add(historyArray.getString(i))
            }
            // The whole history panel is hidden when there are no entries.
            findViewById<FrameLayout>(ViewIds.flHistory)!!.setVisibility(if (list.isEmpty()) View.GONE else View.VISIBLE)
            findViewById<CustomFlowTables>(ViewIds.flowHistory)!!.removeAllViews()
            for (item in list) {
                val view: View = View.inflate(this, LayoutIds.item_search_history, null)
                view.findViewById<TextView>(ViewIds.tvName)!!.text = item
                view.findViewById<ImageView>(ViewIds.ivDelete)!!.setVisibility(if (historyEditMode) View.VISIBLE else View.GONE)
                findViewById<CustomFlowTables>(ViewIds.flowHistory)!!.addView(view)
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }
    fun loadData(status: Int) {
        when (status) {
            0 -> {
                //全部数据
                findViewById<MultipleLayout>(ViewIds.multipleLayout)!!.showProgress()
                // The trimmed field text is URL-encoded with Uri.encode, so "a b" is sent as
                // keyword=a%20b.
                OkClientHelper.request(this, "match_search?keyword=${Uri.encode(findViewById<EditText>(ViewIds.etContent)!!.text.toString().trim())}",
                    SearchAllBallData::class.java,
                    object :
                        ResultCallback {
                        override fun onSuccess(result: Any?) {

                            findViewById<MultipleLayout>(ViewIds.multipleLayout)!!.showContent()
                            findViewById<TabLayout>(ViewIds.tabLayout)!!.visibility = View.GONE
                            // The keyword is HTML-escaped before it goes into the formatted
                            // string, so typing "<b>" shows as literal text "&lt;b&gt;" instead of
                            // bold markup.
                            findViewById<TextView>(ViewIds.tvEmpty)!!.text = Html.fromHtml(String.format(getString(StringRes.string_search_empty_content),

                                TextUtils.htmlEncode(findViewById<EditText>(ViewIds.etContent)!!.text.toString().trim()))
                            )
                            findViewById<FrameLayout>(ViewIds.flSearchDefault)!!.visibility = View.VISIBLE
                            findViewById<TextView>(ViewIds.tvEmpty)!!.visibility = View.VISIBLE
                        }

                        // Receives the parsed SearchAllBallData and chooses between the empty
                        // state and the result pages.
                        override fun onError(
                            error: Any?

                        ) {
                            error as SearchAllBallData
                            val data = error.data

                            //data.isEmpty
                            if (data == null || (data.ball.isNullOrEmpty() && data.anchor_list.isNullOrEmpty() && data.match_list.isNullOrEmpty())) {
                                findViewById<FrameLayout>(ViewIds.flSearchDefault)!!.visibility = View.VISIBLE
                                findViewById<TextView>(ViewIds.tvEmpty)!!.visibility = View.VISIBLE
                                findViewById<TabLayout>(ViewIds.tabLayout)!!.visibility = View.GONE
                                findViewById<TextView>(ViewIds.tvEmpty)!!.text = Html.fromHtml(String.format(getString(StringRes.string_search_empty_content),

                                    TextUtils.htmlEncode(findViewById<EditText>(ViewIds.etContent)!!.text.toString().trim()))
                                )
                                findViewById<MultipleLayout>(ViewIds.multipleLayout)!!.showContent()
                                return
                            }
                            findViewById<FrameLayout>(ViewIds.flSearchDefault)!!.visibility = View.GONE
                            // Each page gets its own slice: page 0 takes the whole data, page 1
                            // takes anchor_list and page 2 takes ball.
                            findViewById<TabLayout>(ViewIds.tabLayout)!!.visibility = View.VISIBLE

                            (views[0] as SearchAllMatchView).setData(data)
                            (views[1] as SearchAnchorView).setData(data.anchor_list)
                            (views[2] as   SearchLivingView).setData(data.ball)
                            findViewById<MultipleLayout>(ViewIds.multipleLayout)!!.showContent()

                        }
                    })
            }
            1 ->
                //热门搜索
                OkClientHelper.request(this, "hot_key", HotKeyData::class.java,
                    object :
                        ResultCallback {
                        override fun onSuccess(result: Any?) {

                        }

                        override fun onError(
                            error: Any?
                        ) {
                            // The hot-key list arrives as the HotKeyData payload of this callback.
                            error as HotKeyData
                            //hotKeys
                            findViewById<CustomFlowTables>(ViewIds.flowHotKey)!!.removeAllViews()
                            // hotKeys becomes null when data is null, and no chips are added in
                            // that case.
                            hotKeys = error.data?.map { it.hot_key }
                            hotKeys?.forEach { key ->
                                val view: View = View.inflate(this@SearchMatchActivity, LayoutIds.item_hot_key, null)
                                view.findViewById<TextView>(ViewIds.tvName)!!.text = key
                                findViewById<CustomFlowTables>(ViewIds.flowHotKey)!!.addView(view)
                            }

                        }
                    })

        }

    }
    /**
     * Nothing is written when the term already exists or when the stored string fails to parse.
     */
    fun saveHistoryItem(item: String) {
        val existingHistory = sharedPreferences.getString(historyKey, "[]") ?: "[]"
        try {
            val historyArray = JSONArray(existingHistory)
            // Skip terms that are already in the history
            if ((0 until historyArray.length()).none { historyArray.optString(it) == item }) {
                // New terms are appended, so the oldest entry stays first and the newest shows
                // last.
                historyArray.put(item)
                val editor = sharedPreferences.edit()
                editor.putString(historyKey, historyArray.toString())
                editor.apply()
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }
    /**
     * Both fields are lateinit and are set by initParams and initView; reading either earlier
     * throws.
     */
    private lateinit var views: Array<View>
    private lateinit var sharedPreferences: SharedPreferences
    /**
     * Serves the three prebuilt views instead of creating new ones, so data passed to setData
     * stays on a page even after the pager detaches and reattaches it.
     */
    inner class SearchPagerAdapter() : PagerAdapter() {
        /**
         * Fixed at 3 to match the size of views and the number of tabs.
         */
        override fun getCount(): Int {
            return 3;
        }

        /**
         * Identity check works because instantiateItem returns the page view itself as the key.
         */
        override fun isViewFromObject(view: View, obj: Any): Boolean {
            return view == obj
        }

        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
            container.removeView(obj as View);
        }

        /**
         * Attaches the reused view for this position; destroyItem removes that same instance, so
         * it can be added again later.
         */
        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val v: View = views[position];
            container.addView(v);
            return v;
        }
    }
}
