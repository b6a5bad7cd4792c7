/*
 * Shows a centered confirm dialog whose title can be replaced through setTitle before the views
 * are built. Confirm calls the BaseDialog click listener and then dismisses. Cancel only
 * dismisses, so the listener never hears of a cancel.
 */
package app.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import app.ViewIds;
import app.LayoutIds;
import app.init.BaseDialog;

public final class TitleDialog extends BaseDialog {
    public String title;

    @Override
    public int getLayoutId() {
        return LayoutIds.dialog_title;
    }

    public TitleDialog(Context context) {
        super(context);
    }

    @Override
    public void initViews() {
        // A null title leaves the layout's own text in place; the title must be set before
        // initViews runs to show.
        if (this.title != null) {
            ((TextView) findViewById(ViewIds.tvTitle)).setText(this.title);
        }
        ((TextView) findViewById(ViewIds.tvConfirm)).setOnClickListener(view -> onConfirmClick(this, view));
        ((TextView) findViewById(ViewIds.tvCancel)).setOnClickListener(view -> onCancelClick(this, view));
        setupCenterWindow();
    }

    public static final void onConfirmClick(TitleDialog titleDialog, View view) {
        View.OnClickListener listener = titleDialog.getClickListener();
        if (listener != null) {
            listener.onClick(view);
        }
        titleDialog.dismiss();
    }

    public static final void onCancelClick(TitleDialog titleDialog, View view) {
        titleDialog.dismiss();
    }

    public final TitleDialog setTitle(String title) {
        this.title = title;
        return this;
    }
}
