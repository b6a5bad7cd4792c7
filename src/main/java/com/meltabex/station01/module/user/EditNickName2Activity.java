/*
 * Nickname editor that returns the trimmed field text under "content" with RESULT_OK. initData
 * copies the "name" extra into the field with the cursor at its end. onSaveClick rejects an empty
 * field with a toast and otherwise returns the text without comparing it to the original, so an
 * unchanged name is still sent back.
 */
package com.meltabex.station01.module.user;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import common.util.DisplayUtils;
import com.meltabex.station01.R;
import com.meltabex.station01.core.BaseAct;

import kotlin.text.StringsKt;

import java.util.LinkedHashMap;
import java.util.Map;

public final class EditNickName2Activity extends BaseAct {
    /**
     * Lazily filled view lookup cache keyed by resource id; misses are not stored.
     */
    public Map<Integer, View> viewCache = new LinkedHashMap<>();

    public static final void onSaveClick(EditNickName2Activity activity, View view) {
        DisplayUtils.Companion utils = DisplayUtils.Companion;
        int etContent = R.id.etContent;
        EditText text = (EditText) activity.findCachedViewById(etContent);
        // DisplayUtils decides what counts as empty; on that path the activity stays open and no
        // result is set.
        if (utils.isEmpty(text, 0)) {
            activity.showToast("\u6635\u79f0\u4e0d\u80fd\u4e3a\u7a7a", false);
            return;
        }
        // Trimming happens only here, so "  Ann " typed in comes back as "Ann".
        activity.setResult(RESULT_OK,
                new Intent()
                .putExtra("content",
                StringsKt.trim(((EditText) activity.findCachedViewById(etContent)).getText().toString()).toString()));
        activity.finish();
    }

    public static final void onBackClick(EditNickName2Activity activity, View view) {
        activity.finish();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_edit_nick_name2;
    }

    @Override
    public void initData() {
        String stringExtra = getIntent().getStringExtra("name");
        try {
            // A missing or empty extra leaves the field as inflated; errors while setting text or
            // cursor are ignored.
            if (!TextUtils.isEmpty(stringExtra)) {
                int etContent = R.id.etContent;
                ((EditText) findCachedViewById(etContent)).setText(stringExtra);
                ((EditText) findCachedViewById(etContent)).setSelection(stringExtra == null ? 0 : stringExtra.length());
            }
        } catch (Exception e1) {}
    }

    @Override
    public void initParams() {
        EditNickName2Activity activity = this;
        ((TextView) findCachedViewById(R.id.tvSave)).setOnClickListener(view -> onSaveClick(activity, view));
        ((RelativeLayout) findCachedViewById(R.id.rlBack)).setOnClickListener(view -> onBackClick(activity, view));
    }

    @Override
    public void initView() {}

    /**
     * Looks up id once and reuses the view afterwards; a null lookup is retried on the next call.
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
