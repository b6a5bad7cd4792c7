/*
 * Shows a bottom sheet whose title doubles as the action button. Tapping the title forwards the
 * click to the listener from setOnConfirmListener and closes, while the close button only closes.
 * setTitleText stores the label for initView to apply.
 */
package app.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import app.LayoutIds;
import app.StyleRes;
import app.ViewIds;
import app.init.BaseDialog;

/**
 * 标题消息弹窗2
 */
public final class TitleDialog2 extends BaseDialog {
    public String titleText;

    public TitleDialog2(Context context) {
        super(context, StyleRes.BottomDialog);
    }

    @Override
    public int getLayoutId() {
        return LayoutIds.dialog_title2;
    }

    @Override
    public void initView() {
        // A null or empty title keeps the layout's own text.
        if (!TextUtils.isEmpty(this.titleText)) {
            ((TextView) findViewById(ViewIds.tvTitle)).setText(this.titleText);
        }
        ((TextView) findViewById(ViewIds.tvClose)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                TitleDialog2.onCloseClick(TitleDialog2.this, view);
            }
        });
        ((TextView) findViewById(ViewIds.tvTitle)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                TitleDialog2.onTitleClick(TitleDialog2.this, view);
            }
        });
        initBottomWindow();
    }

    public static final void onCloseClick(TitleDialog2 titleDialog2, View view) {
        titleDialog2.dismiss();
    }

    /**
     * The listener runs before dismiss. With none set, the tap just closes the dialog.
     */
    public static final void onTitleClick(TitleDialog2 titleDialog2, View view) {
        View.OnClickListener listener = titleDialog2.getOnClickListener();
        if (listener != null) {
            listener.onClick(view);
        }
        titleDialog2.dismiss();
    }

    /** The listener that the title (the action button) notifies. */
    public final TitleDialog2 setOnConfirmListener(View.OnClickListener listener) {
        setOnClickListener(listener);
        return this;
    }

    /**
     * Only stored, so set it before initView runs; later changes do not reach the view.
     */
    public final TitleDialog2 setTitleText(String title) {
        this.titleText = title;
        return this;
    }
}
