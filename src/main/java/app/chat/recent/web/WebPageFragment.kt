/*
 * A fragment hosts one LoadWebView in a FrameLayout and shows the TransLayout empty state for a
 * blank URL. loadUrl stores the URL until initView creates the view and replays it. Unlike the
 * chat variant, each view teardown releases and drops the web view, so every initView builds a new
 * one.
 */
package app.chat.recent.web

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import app.R
import com.colorful.library.widget.TransLayout
import com.meltabex.station01.widget.webView.LoadWebView
import app.common.base.ui.BaseFragment

class WebPageFragment : BaseFragment() {
    private val viewCache = mutableMapOf<Int, View>()
    private fun <T : View> findViewCached(viewId: Int): T? {
        var view = viewCache[viewId] as? T
        if (view != null) return view
        view = this.view?.findViewById(viewId)
        if (view != null) {
            viewCache[viewId] = view
        }
        return view
    }
    private var webView: LoadWebView? = null
    private var url: String? = null
    fun loadUrl(url: String?) {
        this.url = url ?: ""
        if (webView != null) {
            if (this.url.isNullOrEmpty()) {
                findViewCached<TransLayout>(R.id.content_view)!!.showEmpty()
            } else webView?.setUrlAddress(this.url)
        }
    }
    override fun getLayoutId(): Int {
        return R.layout.fragment_web_page
    }
    override fun initView() {
        // After onDestroyView webView is null here, so this always creates a fresh instance on
        // re-entry.
        val view = webView ?: LoadWebView(activity).also { webView = it }
        if (view.parent == null) {
            findViewCached<FrameLayout>(R.id.webView_layout)!!.addView(view)
        }
        url?.let { loadUrl(it) }
    }
    override fun onFirstVisible() {

    }
    override fun onVisibleChanged() {

    }
    override fun onDestroyView() {
        super.onDestroyView()
        // The container is emptied first, so releaseWebView finds no parent to remove. Then the
        // instance is released and the reference cleared before the cached lookups are discarded.
        findViewCached<FrameLayout>(R.id.webView_layout)!!.removeAllViews()
        releaseWebView()
        webView = null
        clearViewCache()
    }

    override fun clearViewCache() {
        viewCache.clear()
    }
    //销毁webview
    fun releaseWebView() {
        // The steps run in order: detach, load a blank page, clear the cache, then destroy.
        try {
            webView?.run {
                if (null != parent) {
                    val vp = parent as ViewGroup
                    vp.removeView(this)
                }
                loadBlankPage()
                clearWebCache(true)
                destroyWebView()
            }
        } catch (e: Exception) {
        }
    }



}
