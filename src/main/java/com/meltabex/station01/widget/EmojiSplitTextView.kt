package com.meltabex.station01.widget

import android.content.Context
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet

/**
 * One chat-room line: a coloured sender prefix followed by the message, with emoji codes drawn as
 * images, wrapped within a given width.
 */
class EmojiSplitTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.textViewStyle
) : EmojiTextView(context, attrs, defStyleAttr) {

    /**
     * content is the whole line and starts with prefix, which is drawn in prefixColor. The rest
     * keeps the view's text colour. maxWidthPx caps the view's width so long lines wrap.
     */
    fun setContent(maxWidthPx: Int, content: String?, prefix: String?, prefixColor: Int) {
        maxWidth = maxWidthPx
        val text = content ?: ""
        val builder = SpannableStringBuilder(text)
        val prefixEnd = if (prefix != null && text.startsWith(prefix)) prefix.length else 0
        if (prefixEnd > 0) {
            builder.setSpan(
                ForegroundColorSpan(prefixColor),
                0,
                prefixEnd,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
        addEmojiSpans(builder, 20f)
        setText(builder)
    }
}
