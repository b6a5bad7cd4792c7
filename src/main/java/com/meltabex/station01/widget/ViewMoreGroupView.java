/*
 * Builds a settings-style row from a layout resource, with an icon, a title, a subtitle, a
 * message-count text, a hint view, an arrow and top and bottom dividers. The constructor first
 * reads the styleable attributes into fields and recycles the array. initViews then finds the
 * child views and applies those values, so it expects the layout from getLayoutId to be in place
 * when the constructor runs. The public setters change single children afterwards.
 */
package com.meltabex.station01.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.colorful.library.widget.BaseLayout;

import app.LayoutIds;
import app.res.values.StyleableResources;
import app.ViewIds;

public class ViewMoreGroupView extends BaseLayout {
    public TextView msgCountView;
    public TextView titleView;
    public TextView subtitleView;
    public ImageView iconView;
    public View hintView;
    public View arrowView;
    public ImageView arrowIconView;
    public Drawable iconDrawable;
    public String titleText;
    public int titleTextSize;
    public String subtitleText;
    /**
     * Default grey used when the msgTextColor attribute is absent; it is passed back in as the
     * fallback to getColor.
     */
    public int msgTextColor = Color.parseColor("#999999");
    public int msgTextSize;
    public boolean arrowVisible;
    public String msgCountText;
    public Drawable arrowDrawable;
    public boolean topDividerVisible = true;
    public boolean bottomDividerVisible = true;
    public int titleTextColor;

    public ViewMoreGroupView(Context context) {
        this(context, null);
    }

    public ViewMoreGroupView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ViewMoreGroupView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, StyleableResources.ViewMoreGroupView);
        iconDrawable = a.getDrawable(StyleableResources.ViewMoreGroupView_icon);
        titleText = a.getString(StyleableResources.ViewMoreGroupView_title);
        // Text sizes are read as plain integers with a default of 13, and later passed to
        // TextView.setTextSize, which treats them as sp.
        titleTextSize = a.getInt(StyleableResources.ViewMoreGroupView_titleSize, 13);

        msgTextColor = a.getColor(StyleableResources.ViewMoreGroupView_msgTextColor, msgTextColor);
        msgTextSize = a.getInt(StyleableResources.ViewMoreGroupView_msgTextSize, 13);
        arrowVisible = a.getBoolean(StyleableResources.ViewMoreGroupView_arrowVisible, true);
        msgCountText = a.getString(StyleableResources.ViewMoreGroupView_msgCount);
        subtitleText = a.getString(StyleableResources.ViewMoreGroupView_subtitle);
        arrowDrawable = a.getDrawable(StyleableResources.ViewMoreGroupView_arrowIcon);
        topDividerVisible = a.getBoolean(StyleableResources.ViewMoreGroupView_topDividerVisible, true);
        bottomDividerVisible = a.getBoolean(StyleableResources.ViewMoreGroupView_bottomDividerVisible, true);
        titleTextColor = a.getColor(StyleableResources.ViewMoreGroupView_titleTextColor,
                0xff666666);
        // The array is recycled only after the last read, because initViews works from the copied
        // field values.
        a.recycle();
        initViews();
    }


    @Override
    public int getLayoutId() {
        return LayoutIds.view_more_group;
    }

    public final void initViews() {
        msgCountView = findViewById(ViewIds.msg_count_text);
        subtitleView = findViewById(ViewIds.subtitle_text);
        msgCountView.setTextColor(msgTextColor);
        msgCountView.setTextSize(msgTextSize);
        // Text from the attributes is applied only when non-empty, so otherwise the layout's own
        // text stays.
        if (!TextUtils.isEmpty(msgCountText)) {
            msgCountView.setText(msgCountText);
        }
        titleView = findViewById(ViewIds.title_text);
        iconView = findViewById(ViewIds.icon_image);
        hintView = findViewById(ViewIds.hint_view);
        titleView.setTextSize(titleTextSize);
        arrowView = findViewById(ViewIds.arrow_view);
        arrowView.setVisibility(arrowVisible ? VISIBLE : GONE);
        arrowIconView = findViewById(ViewIds.arrow_icon_image);
        titleView.setTextColor(titleTextColor);
        findViewById(ViewIds.top_divider).setVisibility(
                topDividerVisible ? VISIBLE : GONE);
        findViewById(ViewIds.bottom_divider).setVisibility(bottomDividerVisible ? VISIBLE : GONE);

        // With no icon attribute the icon view is set to GONE, so it takes no space in the row
        // instead of leaving an empty slot.
        if (iconDrawable != null) {
            iconView.setImageDrawable(iconDrawable);
        } else {
            iconView.setVisibility(GONE);
        }

        if (!TextUtils.isEmpty(titleText)) {
            titleView.setText(titleText);
        }
        if (!TextUtils.isEmpty(subtitleText)) {
            subtitleView.setText(subtitleText);
        }
        // The arrow icon view becomes visible only when an arrowIcon drawable is given; otherwise
        // its layout visibility is kept. This is separate from arrowView, whose visibility follows
        // arrowVisible.
        if (arrowDrawable != null) {
            arrowIconView.setVisibility(VISIBLE);
            arrowIconView.setImageDrawable(arrowDrawable);
        }
    }

    /**
     * Returns the message-count text with surrounding whitespace trimmed, or an empty string if
     * initViews has not set the view.
     */
    public String getText() {
        if (msgCountView != null) {
            return msgCountView.getText().toString().trim();
        }
        return "";
    }

    /**
     * Expects one of View's visibility constants, such as VISIBLE, INVISIBLE or GONE.
     */
    public void setArrowVisible(int visibility) {
        arrowView.setVisibility(visibility);
    }

    public void setHintVisible(boolean hintVisible) {
        if (hintView != null) hintView.setVisibility(hintVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * A null or empty count clears the text instead of leaving the previous value.
     */
    public void setMsgCount(String msgCount) {
        if (TextUtils.isEmpty(msgCount)) msgCountView.setText("");
        else msgCountView.setText(msgCount);
    }

    /**
     * A null or empty title is ignored and the previous title stays; any exception from setting
     * the text is caught and its stack trace printed.
     */
    public void setTitle(String title) {
        try {
            if (!TextUtils.isEmpty(title)) titleView.setText(title);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
