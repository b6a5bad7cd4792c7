/*
 * A ConstraintLayout that lays three full-size state panels (empty, offline and progress) over its
 * own XML children and shows at most one of them at a time. The constructor reads the panels'
 * layout resource ids and a starting state index from XML attributes. Once inflation finishes,
 * initViews inflates and adds the panels and applies the stored state. The show methods all go
 * through setViewState, which only toggles panel visibility; in Content state all three panels are
 * GONE, so the XML children show through. Calling setViewState before initViews throws, because
 * the panels do not exist yet.
 */
package com.meltabex.station01.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.meltabex.station01.R;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.LinkedHashMap;
import java.util.Map;

//多状态布局
public final class MultipleLayout extends ConstraintLayout {
    /**
     * Layout resource ids for the panels, read in the constructor; each is 0 when its attribute is
     * absent, and initViews inflates them as they are.
     */
    public int emptyId;
    public int offlineId;
    public int progressId;
    /**
     * Index into ViewState.values() for the starting state; a value outside 0..3 makes the
     * constructor throw ArrayIndexOutOfBoundsException.
     */
    public int initialState;
    /**
     * Panels created by initViews; they stay null until it runs.
     */
    public View emptyView;
    public View offlineView;
    public View progressView;
    public ViewState viewState;
    public Map<Integer, View> viewCache = new LinkedHashMap();

    public MultipleLayout(Context context) {
        // Mask 6 has bits 2 and 4 set, so attrs becomes null and defStyleAttr becomes 0.
        this(context, null,0, 6, null);
    }

    public MultipleLayout(Context context, AttributeSet attrs) {
        // Mask 4 keeps the given attrs and defaults only defStyleAttr to 0.
        this(context, attrs,0, 4, null);
    }

    // Applies the default arguments selected by the mask bits
    public MultipleLayout(Context context, AttributeSet attrs, int defStyleAttr, int mask, DefaultConstructorMarker marker) {
        this(context, (mask & 2) != 0 ? null : attrs, (mask & 4) != 0 ? 0 : defStyleAttr);
    }

