// Views of the layout, found by id, as the kotlin-android-extensions plugin provided them.
package kotlinx.android.synthetic.main.layout_guide_home1.view

import android.view.View
import org.calnodex.activit.R

val View.iv_guide: android.widget.ImageView get() = findViewById<android.widget.ImageView>(R.id.iv_guide)
val View.rl_top: android.widget.RelativeLayout get() = findViewById<android.widget.RelativeLayout>(R.id.rl_top)
val View.tv_next: android.widget.TextView get() = findViewById<android.widget.TextView>(R.id.tv_next)
