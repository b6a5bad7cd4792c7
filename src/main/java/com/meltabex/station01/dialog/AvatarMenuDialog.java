package com.meltabex.station01.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import app.LayoutIds;
import app.StyleRes;
import app.ViewIds;
import app.init.BaseDialog;

/**
 * Bottom menu for changing the avatar: take a photo (j8) or pick from the album (Ib). Both
 * report to the same listener, which tells them apart by id; cancel only closes.
 */
public final class AvatarMenuDialog extends BaseDialog {

    public AvatarMenuDialog(Context context) {
        super(context, StyleRes.BottomDialogStyle);
    }

    @Override
    public int getLayoutId() {
        return LayoutIds.dialog_avatar_menu;
    }

    @Override
    public void initViews() {
        ((TextView) findViewById(ViewIds.j8)).setOnClickListener(view -> onItemClick(this, view));
        ((TextView) findViewById(ViewIds.Ib)).setOnClickListener(view -> onItemClick(this, view));
        ((TextView) findViewById(ViewIds.tvCancel)).setOnClickListener(view -> dismiss());
        setupBottomWindow();
    }

    public static final void onItemClick(AvatarMenuDialog dialog, View view) {
        View.OnClickListener listener = dialog.getClickListener();
        if (listener != null) {
            listener.onClick(view);
        }
        dialog.dismiss();
    }

    public final AvatarMenuDialog setOnItemClick(View.OnClickListener listener) {
        super.setOnClickListener(listener);
        return this;
    }
}