    public MultipleLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        ViewState viewState = ViewState.Content;
        this.viewState = viewState;

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.MultipleLayout);
        emptyId = ta.getResourceId(R.styleable.MultipleLayout_emptyLayout, 0);
        offlineId = ta.getResourceId(R.styleable.MultipleLayout_offLineLayout, 0);
        progressId = ta.getResourceId(R.styleable.MultipleLayout_progressLayout, 0);
        // initialState is still 0 here, so a missing attribute selects Content.
        initialState = ta.getInt(R.styleable.MultipleLayout_initialState, initialState);
        ta.recycle();
        // fromIndex is an instance method, so Content serves only as the receiver; the result
        // depends on initialState alone, for example 2 gives Offline.
        this.viewState = viewState.fromIndex(initialState);
    }

    /**
     * Each panel is VISIBLE only when it matches the new state and GONE otherwise. For example,
     * Offline shows offlineView and hides the progress and empty panels.
     */
    private void setViewState(ViewState viewState) {
        this.viewState = viewState;
        View progress = this.progressView;
        View empty = null;
        if (progress == null) {
            // Throws Kotlin's UninitializedPropertyAccessException when initViews has not yet
            // created this panel.
            Intrinsics.throwUninitializedPropertyAccessException("progressView");
            progress = null;
        }
        ViewState progressState = ViewState.Progress;
        progress.setVisibility(viewState == progressState ? View.VISIBLE : View.GONE);
        View offline = this.offlineView;
        if (offline == null) {
            Intrinsics.throwUninitializedPropertyAccessException("offlineView");
            offline = null;
        }
        offline.setVisibility(viewState == ViewState.Offline ? View.VISIBLE : View.GONE);
        View emptyField = this.emptyView;
        if (emptyField == null) {
            Intrinsics.throwUninitializedPropertyAccessException("emptyView");
        } else {
            empty = emptyField;
        }
        empty.setVisibility(viewState == ViewState.Empty ? View.VISIBLE : View.GONE);
    }

    /**
     * Each id equals its constant's ordinal, so an initialState index and an id name the same
     * state.
     */
    public enum ViewState {
        Content(0),
        Progress(1),
        Offline(2),
        Empty(3);

        public int id;

        ViewState(int id) {
            this.id = id;
        }

        public final ViewState fromIndex(int index) {
            // Looks up by ordinal, so any index outside 0..3 throws.
            return values()[index];
        }

        /**
         * Builds a new array on each call, in declaration order.
         */
        public static final ViewState[] getAll() {
            return new ViewState[]{Content, Progress, Offline, Empty};
        }
    }

    /**
     * Bit 1 of the mask discards the passed id, so the lookup falls back to R.id.layout_content.
     */
    public static View findViewOrNull$default(MultipleLayout multipleLayout, Integer id, int mask, Object marker) {
        if ((mask & 1) != 0) {
            id = null;
        }
        return multipleLayout.findViewOrNull(id);
    }

    public final View findViewOrNull(Integer id) {
        View view = null;
        try {
            // A null id searches for R.id.layout_content; any exception thrown during the lookup
            // is swallowed and gives null.
            view = findViewById(id == null ? R.id.layout_content : id.intValue());
        } catch (Exception ignored) {
        }
        return view;
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // The panels are created only after inflation, so they are added after the XML children
        // and drawn above them.
        initViews();
    }

    public final void initViews() {
        // Inflating with a null root and attachToRoot false returns the panel unattached; addView
        // below supplies its layout params.
        View inflatedEmpty = LayoutInflater.from(getContext()).inflate(this.emptyId, null, false);
        Intrinsics.checkNotNullExpressionValue(inflatedEmpty, "from(context).inflate(emptyId, null, false)");
        this.emptyView = inflatedEmpty;
        View inflatedOffline = LayoutInflater.from(getContext()).inflate(this.offlineId, null, false);
        Intrinsics.checkNotNullExpressionValue(inflatedOffline, "from(context).inflate(offLineId, null, false)");
        this.offlineView = inflatedOffline;
        View inflatedProgress = LayoutInflater.from(getContext()).inflate(this.progressId, null, false);
        Intrinsics.checkNotNullExpressionValue(inflatedProgress, "from(context).inflate(progressId, null, false)");
        this.progressView = inflatedProgress;
        View empty = this.emptyView;
        View progressTarget = null;
        if (empty == null) {
            Intrinsics.throwUninitializedPropertyAccessException("emptyView");
            empty = null;
        }
        // -1 is MATCH_PARENT in both directions, so each panel covers the whole layout.
        addView(empty, new ConstraintLayout.LayoutParams(-1, -1));
        View offline = this.offlineView;
        if (offline == null) {
            Intrinsics.throwUninitializedPropertyAccessException("offlineView");
            offline = null;
        }
        addView(offline, new ConstraintLayout.LayoutParams(-1, -1));
        View progress = this.progressView;
        if (progress == null) {
            Intrinsics.throwUninitializedPropertyAccessException("progressView");
        } else {
            progressTarget = progress;
        }
        addView(progressTarget, new ConstraintLayout.LayoutParams(-1, -1));
        // Applies the constructor's state so the right panel shows as soon as inflation ends.
        setViewState(this.viewState);
    }

    /** The offline view: tapping it asks again. */
    public final View getRetryView() {
        // Returns null until initViews has run.
        return offlineView;
    }

    public final void showContent() {
        setViewState(ViewState.Content);
    }

    public final void showEmpty() {
        setViewState(ViewState.Empty);
    }

    public final void showOffline() {
        setViewState(ViewState.Offline);
    }

    public final void showProgress() {
        setViewState(ViewState.Progress);
    }
}
