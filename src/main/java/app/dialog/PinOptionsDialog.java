/*
 * Shows a bottom sheet with pin, mute and confirm buttons. Their labels are chosen from the states
 * passed to setOptions and from the public isHost field. All three buttons run the same dialog
 * listener with the clicked view and then dismiss. The listener therefore has to tell the actions
 * apart by the view it receives.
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
 * 置顶选项弹窗
 */
public final class PinOptionsDialog extends BaseDialog {
    /**
     * No setter here, so assign it directly before the view is built to get the host-specific pin
     * label.
     */
    public boolean isHost;
    public int muteState;
    public int pinState;

    public PinOptionsDialog(Context context) {
        super(context, StyleRes.BottomDialog);
    }

    @Override
    public int getLayoutId() {
        return LayoutIds.dialog_pin_options;
    }

    @Override
    public void initView() {
        // pinState 1 shows the unpin label and takes priority over isHost. Any other value with
        // isHost true shows the pin-this-host label; otherwise the layout text stays.
        if (this.pinState == 1) {
            ((TextView) findViewById(ViewIds.tvPin)).setText("取消置顶");
        } else if (this.isHost) {
            ((TextView) findViewById(ViewIds.tvPin)).setText("置顶该主播");
        }
        // Only muteState 1 swaps in the cancel-mute label. Every other value keeps the layout
        // text.
        if (this.muteState == 1) {
            ((TextView) findViewById(ViewIds.tvMute)).setText("取消免打扰");
        }
        ((TextView) findViewById(ViewIds.tvPin)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                PinOptionsDialog.onPinClick(PinOptionsDialog.this, view);
            }
        });
        ((TextView) findViewById(ViewIds.tvConfirm)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                PinOptionsDialog.onConfirmClick(PinOptionsDialog.this, view);
            }
        });
        ((TextView) findViewById(ViewIds.tvMute)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                PinOptionsDialog.onMuteClick(PinOptionsDialog.this, view);
            }
        });
        initBottomWindow();
    }

    public static final void onPinClick(PinOptionsDialog pinOptionsDialog, View view) {
        View.OnClickListener listener = pinOptionsDialog.getOnClickListener();
        if (listener != null) {
            listener.onClick(view);
        }
        pinOptionsDialog.dismiss();
    }

    public static final void onConfirmClick(PinOptionsDialog pinOptionsDialog, View view) {
        View.OnClickListener listener = pinOptionsDialog.getOnClickListener();
        if (listener != null) {
            listener.onClick(view);
        }
        pinOptionsDialog.dismiss();
    }

    public static final void onMuteClick(PinOptionsDialog pinOptionsDialog, View view) {
        View.OnClickListener listener = pinOptionsDialog.getOnClickListener();
        if (listener != null) {
            listener.onClick(view);
        }
        pinOptionsDialog.dismiss();
    }

    /**
     * Only stores the two states, which initView reads, so call this before the view is built.
     */
    public final PinOptionsDialog setOptions(int pinState, int muteState) {
        this.pinState = pinState;
        this.muteState = muteState;
        return this;
    }
}
