package com.meltabex.station01.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import app.LayoutIds;
import app.StyleRes;
import app.ViewIds;
import app.init.BaseDialog;

/**
 * Bottom menu for a live-room chat message: its sender's name as title, delete the message
 * (tv_delete) and mute the sender (tv_forbidden). Both report to the same listener, which tells
 * them apart by id; cancel only closes.
 */
public final class ActionDialog extends BaseDialog {
    public String title;

    public ActionDialog(Context context) {
        super(context, StyleRes.BottomDialogStyle);
    }

    @Override
    public int getLayoutId() {
        return LayoutIds.dialog_action;
    }

    @Override
    public void initViews() {
        if (this.title != null) {
            ((TextView) findViewById(ViewIds.tvTitle)).setText(this.title);
        }
        ((TextView) findViewById(ViewIds.tv_delete)).setOnClickListener(view -> onItemClick(this, view));
        ((TextView) findViewById(ViewIds.tv_forbidden)).setOnClickListener(view -> onItemClick(this, view));
        ((TextView) findViewById(ViewIds.tvCancel)).setOnClickListener(view -> dismiss());
        setupBottomWindow();
    }

    public static final void onItemClick(ActionDialog dialog, View view) {
        View.OnClickListener listener = dialog.getClickListener();
        if (listener != null) {
            listener.onClick(view);
        }
        dialog.dismiss();
    }

    public final ActionDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public final ActionDialog setItemClick(View.OnClickListener listener) {
        super.setOnClickListener(listener);
        return this;
    }
}
