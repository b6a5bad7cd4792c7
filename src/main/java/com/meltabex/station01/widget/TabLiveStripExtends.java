/*
 * Horizontal scroll strip of equal-width text tabs built from a title array. setPager stores the
 * titles and count and calls populateTabs. populateTabs rebuilds the children of an inner
 * LinearLayout, one FrameViewPagerLayout wrapping a TextView per title, each sized to the screen
 * width divided by the tab count. A click first passes an optional TabInterceptor, then updates
 * selectedIndex, scrolls, marks the matching child selected and notifies the
 * OnTabSelectedListener. setSelectChild does the same without the interceptor or the listener.
 * selectedIndex is saved and restored across instance state.
 */
package com.meltabex.station01.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.ColorIds;

public class TabLiveStripExtends extends HorizontalScrollView {
    public int selectedIndex = 0; // 定义除被选中的项
    public String[] titles; // tab的标题
    public OnTabSelectedListener selectedListener;
    /**
     * Sole child of the scroll view; tab views sit at the same indexes as their titles, which
     * scrollToTabPosition, refreshSelection and updateTabChild rely on.
     */
    public final LinearLayout tabContainer;
    public int lastScrollX = 0;

    public int tabCount = 0;
    public int tabWidth = 0;
    /**
     * Tab count used in the last width calculation; a different count forces tabWidth to be
     * recomputed.
     */
    public int lastTabCount = 0;
    public TabInterceptor interceptor;

    public TabLiveStripExtends(Context context) {
        this(context, null);
    }

