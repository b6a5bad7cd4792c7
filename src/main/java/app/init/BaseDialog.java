package app.init;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Base of the app's dialogs: inflates getLayoutId(), then runs the view hooks, which subclasses
 * override under either name. One click listener is shared by all of a dialog's buttons.
 */
public abstract class BaseDialog extends Dialog {
    private View.OnClickListener onClickListener;

    public BaseDialog(Context context) {
        super(context);
    }

    public BaseDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public abstract int getLayoutId();

    public void initView() {
    }

    public void initViews() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        initView();
        initViews();
    }

    public BaseDialog setOnClickListener(View.OnClickListener listener) {
        this.onClickListener = listener;
        return this;
    }

    public View.OnClickListener getOnClickListener() {
        return onClickListener;
    }

    public View.OnClickListener getClickListener() {
        return onClickListener;
    }

    /** Centred, 80% of the screen wide, on a transparent window. */
    public void initCenterWindow() {
        layoutWindow(Gravity.CENTER, (int) (getContext().getResources().getDisplayMetrics().widthPixels * 0.8f));
    }

    public void setupCenterWindow() {
        initCenterWindow();
    }

    /** Along the bottom edge, full width. */
    public void initBottomWindow() {
        layoutWindow(Gravity.BOTTOM, WindowManager.LayoutParams.MATCH_PARENT);
    }

    public void setupBottomWindow() {
        initBottomWindow();
    }

    private void layoutWindow(int gravity, int width) {
        Window window = getWindow();
        if (window == null) {
            return;
        }
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.width = width;
        attributes.gravity = gravity;
        window.setAttributes(attributes);
    }
}
