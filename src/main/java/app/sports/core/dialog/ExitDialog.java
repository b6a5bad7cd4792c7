package app.sports.core.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import app.LayoutIds;
import app.StyleRes;
import app.ViewIds;
import app.init.BaseDialog;

/**
 * Asked when leaving a playing live room without the floating-window permission: playback will
 * stop. Confirm calls the listener and closes; cancel closes and stays in the room.
 */
public final class ExitDialog extends BaseDialog {

    public ExitDialog(Context context) {
        super(context, StyleRes.CenterDialogStyle);
    }

    @Override
    public int getLayoutId() {
        return LayoutIds.dialog_exit;
    }

    @Override
    public void initViews() {
        ((TextView) findViewById(ViewIds.tvConfirm)).setOnClickListener(view -> onConfirmClick(this, view));
        ((TextView) findViewById(ViewIds.tvCancel)).setOnClickListener(view -> dismiss());
        setupCenterWindow();
    }

    public static final void onConfirmClick(ExitDialog dialog, View view) {
        View.OnClickListener listener = dialog.getClickListener();
        if (listener != null) {
            listener.onClick(view);
        }
        dialog.dismiss();
    }

    public final ExitDialog setConfirmListener(View.OnClickListener listener) {
        super.setOnClickListener(listener);
        return this;
    }
}
