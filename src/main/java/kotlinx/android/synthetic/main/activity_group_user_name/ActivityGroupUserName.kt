// Views of the layout, found by id, as the kotlin-android-extensions plugin provided them.
package kotlinx.android.synthetic.main.activity_group_user_name

import android.app.Activity
import org.calnodex.activit.R

val Activity.etRemark: android.widget.EditText get() = findViewById(R.id.etRemark)
val Activity.multipleLayout: com.meltabex.station01.widget.MultipleLayout get() = findViewById(R.id.multipleLayout)
val Activity.rlBack: android.widget.RelativeLayout get() = findViewById(R.id.rlBack)
val Activity.tvConfirm: android.widget.TextView get() = findViewById(R.id.tvConfirm)
