/*
 * Collects a short remark, showing a live count of remaining characters and enforcing an optional
 * length cap. setData sets the title, whether a blank entry is refused, and the cap. initialText
 * is set directly; it pre-fills the box and is the value a new entry is compared with. On OK, the
 * trimmed text goes to the RemarkListener only when it differs from initialText. The dialog then
 * closes, unless a required entry is blank.
 */
package app.dialog;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.ViewIds;
import app.LayoutIds;
import app.StringRes;
import app.init.BaseDialog;

import kotlin.text.StringsKt;

public final class RemarkInputDialog extends BaseDialog {
    public String initialText;
    /**
     * 14 matches the number in the hint string, which initViews rewrites to the actual cap.
     */
    public int maxLength = 14;
    public RemarkListener remarkListener;
    public boolean required;
    public String title;

    public RemarkInputDialog(Context context) {
        super(context);
    }

    @Override
    public int getLayoutId() {
        return LayoutIds.dialog_remark;
    }

    @Override
    public void initViews() {
        String str = this.title;
        if (str != null) {
            ((TextView) findViewById(ViewIds.tvTitle)).setText(str);
        }
        TextView textView = (TextView) findViewById(ViewIds.tvCount);
        textView.setText(String.valueOf(this.maxLength));
        EditText editText = (EditText) findViewById(ViewIds.etRemark);
        String string = getContext().getString(StringRes.string_max_length_14);
        // The hint resource holds the literal 14, which is swapped for the current cap, so a cap
        // of 20 shows 20 in its place.
        editText.setHint(string.replace("14", String.valueOf(this.maxLength)));
        // A LengthFilter is installed only for caps other than 14, so the 14 case depends on
        // whatever limit the input already has.
        if (this.maxLength != 14) {
            ((EditText) findViewById(ViewIds.etRemark)).setFilters(new InputFilter[]{new InputFilter.LengthFilter(this.maxLength)});
        }
        if (!TextUtils.isEmpty(this.initialText)) {
            // Pre-fill sets the text, then the remaining count (cap 14 with "Tom" shows 11), then
            // a cursor at the end. Any exception, such as a selection past text the filter
            // shortened, is swallowed and the box keeps whatever was set so far.
            try {
                ((EditText) findViewById(ViewIds.etRemark)).setText(this.initialText);
                ((TextView) findViewById(ViewIds.tvCount)).setText(String.valueOf(this.maxLength - ((EditText) findViewById(ViewIds.etRemark)).getText().length()));
                ((EditText) findViewById(ViewIds.etRemark)).setSelection(this.initialText != null ? this.initialText.length() : 0);
            } catch (Exception unused) {
            }
        }
        ((TextView) findViewById(ViewIds.tvCancel)).setOnClickListener(view -> onCancelClick(this, view));
        ((TextView) findViewById(ViewIds.tvOk)).setOnClickListener(view -> onConfirmClick(this, view));
        EditText remarkView = (EditText) findViewById(ViewIds.etRemark);
        // Shows how many characters are still left
        remarkView.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                ((TextView) RemarkInputDialog.this.findViewById(ViewIds.tvCount))
                        .setText(String.valueOf(RemarkInputDialog.this.maxLength - (editable == null ? 0 : editable.length())));
            }

            @Override
            public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence sequence, int start, int before, int count) {
            }
        });
        setupCenterWindow();
    }

    public static final void onCancelClick(RemarkInputDialog remarkInputDialog, View view) {
        remarkInputDialog.dismiss();
    }

    public static final void onConfirmClick(RemarkInputDialog remarkInputDialog, View view) {
        // A required dialog ignores OK and stays open while the trimmed text is empty; in every
        // other case it dismisses.
        if (!remarkInputDialog.required || !"".equals(StringsKt.trim(((EditText) remarkInputDialog.findViewById(ViewIds.etRemark)).getText().toString()).toString())) {
            // The callback fires only on a real change after trimming. initialText "Tom" with
            // entry " Tom " dismisses silently. initialText null with an empty entry still reports
            // "", because TextUtils.equals(null, "") is false.
            if (!TextUtils.equals(remarkInputDialog.initialText, StringsKt.trim(((EditText) remarkInputDialog.findViewById(ViewIds.etRemark)).getText().toString()).toString())) {
                RemarkListener listener = remarkInputDialog.remarkListener;
                if (listener != null) {
                    listener.onRemark(StringsKt.trim(((EditText) remarkInputDialog.findViewById(ViewIds.etRemark)).getText().toString()).toString());
                }
            }
            remarkInputDialog.dismiss();
        }
    }

    // Applies Kotlin default arguments selected by the bit mask
    public static RemarkInputDialog setData$default(RemarkInputDialog remarkInputDialog, String str, boolean z, int length, int mask, Object marker) {
        // Bit 2 defaults required to true and bit 4 sets the cap to 14; the title has no default.
        if ((mask & 2) != 0) {
            z = true;
        }
        if ((mask & 4) != 0) {
            length = 14;
        }
        return remarkInputDialog.setData(str, z, length);
    }

    public final RemarkInputDialog setData(String title, boolean required, int length) {
        this.title = title;
        this.required = required;
        this.maxLength = length;
        return this;
    }

    public final RemarkInputDialog setRemarkListener(RemarkListener listener) {
        this.remarkListener = listener;
        return this;
    }
}
