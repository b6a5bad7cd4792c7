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
