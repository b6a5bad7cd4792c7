// Views of the layout, found by id, as the kotlin-android-extensions plugin provided them.
package kotlinx.android.synthetic.main.chat_file.view

import android.view.View
import org.calnodex.activit.R

val View.clContent: androidx.constraintlayout.widget.ConstraintLayout get() = findViewById(R.id.clContent)
val View.ivFileIcon: android.widget.ImageView get() = findViewById(R.id.ivFileIcon)
val View.ivSendFileIcon: android.widget.ImageView get() = findViewById(R.id.ivSendFileIcon)
val View.ivSendFileIconLeft: android.widget.ImageView get() = findViewById(R.id.ivSendFileIconLeft)
val View.llFileInfo: android.widget.LinearLayout get() = findViewById(R.id.llFileInfo)
val View.sector_view: com.meltabex.station01.widget.SectorView get() = findViewById(R.id.sector_view)
val View.tvFileName: android.widget.TextView get() = findViewById(R.id.tvFileName)
val View.tvFileSize: android.widget.TextView get() = findViewById(R.id.tvFileSize)
