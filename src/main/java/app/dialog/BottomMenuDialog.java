/*
 * Shows a three-row menu dialog whose rows all report to the single click listener from
 * BaseDialog, passing the tapped row's view, and then close the dialog. Each call to dismiss also
 * calls that listener with a null view, so one row tap produces two calls: the row view first,
 * then null. setPosition places the window at a fixed distance from the right edge and at a
 * caller-given y, and returns the dialog for chaining.
 */
package app.dialog;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import common.util.DisplayUtils;
import app.ViewIds;
import app.LayoutIds;
import app.StyleRes;
import app.init.BaseDialog;

public final class BottomMenuDialog extends BaseDialog {

    public BottomMenuDialog(Context context) {
        super(context, StyleRes.PopupDialogStyle);
    }

    @Override
    public int getLayoutId() {
        return LayoutIds.dialog_menu;
    }

    /**
     * Runs the parent dismissal first, then notifies the listener with a null view. Listeners must
     * therefore accept null, and a null view marks the close rather than a row tap.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        View.OnClickListener listener = getClickListener();
        if (listener != null) {
            listener.onClick(null);
        }
    }

    /**
     * Binds the three rows to their handlers and replaces the window background once the views
     * exist.
     */
    @Override
    public void initViews() {
        ((LinearLayout) findViewById(ViewIds.llMenuFirst)).setOnClickListener(view -> onFirstMenuClick(this, view));
        ((LinearLayout) findViewById(ViewIds.llMenuSecond)).setOnClickListener(view -> onSecondMenuClick(this, view));
        ((LinearLayout) findViewById(ViewIds.llMenuThird)).setOnClickListener(view -> onThirdMenuClick(this, view));
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(17170445);
        }
    }

    /**
     * Forwards the tapped row to the listener before dismissing. Because dismiss is overridden,
     * the listener is called again right after, this time with null.
     */
    public static final void onFirstMenuClick(BottomMenuDialog bottomMenuDialog, View view) {
        View.OnClickListener listener = bottomMenuDialog.getClickListener();
        if (listener != null) {
            listener.onClick(view);
        }
        bottomMenuDialog.dismiss();
    }

    /**
     * Same sequence as the first row; the listener can tell the rows apart only by the view it
     * receives.
     */
    public static final void onSecondMenuClick(BottomMenuDialog bottomMenuDialog, View view) {
        View.OnClickListener listener = bottomMenuDialog.getClickListener();
        if (listener != null) {
            listener.onClick(view);
        }
        bottomMenuDialog.dismiss();
    }

    /**
     * Third row: the listener gets this row's view, then null from dismiss.
     */
    public static final void onThirdMenuClick(BottomMenuDialog bottomMenuDialog, View view) {
        View.OnClickListener listener = bottomMenuDialog.getClickListener();
        if (listener != null) {
            listener.onClick(view);
        }
        bottomMenuDialog.dismiss();
    }

    /**
     * Reads the window attributes before changing the background and gravity, then writes x and y
     * into that same object and applies it. With no window nothing changes, and the dialog is
     * still returned.
     */
    public final BottomMenuDialog setPosition(int y) {
        WindowManager.LayoutParams attributes;
        Window window = getWindow();
        if (window == null) {
            attributes = null;
        } else {
            attributes = window.getAttributes();
        }
        Window window2 = getWindow();
        if (window2 != null) {
            window2.setBackgroundDrawable(new ColorDrawable(0));
        }
        Window window3 = getWindow();
        if (window3 != null) {
            window3.setGravity(51);
        }
        if (attributes != null) {
            DisplayUtils.Companion display = DisplayUtils.Companion;
            Context context = getContext();
            float screenWidth = display.getScreenWidth(context);
            Context context2 = getContext();
            // x is the screen width less 130 dp, rounded by adding 0.5 before the int cast. On a
            // 1080 px screen where dp2px gives 390, x = (int) 690.5 = 690.
            attributes.x = (int) (screenWidth - display.dp2px(context2, 130.0f) + 0.5f);
        }
        if (attributes != null) {
            // y is used exactly as passed, with no dp conversion, so callers supply window pixels.
            attributes.y = y;
        }
        Window window4 = getWindow();
        if (window4 != null) {
            window4.setAttributes(attributes);
        }
        return this;
    }
}
