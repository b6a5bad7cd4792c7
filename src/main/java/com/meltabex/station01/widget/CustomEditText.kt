package com.meltabex.station01.widget

import android.content.Context
import android.text.style.ImageSpan
import android.util.AttributeSet
import android.view.KeyEvent
import androidx.appcompat.widget.AppCompatEditText

/**
 * Chat input box. A backspace right after an emoji image removes the whole emoji code ("[微笑]")
 * rather than its last character; any other backspace removes one character as usual.
 */
open class CustomEditText : AppCompatEditText {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_DEL && deleteImageSpanBeforeCursor()) {
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * With no selection and an image span ending at the cursor, deletes that span's text and
     * returns true.
     */
    private fun deleteImageSpanBeforeCursor(): Boolean {
        val editable = text ?: return false
        val start = selectionStart
        if (start <= 0 || start != selectionEnd) return false
        val span = editable.getSpans(start - 1, start, ImageSpan::class.java)
            .firstOrNull { editable.getSpanEnd(it) == start } ?: return false
        val spanStart = editable.getSpanStart(span)
        editable.removeSpan(span)
        editable.delete(spanStart, start)
        return true
    }

    /** Mentions in the text: the shown "@name" and the member's uid, in insertion order. */
    val mentions = LinkedHashMap<String, String>()

    /** Registers text, already put into the box, as a mention of the member uid. */
    fun insertMention(text: String, uid: String) {
        mentions[text] = uid
    }
}
