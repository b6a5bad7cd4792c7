// Stand-in for the colorful library's BaseLayout (not served by the registry): only the members
// this app calls. The base of compound views that are built from one layout.
package com.colorful.library.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

/**
 * Inflates the layout named by getLayoutId into itself while it is constructed, so a subclass
 * finds its child views as soon as its own constructor runs. getLayoutId therefore runs before
 * the subclass's fields are set and must not depend on them.
 */
public abstract class BaseLayout extends FrameLayout {

    public BaseLayout(Context context) {
        this(context, null);
    }

    public BaseLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(getLayoutId(), this, true);
    }

    public abstract int getLayoutId();
}
