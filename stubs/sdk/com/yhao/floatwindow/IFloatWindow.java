// Stand-in for the FloatWindow library (com.yhao.floatwindow, not served by the registry): only
// the members this app calls. One window's view, x position and shown state.
package com.yhao.floatwindow;

import android.view.View;

public class IFloatWindow {

    private final View view;
    private final ViewStateListener listener;
    private int x;
    private boolean showing;

    IFloatWindow(View view, int x, ViewStateListener listener) {
        this.view = view;
        this.x = x;
        this.listener = listener;
    }

    public void show() {
        showing = true;
        if (listener != null) {
            listener.onShow();
        }
    }

    public void hide() {
        showing = false;
        if (listener != null) {
            listener.onHide();
        }
    }

    public boolean isShowing() {
        return showing;
    }

    public int getX() {
        return x;
    }

    public void updateX(int x) {
        this.x = x;
    }

    public View getView() {
        return view;
    }

    void dismiss() {
        showing = false;
        if (listener != null) {
            listener.onDismiss();
        }
    }
}
