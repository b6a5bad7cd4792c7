/*
 * Single-field editor reused for three kinds of name, chosen by the int extra "type". initData
 * sets title and hint per type, limits type 1 to 40 characters, and loads the "name" extra into
 * the field with the cursor at its end, keeping it as initialName. onSaveClick compares the
 * trimmed field with initialName and, when they differ, returns it to the caller under "content"
 * with RESULT_OK. onBackClick finishes without setting a result here.
 */
package com.meltabex.station01.module.user;

import android.content.Intent;
import android.text.InputFilter;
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

/**编辑
 */
public final class EditNameActivity extends BaseAct {
    /**
     * Holds the "name" extra untrimmed and may be null; a stored " Tom" left as is trims to "Tom",
     * differs, and is returned.
     */
    public String initialName;
    // 0: nickname, 1: friend remark, 2: group name
    public int type;
    public Map<Integer, View> viewCache = new LinkedHashMap<>();

    /**
     * The empty check is skipped for type 1, so a friend remark may be saved as empty. Text that
     * is unchanged after trimming gives a toast and no result. Otherwise the trimmed text goes
     * back under "content" with RESULT_OK.
     */
    public static final void onSaveClick(EditNameActivity activity, View view) {
        if (activity.type != 1) {
            DisplayUtils.Companion utils = DisplayUtils.Companion;
            EditText text = (EditText) activity.findCachedViewById(R.id.etContent);
            if (utils.isEmpty(text, 0)) {
                activity.showToast("\u4e0d\u80fd\u4e3a\u7a7a", false);
                return;
            }
        }
        String initialName = activity.initialName;
        int etContent = R.id.etContent;
        // TextUtils.equals treats null and "" as different, so with no "name" extra and type 1,
        // saving an empty field returns "" instead of the no-change toast.
        if (!TextUtils.equals(initialName, StringsKt.trim(((EditText) activity.findCachedViewById(etContent)).getText().toString()).toString())) {
            activity.setResult(RESULT_OK,
                    new Intent()
                    .putExtra("content",
                    StringsKt.trim(((EditText) activity.findCachedViewById(etContent)).getText().toString()).toString()));
            activity.finish();
        } else {
            activity.showToast("\u672a\u505a\u4fee\u6539", false);
        }
    }

    public static final void onBackClick(EditNameActivity activity, View view) {
        activity.finish();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_edit_name;
    }

    @Override
    public void initData() {
        // A missing extra reads as 0; a value outside 0, 1 and 2 is still stored in type but
        // leaves the layout's own title and hint.
        int intExtra = getIntent().getIntExtra("type", 0);
        type = intExtra;
        if (intExtra != 0) {
            if (intExtra != 1) {
                if (intExtra == 2) {
                    ((TextView) findCachedViewById(R.id.tvTitle)).setText("\u4fee\u6539\u7fa4\u540d\u79f0");
                    ((EditText) findCachedViewById(R.id.etContent)).setHint("\u8bf7\u8f93\u5165\u7fa4\u540d\u79f0");
                }
            } else {
                ((TextView) findCachedViewById(R.id.tvTitle)).setText("\u4fee\u6539\u5907\u6ce8");
                // setFilters replaces the whole filter array, so type 1 gets exactly one
                // 40-character limit; other types get no filter from this code.
                int etContent = R.id.etContent;
                ((EditText) findCachedViewById(etContent)).setHint("\u8bf7\u8f93\u5165\u597d\u53cb\u5907\u6ce8");
                ((EditText) findCachedViewById(etContent)).setFilters(new InputFilter.LengthFilter[]{new InputFilter.LengthFilter(40)});
            }
        } else {
            ((TextView) findCachedViewById(R.id.tvTitle)).setText("\u4fee\u6539\u6635\u79f0");
            ((EditText) findCachedViewById(R.id.etContent)).setHint("\u8bf7\u8f93\u5165\u6635\u79f0");
        }
        // Read after the type branch and assigned even when absent, leaving initialName null.
        String name = this.initialName = getIntent().getStringExtra("name");
        // Any exception while filling the field is swallowed; initialName stays assigned even if
        // the text was not set.
        try {
            if (!TextUtils.isEmpty(name)) {
                int etContent = R.id.etContent;
                ((EditText) findCachedViewById(etContent)).setText(this.initialName);
                EditText text = (EditText) findCachedViewById(etContent);
                String initialName = this.initialName;
                // Places the cursor after the last character of the loaded name.
                text.setSelection(initialName.length());
            }
        } catch (Exception e1) {}
    }

    @Override
    public void initParams() {
        EditNameActivity activity = this;
        ((TextView) findCachedViewById(R.id.tvSave)).setOnClickListener(view -> onSaveClick(activity, view));
        ((RelativeLayout) findCachedViewById(R.id.rlBack)).setOnClickListener(view -> onBackClick(activity, view));
    }

    @Override
    public void initView() {}

    /**
     * Cache miss goes to findViewById; null results are not stored, so a missing id is searched
     * for on every call.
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