    public TabLiveStripExtends(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TabLiveStripExtends(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setFillViewport(true);
        setWillNotDraw(false); //当ViewGroup需要绘制东西时，应该设置为false。

        tabContainer = new LinearLayout(context);
        tabContainer.setOrientation(LinearLayout.HORIZONTAL);//tab容器中是水平排列的
        tabContainer.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
        addView(tabContainer);// 将tab加入到当前view布局中
    }

    private void onTabClicked(int index, View v) {
        // A true return from the interceptor cancels the click entirely: no selection change, no
        // scroll and no callback.
        if (interceptor != null && interceptor.onTabIntercept(index)) {
            return;
        }
        selectedIndex = index;
        // Tab 1 scrolls the strip to the start rather than to its own left edge, so tab 0 stays in
        // view beside it.
        scrollToTabPosition(index == 1 ? 0 : index);//移动到指定位置
        refreshSelection();
        if (selectedListener != null) {
            selectedListener.onTabSelected(selectedIndex);
        }
    }

    public void setTabInterceptor(TabInterceptor interceptor) {
        this.interceptor = interceptor;
    }

    public final void addTab(final int index, View tabView) {
        tabView.setFocusable(true);
        tabView.setOnClickListener(v -> onTabClicked(index, v));
        // Width comes from tabWidth, so populateTabs computes it before any tab is added.
        tabView.setLayoutParams(new RelativeLayout.LayoutParams(tabWidth, -1));
        tabContainer.addView(tabView, index);//将tab添加到水平布局中
    }

    // 设置tab属性
    public final void createTabTitle(int position, String title) {
        FrameViewPagerLayout container = new FrameViewPagerLayout(getContext());

        TextView tabView = new TextView(getContext());
        tabView.setBackgroundColor(Color.TRANSPARENT);
        tabView.setTextSize(14);
        tabView.setText(title);
        tabView.setGravity(Gravity.CENTER);
        tabView.setSingleLine();
        tabView.setTextColor(ContextCompat.getColorStateList(getContext(), ColorIds.tabText));
        container.addView(tabView);

        addTab(position, container);
    }

    /**
     * Rebuilds every tab from titles. The width is recalculated when it is unset or the count has
     * changed. For 1080 px and 7 tabs, integer division gives 154, and the added 0.5 still casts
     * to 154. A tabCount of 0 makes the division throw, which setPager catches and prints.
     */
    public void populateTabs() {
        //——移除所有的child
        tabContainer.removeAllViews();
        // 创建每一个tab，并加入到当前布局中
        if (tabWidth == 0 || lastTabCount != tabCount) {
            // tab宽度根据tab个数和屏幕宽度进行计算
            tabWidth =
                    (int) (getResources().getDisplayMetrics().widthPixels / tabCount + 0.5f);
        }
        lastTabCount = tabCount;
        // Titles are added in order into the emptied container, so child i holds titles[i].
        for (int i = 0; i < titles.length; i++) {//遍历加入titles
            createTabTitle(i, titles[i]); // 创建tab
        }
        refreshSelection();
        // After the next layout pass, when the children's left positions are known, the selection
        // is forced back to tab 0 and the strip scrolls there. The listener removes itself, so it
        // runs once per populateTabs call.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressLint("NewApi")
            @Override
            public void onGlobalLayout() {
                selectedIndex = 0;
                getViewTreeObserver().removeOnGlobalLayoutListener(this);
                refreshSelection();
                // 移动当前tab到指定位置
                scrollToTabPosition(selectedIndex);
            }
        });
    }

    // 滚动当前的位置到指定tab位置
    public final void scrollToTabPosition(int selectIndex) {
        // With no tabs there is nothing to scroll to. Otherwise the scroll target is the tab's
        // left edge, so the chosen tab lands at the strip's left.
        if (tabCount == 0) return;
        int x = tabContainer.getChildAt(selectIndex).getLeft();
        if (x != getScrollX()) {
            lastScrollX = x;
            scrollTo(x, 0);
        }
    }

    public void updateTabChild(int position, int count) {
        // Positions beyond the current children, and children that are not FrameViewPagerLayout,
        // are ignored.
        if (tabContainer.getChildCount() > position) {
            View vg = tabContainer.getChildAt(position);
            if (vg instanceof FrameViewPagerLayout) {
                FrameViewPagerLayout container = (FrameViewPagerLayout) vg;
                container.setBadgeCount(count);
            }
        }
    }

    public final void refreshSelection() {
        // Loops over tabCount, so it expects as many children as titles; only the child at
        // selectedIndex is marked selected.
        for (int i = 0; i < tabCount; i++) {
            tabContainer.getChildAt(i).setSelected(selectedIndex == i);
        }
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        SavedState savedState = (SavedState) state;
        super.onRestoreInstanceState(savedState.getSuperState());
        this.selectedIndex = savedState.selectedPosition;
        // Only the index is restored here; child selected states follow it the next time
        // refreshSelection runs.
        this.requestLayout();
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState savedState = new SavedState(superState);
        savedState.selectedPosition = this.selectedIndex;
        return savedState;
    }

    public static class SavedState extends BaseSavedState {
        public int selectedPosition;

        public static final Parcelable.Creator<SavedState> CREATOR =
                new Parcelable.Creator<SavedState>() {
                    @Override
                    public SavedState createFromParcel(Parcel source) {
                        return new SavedState(source);
                    }

                    @Override
                    public SavedState[] newArray(int size) {
                        return new SavedState[size];
                    }
                };

        public SavedState(Parcelable icicle) {
            super(icicle);
        }

        public SavedState(Parcel in) {
            super(in);
            // Reads in the same order writeToParcel writes: the base state first, then the index.
            this.selectedPosition = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeInt(this.selectedPosition);
        }
    }

    public void setPager(String[] titles) {
        try {
            this.titles = titles;
            this.tabCount = titles.length;
            // Runs inside the try, so a null or empty title array is caught and printed instead of
            // reaching the caller.
            populateTabs();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setSelectChild(int position) {
        this.selectedIndex = position;
        // Uses the same scroll rule as a click, with tab 1 scrolling to the start, but consults
        // neither the interceptor nor the listener.
        scrollToTabPosition(position == 1 ? 0 : position);//移动到指定位置
        refreshSelection();
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
    }

    public void setTabSelectedListener(OnTabSelectedListener selectedListener) {
        this.selectedListener = selectedListener;
    }

    public interface OnTabSelectedListener {
        void onTabSelected(int position);
    }

    public interface TabInterceptor {
        boolean onTabIntercept(int position);
    }
}
