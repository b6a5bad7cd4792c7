/*
 * A plain View with no drawing of its own whose size comes only from measuring. It always takes
 * its width straight from the width spec. Its height comes from the height spec only under an
 * exact spec; otherwise it uses DisplayUtils.statusBarHeight for the current context.
 */
package com.meltabex.station01.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import common.util.DisplayUtils;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.LinkedHashMap;
import java.util.Map;

///自定义状态栏
public final class NavigationStatusView extends View {

    public Map<Integer, View> viewCache = new LinkedHashMap();

    public NavigationStatusView(Context context) {
        // Mask 6 defaults both attrs and defStyleAttr; mask 4 in the next constructor defaults
        // only defStyleAttr.
        this(context, null,0, 6, null);
    }

    public NavigationStatusView(Context context, AttributeSet attrs) {
        this(context, attrs, 0, 4, null);
    }

    // Applies the default arguments selected by the mask bits
    public NavigationStatusView(Context context, AttributeSet attrs, int defStyleAttr, int mask, DefaultConstructorMarker marker) {
        this(context, (mask & 2) != 0 ? null : attrs, (mask & 4) != 0 ? 0 : defStyleAttr);
    }

    public NavigationStatusView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public final int measureHeight(int measureSpec) {
        int mode = MeasureSpec.getMode(measureSpec);
        int size = MeasureSpec.getSize(measureSpec);
        // 1073741824 is MeasureSpec.EXACTLY (1 << 30). Under AT_MOST or UNSPECIFIED the spec size
        // is dropped, so a wrap_content height gets the status bar height even when it is larger
        // than an AT_MOST limit.
        if (mode != 1073741824) {
            DisplayUtils.Companion dpConverter = DisplayUtils.INSTANCE;
            Context context = getContext();
            Intrinsics.checkNotNullExpressionValue(context, "context");
            size = dpConverter.statusBarHeight(context);
        }
        return size;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width spec's mode is ignored and its size is used as given.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), measureHeight(heightMeasureSpec));
    }
}
