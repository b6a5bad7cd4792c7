// Views of the layout, found by id, as the kotlin-android-extensions plugin provided them.
package kotlinx.android.synthetic.main.layout_image_emoji.view

import android.view.View
import org.calnodex.activit.R

val View.rv_emoji: androidx.recyclerview.widget.RecyclerView get() = findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.rv_emoji)
