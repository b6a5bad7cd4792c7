/*
 * Shows a centered yes/no dialog whose confirm button hands the tap to a listener held by the base
 * class and then closes.
 */
package com.meltabex.station01.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import app.LayoutIds;
import app.StyleRes;
import app.ViewIds;
import app.init.BaseDialog;

/**
 * Centered "clear the cache?" question; confirm calls the listener and closes, cancel closes.
 */
public final class ClearCacheDialog extends BaseDialog {

    public ClearCacheDialog(Context context) {
        super(context, StyleRes.CenterDialogStyle);
    }

    @Override
    public int getLayoutId() {
        return LayoutIds.dialog_clear_cache;
    }

    @Override
    public void initViews() {
        ((TextView) findViewById(ViewIds.tvConfirm)).setOnClickListener(view -> onConfirmClick(this, view));
        ((TextView) findViewById(ViewIds.tvCancel)).setOnClickListener(view -> dismiss());
        setupCenterWindow();
    }

    /**
     * The listener is read at tap time and called before dismiss, so it may be set after the
     * dialog is shown; with none set, confirm only closes the dialog.
     */
    public static final void onConfirmClick(ClearCacheDialog dialog, View view) {
        View.OnClickListener listener = dialog.getClickListener();
        if (listener != null) {
            listener.onClick(view);
        }
        dialog.dismiss();
    }

    /**
     * Returns this so the call can be chained onto the constructor.
     */
    public final ClearCacheDialog setOnConfirmListener(View.OnClickListener listener) {
        super.setOnClickListener(listener);
        return this;
    }
}
