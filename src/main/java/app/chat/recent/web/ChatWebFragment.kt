/*
 * A fragment hosts one LoadWebView inside a LinearLayout and shows the empty state of a
 * TransLayout when the URL is blank. loadUrl may run before the view exists: it stores the URL,
 * and initView replays it. The web view outlives the view hierarchy, because onDestroyView only
 * detaches it and initView re-adds the same instance. It is dropped in onDestroy.
 */
package app.chat.recent.web

import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import app.R
import com.colorful.library.widget.TransLayout
import com.meltabex.station01.widget.webView.LoadWebView
import app.common.base.ui.BaseFragment

class ChatWebFragment : BaseFragment() {

    private val viewCache = mutableMapOf<Int, View>()
    /**
     * Lookups that miss are not cached, so they are retried next time. The cache must be cleared
     * with each view hierarchy because its entries point at the old views.
     */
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
        // A null URL is stored as empty, which later brings up the empty state instead of loading.
        this.url = url ?: ""
        if (webView != null) {
            if (this.url.isNullOrEmpty()) {
                findViewCached<TransLayout>(R.id.content_view)!!.showEmpty()
            } else webView?.setUrlAddress(this.url)
        }
    }
    override fun getLayoutId(): Int {
        return R.layout.fragment_web_chat
    }
    override fun initView() {
        val view = webView ?: LoadWebView(activity).also { webView = it }
        // The reused web view was detached in onDestroyView. This check keeps it from being added
        // while it still has a parent.
        if (view.parent == null) {
            findViewCached<LinearLayout>(R.id.container_layout)!!.addView(view)
        }
        url?.let { loadUrl(it) }
    }

    override fun onDestroy() {
        super.onDestroy()
        webView = null
    }

    //销毁webview
    fun releaseWebView() {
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
    override fun onFirstVisible() {

    }
    override fun clearViewCache() {
        viewCache.clear()
    }
    override fun onVisibleChanged() {

    }
    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
        webView?.let { (it.parent as? ViewGroup)?.removeView(it) }
    }

}
