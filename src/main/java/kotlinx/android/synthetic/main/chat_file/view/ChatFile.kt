// Views of the layout, found by id, as the kotlin-android-extensions plugin provided them.
package kotlinx.android.synthetic.main.chat_file.view

import android.view.View
import org.calnodex.activit.R

/**
 * These getters extend View, not Activity, so they search only below the view they are called on,
 * such as an inflated chat_file row. Each read walks that subtree again with findViewById and
 * caches nothing.
 */
val View.clContent: androidx.constraintlayout.widget.ConstraintLayout get() = findViewById<androidx.constraintlayout.widget.ConstraintLayout>(R.id.clContent)
val View.ivFileIcon: android.widget.ImageView get() = findViewById<android.widget.ImageView>(R.id.ivFileIcon)
/**
 * ivSendFileIcon and ivSendFileIconLeft are two distinct views with their own ids, so changing one
 * leaves the other as it was.
 */
val View.ivSendFileIcon: android.widget.ImageView get() = findViewById<android.widget.ImageView>(R.id.ivSendFileIcon)
val View.ivSendFileIconLeft: android.widget.ImageView get() = findViewById<android.widget.ImageView>(R.id.ivSendFileIconLeft)
val View.llFileInfo: android.widget.LinearLayout get() = findViewById<android.widget.LinearLayout>(R.id.llFileInfo)
val View.sector_view: com.meltabex.station01.widget.SectorView get() = findViewById<com.meltabex.station01.widget.SectorView>(R.id.sector_view)
val View.tvFileName: android.widget.TextView get() = findViewById<android.widget.TextView>(R.id.tvFileName)
val View.tvFileSize: android.widget.TextView get() = findViewById<android.widget.TextView>(R.id.tvFileSize)
