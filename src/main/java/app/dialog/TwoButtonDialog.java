/*
 * Shows a bottom sheet with two choice rows and a Cancel row. setData sets the labels and can hide
 * the first row. Both choice rows report to the one BaseDialog click listener with their own view
 * and then dismiss, so the listener must compare the view to tell them apart. Cancel only
 * dismisses.
 */
package app.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import app.ViewIds;
import app.LayoutIds;
import app.StyleRes;
import app.init.BaseDialog;

public final class TwoButtonDialog extends BaseDialog {
    public boolean hideFirstButton;
    public String firstText;
    public String secondText;

    public TwoButtonDialog(Context context) {
        super(context, StyleRes.BottomDialogStyle);
    }

    @Override
    public int getLayoutId() {
        return LayoutIds.dialog_two_button;
    }

    @Override
    public void initViews() {
        // Hiding uses GONE, so the remaining rows close the gap; the first row's text and listener
        // are still set.
        if (this.hideFirstButton) {
            ((TextView) findViewById(ViewIds.tvFirst)).setVisibility(View.GONE);
        }
        // Null labels keep the layout's default text.
        String str = this.firstText;
        if (str != null) {
            ((TextView) findViewById(ViewIds.tvFirst)).setText(str);
        }
        String str2 = this.secondText;
        if (str2 != null) {
            ((TextView) findViewById(ViewIds.tvSecond)).setText(str2);
        }
        ((TextView) findViewById(ViewIds.tvFirst)).setOnClickListener(view -> onFirstClick(this, view));
        ((TextView) findViewById(ViewIds.tvSecond)).setOnClickListener(view -> onSecondClick(this, view));
        ((TextView) findViewById(ViewIds.tvCancel)).setOnClickListener(view -> onCancelClick(this, view));
        setupBottomWindow();
    }

    public static final void onFirstClick(TwoButtonDialog twoButtonDialog, View view) {
        View.OnClickListener listener = twoButtonDialog.getClickListener();
        if (listener != null) {
            listener.onClick(view);
        }
        twoButtonDialog.dismiss();
    }

    public static final void onSecondClick(TwoButtonDialog twoButtonDialog, View view) {
        View.OnClickListener listener = twoButtonDialog.getClickListener();
        if (listener != null) {
            listener.onClick(view);
        }
        twoButtonDialog.dismiss();
    }

    public static final void onCancelClick(TwoButtonDialog twoButtonDialog, View view) {
        twoButtonDialog.dismiss();
    }

    // Applies Kotlin default arguments selected by the bit mask
    public static TwoButtonDialog setData$default(TwoButtonDialog twoButtonDialog, String str, String str2, boolean z, int mask, Object marker) {
        // Bits 1, 2 and 4 default firstText, secondText and hideFirstButton to null, null and
        // false. Mask 3 keeps only the hide flag from the call.
        return twoButtonDialog.setData((mask & 1) != 0 ? null : str, (mask & 2) != 0 ? null : str2, (mask & 4) != 0 ? false : z);
    }

    /**
     * Stores the values and returns this; they reach the views only if set before initViews runs.
     */
    public final TwoButtonDialog setData(String firstText, String secondText, boolean hideFirstButton) {
        this.hideFirstButton = hideFirstButton;
        this.firstText = firstText;
        this.secondText = secondText;
        return this;
    }
}
