/*
 * Abstract layout base for the call and group-notice message views. The one- and two-argument
 * constructors both funnel into the three-argument one, passing null attributes and zero style.
 * Both background getters are final and return 0.
 */
package com.meltabex.station01.msgType;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.colorful.library.widget.BaseLayout;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class BaseTypeMsgView extends BaseLayout {

    public Map<Integer, View> viewCache = new LinkedHashMap<>();

    public BaseTypeMsgView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public BaseTypeMsgView(Context context) {
        this(context, null, 0);
    }

    public BaseTypeMsgView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public final int getLeftBackground() {
        return 0;
    }

    public final int getRightBackground() {
        return 0;
    }
}
