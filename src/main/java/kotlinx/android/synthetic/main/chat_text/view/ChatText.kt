// Views of the layout, found by id, as the kotlin-android-extensions plugin provided them.
package kotlinx.android.synthetic.main.chat_text.view

import android.view.View
import org.calnodex.activit.R

val View.ivLeft: android.widget.ImageView get() = findViewById<android.widget.ImageView>(R.id.ivLeft)
val View.ivRight: android.widget.ImageView get() = findViewById<android.widget.ImageView>(R.id.ivRight)
val View.tvContent: com.meltabex.station01.widget.EmojiTextView get() = findViewById<com.meltabex.station01.widget.EmojiTextView>(R.id.tvContent)
