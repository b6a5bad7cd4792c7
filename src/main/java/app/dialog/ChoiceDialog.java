package app.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import app.LayoutIds;
import app.StyleRes;
import app.ViewIds;
import app.init.BaseDialog;

/**
 * Centered question with cancel and confirm; the question may be styled (HTML). Without setContent
 * the layout's own question text and confirm label stay.
 */
public class ChoiceDialog extends BaseDialog {
    public CharSequence content;
    public String confirmText;

    public ChoiceDialog(Context context) {
        super(context, StyleRes.CenterDialogStyle);
    }

    @Override
    public int getLayoutId() {
        return LayoutIds.dialog_choice;
    }

    @Override
    public void initViews() {
        if (this.content != null) {
            ((TextView) findViewById(ViewIds.tvContent)).setText(this.content);
        }
        if (this.confirmText != null) {
            ((TextView) findViewById(ViewIds.tvConfirm)).setText(this.confirmText);
        }
        ((TextView) findViewById(ViewIds.tvConfirm)).setOnClickListener(view -> onConfirmClick(this, view));
        ((TextView) findViewById(ViewIds.tvCancel)).setOnClickListener(view -> onCancelClick(this, view));
        setupCenterWindow();
    }

    /**
     * Confirm calls the listener and then dismisses; cancel only dismisses.
     */
    public static final void onConfirmClick(ChoiceDialog dialog, View view) {
        View.OnClickListener listener = dialog.getClickListener();
        if (listener != null) {
            listener.onClick(view);
        }
        dialog.dismiss();
    }

    public static final void onCancelClick(ChoiceDialog dialog, View view) {
        dialog.dismiss();
    }

    /**
     * A null confirmText keeps the layout's confirm label.
     */
    public final ChoiceDialog setContent(CharSequence content, String confirmText) {
        this.content = content;
        this.confirmText = confirmText;
        return this;
    }

    public final ChoiceDialog setContent(CharSequence content) {
        return setContent(content, null);
    }

    public final ChoiceDialog setOnConfirmListener(View.OnClickListener listener) {
        super.setOnClickListener(listener);
        return this;
    }

    /**
     * Same as {@link #setOnConfirmListener}.
     */
    public final ChoiceDialog setOnConfirmClick(View.OnClickListener listener) {
        return setOnConfirmListener(listener);
    }
}
