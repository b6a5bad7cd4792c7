package app.common.base.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.meltabex.station01.core.SuperActivity

/**
 * Base of the app's fragments: inflates getLayoutId() into mView, then runs the hooks in the order
 * view, adapter, listeners, data. onFirstVisible runs on the first resume, onVisibleChanged when
 * the fragment is shown or hidden.
 */
abstract class BaseFragment : Fragment() {

    var mView: View? = null
    private var visibleOnce = false

    abstract fun getLayoutId(): Int

    open fun initView() {}

    open fun initAdapter() {}

    open fun initListener() {}

    open fun initData() {}

    open fun onFirstVisible() {}

    open fun onVisibleChanged() {}

    open fun clearViewCache() {}

    /** Shows a short message the way the hosting activity shows its toasts. */
    fun showToast(message: String?) {
        val host = activity
        if (host is SuperActivity) host.showToast(message) else if (host != null && !message.isNullOrEmpty()) {
            Toast.makeText(host, message, Toast.LENGTH_SHORT).show()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mView = inflater.inflate(getLayoutId(), container, false)
        return mView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        initAdapter()
        initListener()
        initData()
    }

    override fun onResume() {
        super.onResume()
        if (!visibleOnce) {
            visibleOnce = true
            onFirstVisible()
        }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        onVisibleChanged()
    }
}
