/*
 * Shows a non-cancelable prompt asking for floating-window permission, with a cancel and an open
 * button. Both buttons write the "alert_permission" flag as true to shared preferences before
 * dismissing, so either answer marks the prompt as handled. Only the open button also forwards the
 * click to the dialog's listener. initView makes the window background transparent and widens the
 * window to the display width.
 */
package app.dialog;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import app.LayoutIds;
import app.ViewIds;
import app.init.BaseDialog;
import app.util.SpUtils;

import kotlin.jvm.internal.Intrinsics;

/**
 * 浮窗权限申请弹窗
 */
public final class AlertPermissionDialog extends BaseDialog {
    public AlertPermissionDialog(Context context) {
        super(context);
    }

    @Override
    public int getLayoutId() {
        return LayoutIds.dialog_alert_permission;
    }

    @Override
    public void initView() {
        // Back press and outside taps do not close it, so the dialog cannot go away through those
        // paths without the flag being written.
        setCancelable(false);
        ((TextView) findViewById(ViewIds.tvCancel)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                AlertPermissionDialog.onCancelClick(AlertPermissionDialog.this, view);
            }
        });
        ((TextView) findViewById(ViewIds.tvOpen)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                AlertPermissionDialog.onOpenClick(AlertPermissionDialog.this, view);
            }
        });
        Window window = getWindow();
        if (window != null) {
            // Colour 0 is fully transparent, so only the layout's own drawn background shows.
            window.setBackgroundDrawable(new ColorDrawable(0));
        }
        Window window2 = getWindow();
        // checkNotNull throws if the window is null, unlike the guarded call above, because the
        // width change below needs a real window.
        Intrinsics.checkNotNull(window2);
        Display defaultDisplay = window2.getWindowManager().getDefaultDisplay();
        Window window3 = getWindow();
        Intrinsics.checkNotNull(window3);
        WindowManager.LayoutParams attributes = window3.getAttributes();
        // Sets the width to the full pixel width of the default display and leaves the height in
        // the attributes as it was.
        attributes.width = defaultDisplay.getWidth();
        Window window4 = getWindow();
        Intrinsics.checkNotNull(window4);
        window4.setAttributes(attributes);
    }

    /**
     * Records the prompt as answered even though the user declined, then closes without notifying
     * any listener.
     */
    public static final void onCancelClick(AlertPermissionDialog alertPermissionDialog, View view) {
        SpUtils.put(alertPermissionDialog.getContext(), "alert_permission", true);
        alertPermissionDialog.dismiss();
    }

    public static final void onOpenClick(AlertPermissionDialog alertPermissionDialog, View view) {
        SpUtils.put(alertPermissionDialog.getContext(), "alert_permission", true);
        // The listener receives the open button's view. If none is set, the dialog still closes
        // with the flag stored.
        View.OnClickListener listener = alertPermissionDialog.getOnClickListener();
        if (listener != null) {
            listener.onClick(view);
        }
        alertPermissionDialog.dismiss();
    }

    /**
     * Returns this so the call can be chained after the constructor.
     */
    public AlertPermissionDialog setOnConfirmListener(View.OnClickListener onClickListener) {
        super.setOnClickListener(onClickListener);
        return this;
    }
}
