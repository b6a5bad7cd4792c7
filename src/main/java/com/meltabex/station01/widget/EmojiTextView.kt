package com.meltabex.station01.widget

import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.util.AttributeSet
import android.util.TypedValue
import androidx.appcompat.widget.AppCompatTextView
import app.ui.span.CenteredImageSpan
import core.app.base.util.emoji.EmojiStore
import java.util.regex.Pattern

/**
 * Text view that draws the emoji codes of its text ("[微笑]", see EmojiStore) as their images.
 * Spans already on the text, such as colours, are kept.
 */
open class EmojiTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.textViewStyle
) : AppCompatTextView(context, attrs, defStyleAttr) {

    companion object {
        /**
         * One emoji code: a bracketed name without nested brackets.
         */
        val emojiPattern: Pattern = Pattern.compile("\\[[^\\[\\]]+\\]")
    }

    /**
     * Shows text with every known emoji code drawn as a square image of emojiSizeDp. Unknown codes
     * stay as text; null shows nothing.
     */
    @JvmOverloads
    fun setEmojiText(text: CharSequence?, emojiSizeDp: Float = 20f) {
        val builder = SpannableStringBuilder(text ?: "")
        addEmojiSpans(builder, emojiSizeDp)
        setText(builder)
    }

    /**
     * Puts an image span over each emoji code of text. An asset that cannot be read leaves its
     * code as text.
     */
    protected fun addEmojiSpans(text: Spannable, emojiSizeDp: Float) {
        val size = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, emojiSizeDp, resources.displayMetrics
        ).toInt()
        val matcher = emojiPattern.matcher(text)
        while (matcher.find()) {
            val path = EmojiStore.emojiAssets[matcher.group()] ?: continue
            try {
                var cached = EmojiStore.stakeDraw[path]
                if (cached == null) {
                    cached = context.assets.open(path).use { BitmapDrawable(resources, it) }
                    EmojiStore.stakeDraw[path] = cached
                }
                // Each span gets its own drawable, so views with other sizes do not share bounds.
                val drawable = BitmapDrawable(resources, cached.bitmap)
                drawable.setBounds(0, 0, size, size)
                text.setSpan(
                    CenteredImageSpan(drawable),
                    matcher.start(),
                    matcher.end(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            } catch (ignored: Exception) {
            }
        }
    }
}
