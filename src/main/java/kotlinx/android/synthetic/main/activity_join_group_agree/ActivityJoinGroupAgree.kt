// Views of the layout, found by id, as the kotlin-android-extensions plugin provided them.
package kotlinx.android.synthetic.main.activity_join_group_agree

import android.app.Activity
import org.calnodex.activit.R

val Activity.multipleLayout: com.meltabex.station01.widget.MultipleLayout get() = findViewById(R.id.multipleLayout)
val Activity.recyclerView: androidx.recyclerview.widget.RecyclerView get() = findViewById(R.id.recyclerView)
val Activity.rlBack: android.widget.RelativeLayout get() = findViewById(R.id.rlBack)
