// Stand-in for the FloatWindow library (com.yhao.floatwindow, not served by the registry): only
// the members this app calls. One window: its view, on screen in the window manager from its first
// show until it is dismissed, at its place (x, y) and size.
package com.yhao.floatwindow;

import android.view.View;
import android.view.WindowManager;

public class IFloatWindow {

    private final WindowManager windowManager;
    private final View view;
    private final WindowManager.LayoutParams params;
    private final ViewStateListener listener;
    private boolean showing;

    IFloatWindow(WindowManager windowManager, View view, WindowManager.LayoutParams params, ViewStateListener listener) {
        this.windowManager = windowManager;
        this.view = view;
        this.params = params;
        this.listener = listener;
    }

    public void show() {
        if (view.getParent() == null) {
            windowManager.addView(view, params);
        }
        view.setVisibility(View.VISIBLE);
        showing = true;
        if (listener != null) {
            listener.onShow();
        }
    }

    public void hide() {
        view.setVisibility(View.INVISIBLE);
        showing = false;
        if (listener != null) {
            listener.onHide();
        }
    }

    public boolean isShowing() {
        return showing;
    }

    public int getX() {
        return params.x;
    }

    public void updateX(int x) {
        params.x = x;
        if (view.getParent() != null) {
            windowManager.updateViewLayout(view, params);
        }
    }

    public View getView() {
        return view;
    }

    void dismiss() {
        if (view.getParent() != null) {
            windowManager.removeView(view);
        }
        showing = false;
        if (listener != null) {
            listener.onDismiss();
        }
    }
}
