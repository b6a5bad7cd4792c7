/*
 * Signature editor on a shared layout. initView retitles it, hides clExtra, sets hint and tip, and
 * restyles tvSave. initData caps input at 100 characters and loads the "sign" extra as
 * initialSign. onSaveClick returns the trimmed text under "content" with RESULT_OK unless it
 * matches a non-empty initialSign, in which case it only shows a toast.
 */
package com.meltabex.station01.module.user;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.meltabex.station01.R;
import com.meltabex.station01.core.BaseAct;

import kotlin.text.StringsKt;

import java.util.LinkedHashMap;
import java.util.Map;

public final class EditSignActivity extends BaseAct {
    /**
     * Null when the "sign" extra is absent.
     */
    public String initialSign;
    public Map<Integer, View> viewCache = new LinkedHashMap<>();

    public static final void onBackClick(EditSignActivity activity, View view) {
        activity.finish();
    }

    public static final void onSaveClick(EditSignActivity activity, View view) {
        String initialSign = activity.initialSign;
        int etContent = R.id.etContent;
        // Both equality and a non-empty original are needed to block: with initialSign null or "",
        // saving an empty field still returns "", while original "hi" with field " hi " stops
        // here.
        if (TextUtils.equals(initialSign, StringsKt.trim(((EditText) activity.findCachedViewById(etContent)).getText().toString()).toString())
                && !TextUtils.isEmpty(activity.initialSign)) {
            activity.showToast("\u5185\u5bb9\u672a\u66f4\u6539", false);
            return;
        }
        activity.setResult(RESULT_OK,
                new Intent()
                .putExtra("content",
                StringsKt.trim(((EditText) activity.findCachedViewById(etContent)).getText().toString()).toString()));
        activity.finish();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_edit_sign;
    }

    @Override
    public void initData() {
        // setFilters replaces any filters already on the field with this single 100-character
        // limit.
        int etContent = R.id.etContent;
        ((EditText) findCachedViewById(etContent)).setFilters(new InputFilter.LengthFilter[]{new InputFilter.LengthFilter(100)});
        // The assignment inside the condition stores the extra even when it is null or empty.
        if (!TextUtils.isEmpty(this.initialSign = getIntent().getStringExtra("sign"))) {
            ((EditText) findCachedViewById(etContent)).setText(this.initialSign);
            // Selection errors are ignored; the text set above stays in place.
            try {
                EditText text = (EditText) findCachedViewById(etContent);
                String initialSign = this.initialSign;
                text.setSelection(initialSign.length());
            } catch (Exception e1) {}
        }
    }

    @Override
    public void initParams() {
        EditSignActivity activity = this;
        ((RelativeLayout) findCachedViewById(R.id.rlBack)).setOnClickListener(view -> onBackClick(activity, view));
        ((TextView) findCachedViewById(R.id.tvSave)).setOnClickListener(view -> onSaveClick(activity, view));
    }

    @Override
    @SuppressLint("SetTextI18n")
    public void initView() {
        ((TextView) findCachedViewById(R.id.tvTitle)).setText("\u4e2a\u6027\u7b7e\u540d");
        ((ConstraintLayout) findCachedViewById(R.id.clExtra)).setVisibility(View.GONE);
        ((EditText) findCachedViewById(R.id.etContent)).setHint("\u8bf7\u8f93\u5165\u4f60\u7684\u4e2a\u6027\u7b7e\u540d");
        ((TextView) findCachedViewById(R.id.tvTip)).setText("\u6700\u591a\u8f93\u5165100\u4e2a\u5b57");
        // Save is drawn selected, with its background removed and the theme colour as text colour.
        int tvSave = R.id.tvSave;
        ((TextView) findCachedViewById(tvSave)).setSelected(true);
        ((TextView) findCachedViewById(tvSave)).setBackgroundResource(0);
        ((TextView) findCachedViewById(tvSave)).setTextColor(ContextCompat.getColor(this, R.color.colorTheme));
    }

    /**
     * Cache miss falls back to findViewById; a null result is not stored, so it is looked up again
     * next time.
     */
    public View findCachedViewById(int id) {
        Map<Integer, View> viewCache = this.viewCache;
        View view = viewCache.get(id);
        if (view == null) {
            view = findViewById(id);
            if (view != null) {
                viewCache.put(id, view);
            }
        }
        return view;
    }
}
