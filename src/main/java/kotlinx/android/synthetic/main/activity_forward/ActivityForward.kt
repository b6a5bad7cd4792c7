// Views of the layout, found by id, as the kotlin-android-extensions plugin provided them.
package kotlinx.android.synthetic.main.activity_forward

import android.app.Activity
import org.calnodex.activit.R

/**
 * Each read runs findViewById on the activity again and caches nothing, so it finds a view only
 * while one with this id is in the activity's hierarchy.
 */
val Activity.etContent: android.widget.EditText get() = findViewById(R.id.etContent)
val Activity.ivClear: android.widget.ImageView get() = findViewById(R.id.ivClear)
val Activity.multipleLayout: com.meltabex.station01.widget.MultipleLayout get() = findViewById(R.id.multipleLayout)
val Activity.recyclerView: androidx.recyclerview.widget.RecyclerView get() = findViewById(R.id.recyclerView)
/**
 * Typed as plain View here, while other screens' packages type rlBack as RelativeLayout, so the
 * import a file picks decides which type it gets.
 */
val Activity.rlBack: android.view.View get() = findViewById(R.id.rlBack)
val Activity.rlGroupForward: android.view.View get() = findViewById(R.id.rlGroupForward)
val Activity.rvSelected: androidx.recyclerview.widget.RecyclerView get() = findViewById(R.id.rvSelected)
val Activity.tvSearchEmpty: android.widget.TextView get() = findViewById(R.id.tvSearchEmpty)
val Activity.tvSelectMode: android.widget.TextView get() = findViewById(R.id.tvSelectMode)
