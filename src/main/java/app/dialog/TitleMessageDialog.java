/*
 * Shows a bottom sheet with one action row and a Cancel row. The action text comes from setTitle
 * when it is non-empty. Tapping the action calls the BaseDialog click listener with that row's
 * view and then dismisses; Cancel only dismisses.
 */
package app.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import app.ViewIds;
import app.LayoutIds;
import app.StyleRes;
import app.init.BaseDialog;

public final class TitleMessageDialog extends BaseDialog {
    public String title;

    @Override
    public int getLayoutId() {
        return LayoutIds.dialog_title_action;
    }

    public TitleMessageDialog(Context context) {
        super(context, StyleRes.BottomDialogStyle);
    }

    @Override
    public void initViews() {
        // An empty string is treated like null, so the layout's text stays.
        if (!TextUtils.isEmpty(this.title)) {
            ((TextView) findViewById(ViewIds.tvAction)).setText(this.title);
        }
        ((TextView) findViewById(ViewIds.tvAction)).setOnClickListener(view -> onTitleClick(this, view));
        ((TextView) findViewById(ViewIds.tvCancel)).setOnClickListener(view -> onCancelClick(this, view));
        setupBottomWindow();
    }

    /**
     * The listener receives the action row's view before the dialog closes.
     */
    public static final void onTitleClick(TitleMessageDialog titleMessageDialog, View view) {
        View.OnClickListener listener = titleMessageDialog.getClickListener();
        if (listener != null) {
            listener.onClick(view);
        }
        titleMessageDialog.dismiss();
    }

    public static final void onCancelClick(TitleMessageDialog titleMessageDialog, View view) {
        titleMessageDialog.dismiss();
    }

    public final TitleMessageDialog setTitle(String title) {
        this.title = title;
        return this;
    }
}
