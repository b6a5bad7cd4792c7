/*
 * Asks for one line of text in a centered dialog that back press cannot close. initialText is set
 * directly and pre-fills the box with the cursor at its end. Confirm passes the trimmed text to
 * the InputListener, Cancel calls the BaseDialog click listener, and both then dismiss.
 */
package app.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.ViewIds;
import app.LayoutIds;
import app.StyleRes;
import app.init.BaseDialog;

import kotlin.text.StringsKt;

public final class TextInputDialog extends BaseDialog {
    public String initialText;
    public InputListener listener;

    public interface InputListener {
        void onInput(String str);
    }

    public TextInputDialog(Context context) {
        super(context, StyleRes.CenterDialogStyle);
    }

    @Override
    public int getLayoutId() {
        return LayoutIds.dialog_input;
    }

    @Override
    public void initViews() {
        setCancelable(false);
        if (!TextUtils.isEmpty(this.initialText)) {
            ((EditText) findViewById(ViewIds.etInput)).setText(this.initialText);
            EditText editText = (EditText) findViewById(ViewIds.etInput);
            String str = this.initialText;
            editText.setSelection(str != null ? str.length() : 0);
        }
        ((TextView) findViewById(ViewIds.tvCancel)).setOnClickListener(view -> onCancelClick(this, view));
        ((TextView) findViewById(ViewIds.tvConfirm)).setOnClickListener(view -> onConfirmClick(this, view));
        setupCenterWindow();
    }

    /**
     * Cancel reports through the general click listener, not InputListener, so the two buttons
     * reach different callbacks.
     */
    public static final void onCancelClick(TextInputDialog textInputDialog, View view) {
        View.OnClickListener clickListener = textInputDialog.getClickListener();
        if (clickListener != null) {
            clickListener.onClick(view);
        }
        textInputDialog.dismiss();
    }

    public static final void onConfirmClick(TextInputDialog textInputDialog, View view) {
        InputListener inputListener = textInputDialog.listener;
        if (inputListener != null) {
            // The text is trimmed before delivery, and an empty or all-space entry is delivered as
            // an empty string rather than refused.
            inputListener.onInput(StringsKt.trim(((EditText) textInputDialog.findViewById(ViewIds.etInput)).getText().toString()).toString());
        }
        textInputDialog.dismiss();
    }

    public final TextInputDialog setListener(InputListener inputListener) {
        this.listener = inputListener;
        return this;
    }
}
