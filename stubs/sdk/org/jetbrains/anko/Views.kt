// Stand-in for Anko (org.jetbrains.anko, not served by the registry): only the members this app
// calls.
package org.jetbrains.anko

import android.graphics.drawable.Drawable
import android.view.View

var View.backgroundDrawable: Drawable?
    get() = background
    set(value) {
        background = value
    }

/** Sets all four margins (Anko's getter is not supported either). */
var android.view.ViewGroup.MarginLayoutParams.margin: Int
    get() = throw UnsupportedOperationException("margin has no getter")
    set(value) {
        setMargins(value, value, value, value)
    }

var android.widget.TextView.textColor: Int
    get() = throw UnsupportedOperationException("textColor has no getter")
    set(value) {
        setTextColor(value)
    }
