// Views of the layout, found by id, as the kotlin-android-extensions plugin provided them.
package kotlinx.android.synthetic.main.s_g_main_living.view

import android.view.View
import org.calnodex.activit.R

val View.transLayout: com.colorful.library.widget.TransLayout get() = findViewById<com.colorful.library.widget.TransLayout>(R.id.transLayout)
val View.recyclerView: androidx.recyclerview.widget.RecyclerView get() = findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.recyclerView)
