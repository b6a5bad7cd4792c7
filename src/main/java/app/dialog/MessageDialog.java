/*
 * Fills in the optional text and button label when the dialog is created and hooks the single
 * button to the shared click listener. Both values must be set through setContent before the first
 * show, because initViews reads them only then.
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
 * Centered notice with a single button that closes it.
 */
public final class MessageDialog extends BaseDialog {
    public String content;
    public String buttonText;

    public MessageDialog(Context context) {
        super(context, StyleRes.CenterDialogStyle);
    }

    @Override
    public int getLayoutId() {
        return LayoutIds.dialog_message;
    }

    @Override
    public void initViews() {
        if (this.content != null) {
            ((TextView) findViewById(ViewIds.tvContent)).setText(this.content);
        }
        if (this.buttonText != null) {
            ((TextView) findViewById(ViewIds.tvConfirm)).setText(this.buttonText);
        }
        ((TextView) findViewById(ViewIds.tvConfirm)).setOnClickListener(view -> onConfirmClick(this, view));
        setupCenterWindow();
    }

    /**
     * Any listener from setOnClickListener runs first, and then the dialog closes no matter what
     * the listener did.
     */
    public static final void onConfirmClick(MessageDialog dialog, View view) {
        View.OnClickListener listener = dialog.getClickListener();
        if (listener != null) {
            listener.onClick(view);
        }
        dialog.dismiss();
    }

    /**
     * A null buttonText keeps the layout's label.
     */
    public final MessageDialog setContent(String content, String buttonText) {
        // A null content likewise keeps the layout's own text.
        this.content = content;
        this.buttonText = buttonText;
        return this;
    }
}
