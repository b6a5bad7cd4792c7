package com.meltabex.station01.widget

import android.content.Context
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.inputmethod.EditorInfo

/**
 * Chat input box in which, while its IME action is IME_ACTION_SEND, the Enter key sends: it runs
 * the editor action listener with IME_ACTION_SEND instead of inserting a line break.
 */
class EnterSendEditText : CustomEditText {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (isEnterSend(keyCode)) {
            onEditorAction(EditorInfo.IME_ACTION_SEND)
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onKeyUp(keyCode: Int, event: KeyEvent?): Boolean {
        // The key down already sent; the up must not act again.
        if (isEnterSend(keyCode)) return true
        return super.onKeyUp(keyCode, event)
    }

    private fun isEnterSend(keyCode: Int): Boolean =
        (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER) &&
            (imeOptions and EditorInfo.IME_MASK_ACTION) == EditorInfo.IME_ACTION_SEND
}
