// Views of the layout, found by id, as the kotlin-android-extensions plugin provided them.
package kotlinx.android.synthetic.main.activity_search_friend

import android.app.Activity
import org.calnodex.activit.R

val Activity.etContent: android.widget.EditText get() = findViewById(R.id.etContent)
/**
 * Snake-case names such as iv_scan and tv_cancel_btn keep the spelling of their layout ids,
 * because each property is named exactly after its id.
 */
val Activity.iv_scan: android.widget.ImageView get() = findViewById(R.id.iv_scan)
val Activity.loading: com.colorful.library.widget.TransLayout get() = findViewById(R.id.loading)
val Activity.mRecyclerView: androidx.recyclerview.widget.RecyclerView get() = findViewById(R.id.mRecyclerView)
/**
 * Typed as plain View, so callers get only View methods, such as setOnClickListener, unless they
 * cast.
 */
val Activity.mRlBackBtn: android.view.View get() = findViewById(R.id.mRlBackBtn)
val Activity.rl_title: android.view.View get() = findViewById(R.id.rl_title)
val Activity.tv_cancel_btn: android.widget.TextView get() = findViewById(R.id.tv_cancel_btn)
