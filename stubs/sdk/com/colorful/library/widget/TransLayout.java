// Stand-in for the colorful library's TransLayout (not served by the registry): only the members
// this app calls. A state layout: the children of its XML are the content, and it switches
// between that content, a loading view on top of it, an empty view and an error view.
package com.colorful.library.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.colorful.library.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The loading, empty and error views come from the layouts named by the attributes loadingLayout,
 * emptyLayout and errorLayout (so a screen can put its own retry button in them), or are plain
 * built-in ones when an attribute is not given. The layout starts showing its content.
 */
public class TransLayout extends FrameLayout {
    private final int loadingLayoutId;
    private final int emptyLayoutId;
    private final int errorLayoutId;
    private final List<View> contentViews = new ArrayList<>();
    private View loadingView;
    private View emptyView;
    private View errorView;

    public TransLayout(Context context) {
        this(context, null);
    }

    public TransLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TransLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TransLayout, defStyleAttr, 0);
        loadingLayoutId = a.getResourceId(R.styleable.TransLayout_loadingLayout, 0);
        emptyLayoutId = a.getResourceId(R.styleable.TransLayout_emptyLayout, 0);
        errorLayoutId = a.getResourceId(R.styleable.TransLayout_errorLayout, 0);
        a.recycle();
        if (attrs == null) {
            addStateViews();
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        addStateViews();
    }

    /**
     * Takes the children present now as the content and adds the three state views above them,
     * hidden; loading is added last, so it covers everything.
     */
    private void addStateViews() {
        if (loadingView != null) {
            return;
        }
        for (int i = 0; i < getChildCount(); i++) {
            contentViews.add(getChildAt(i));
        }
        emptyView = emptyLayoutId != 0 ? inflateState(emptyLayoutId) : buildMessageView("暂无数据");
        errorView = errorLayoutId != 0 ? inflateState(errorLayoutId) : buildMessageView("加载失败");
        loadingView = loadingLayoutId != 0 ? inflateState(loadingLayoutId) : buildLoadingView();
        for (View view : new View[]{emptyView, errorView, loadingView}) {
            view.setVisibility(GONE);
            addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        // The loading view takes the touches, so the content under it cannot be used meanwhile.
        loadingView.setClickable(true);
    }

    private View inflateState(int layoutId) {
        return LayoutInflater.from(getContext()).inflate(layoutId, this, false);
    }

    private View buildLoadingView() {
        FrameLayout frame = new FrameLayout(getContext());
        ProgressBar progressBar = new ProgressBar(getContext());
        frame.addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        return frame;
    }

    private View buildMessageView(String message) {
        LinearLayout box = new LinearLayout(getContext());
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER);
        ImageView image = new ImageView(getContext());
        image.setVisibility(GONE);
        box.addView(image, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        TextView text = new TextView(getContext());
        text.setText(message);
        text.setTextColor(Color.parseColor("#999999"));
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        text.setGravity(Gravity.CENTER);
        box.addView(text, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return box;
    }

    private void setContentVisible(boolean visible) {
        for (View view : contentViews) {
            view.setVisibility(visible ? VISIBLE : GONE);
        }
    }

    /** Shows the content and hides the loading, empty and error views. */
    public void showContent() {
        addStateViews();
        setContentVisible(true);
        loadingView.setVisibility(GONE);
        emptyView.setVisibility(GONE);
        errorView.setVisibility(GONE);
    }

    /** Shows the loading view over whatever is shown now. */
    public void showLoading() {
        addStateViews();
        loadingView.setVisibility(VISIBLE);
    }

    /** Hides the loading view, leaving the rest as it is. */
    public void hideLoading() {
        addStateViews();
        loadingView.setVisibility(GONE);
    }

    /** Shows the empty view in place of the content. */
    public void showEmpty() {
        addStateViews();
        setContentVisible(false);
        loadingView.setVisibility(GONE);
        errorView.setVisibility(GONE);
        emptyView.setVisibility(VISIBLE);
    }

    /** Shows the error view in place of the content. */
    public void showError() {
        addStateViews();
        setContentVisible(false);
        loadingView.setVisibility(GONE);
        emptyView.setVisibility(GONE);
        errorView.setVisibility(VISIBLE);
    }

    /**
     * Sets the picture and the message of the empty view: the first image view and the first text
     * view in it. A picture of 0 leaves the image as it is.
     */
    public void setEmpty(int imageRes, String text) {
        addStateViews();
        ImageView image = findFirst(emptyView, ImageView.class);
        if (image != null && imageRes != 0) {
            image.setImageResource(imageRes);
            image.setVisibility(VISIBLE);
        }
        TextView message = findFirst(emptyView, TextView.class);
        if (message != null) {
            message.setText(text);
        }
    }

    private static <T extends View> T findFirst(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = findFirst(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
