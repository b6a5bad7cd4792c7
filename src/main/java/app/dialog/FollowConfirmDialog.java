/*
 * Builds a centred follow prompt whose optional message replaces the layout's text when the dialog
 * is created; the single click listener set through setOnPositiveClick hears either button, and
 * then the dialog closes.
 */
package app.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import app.LayoutIds;
import app.StyleRes;
import app.ViewIds;
import app.init.BaseDialog;

/**
 * Asks whether to follow before leaving. Both buttons, btn_dialog_follow_back (leave) and
 * btn_dialog_follow_ensure (follow), report to the same listener, which tells them apart by id,
 * and then the dialog closes.
 */
public final class FollowConfirmDialog extends BaseDialog {
    /**
     * Read only in initViews, so it must be set before the dialog is first shown; null keeps the
     * layout's own message.
     */
    public String message;

    public FollowConfirmDialog(Context context) {
        super(context, StyleRes.CenterDialogStyle);
    }

    @Override
    public int getLayoutId() {
        return LayoutIds.dialog_follow_confirm;
    }

    @Override
    public void initViews() {
        if (this.message != null) {
            ((TextView) findViewById(ViewIds.tvMessage)).setText(this.message);
        }
        ((TextView) findViewById(ViewIds.btn_dialog_follow_back)).setOnClickListener(view -> onButtonClick(this, view));
        ((TextView) findViewById(ViewIds.btn_dialog_follow_ensure)).setOnClickListener(view -> onButtonClick(this, view));
        setupCenterWindow();
    }

    /**
     * The listener runs before dismiss, so it can still use the dialog; with no listener, either
     * button only closes it.
     */
    public static final void onButtonClick(FollowConfirmDialog dialog, View view) {
        View.OnClickListener listener = dialog.getClickListener();
        if (listener != null) {
            listener.onClick(view);
        }
        dialog.dismiss();
    }

    public final FollowConfirmDialog setMessage(String message) {
        this.message = message;
        return this;
    }

    /**
     * Despite its name, this listener serves both buttons: it receives every click and must check
     * the view's id.
     */
    public final FollowConfirmDialog setOnPositiveClick(View.OnClickListener listener) {
        super.setOnClickListener(listener);
        return this;
    }
}
