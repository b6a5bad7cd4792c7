// Stand-in for the FloatWindow library (com.yhao.floatwindow, not served by the registry): only
// the members this app calls. It keeps each window's view, x position and shown state by tag; the
// view is not put on screen, so no overlay permission is asked for.
package com.yhao.floatwindow;

import android.animation.TimeInterpolator;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

public class FloatWindow {

    private static final String mDefaultTag = "default_float_window_tag";
    private static final Map<String, IFloatWindow> mFloatWindowMap = new HashMap<>();

    public static IFloatWindow get() {
        return get(mDefaultTag);
    }

    public static IFloatWindow get(String tag) {
        return mFloatWindowMap.get(tag);
    }

    public static B with(Context applicationContext) {
        return new B(applicationContext);
    }

    public static void destroy() {
        destroy(mDefaultTag);
    }

    public static void destroy(String tag) {
        IFloatWindow window = mFloatWindowMap.remove(tag);
        if (window != null) {
            window.dismiss();
        }
    }

    public static class B {
        private final Context mApplicationContext;
        private View mView;
        private int xOffset;
        private String mTag = mDefaultTag;
        private ViewStateListener mViewStateListener;

        private B(Context applicationContext) {
            mApplicationContext = applicationContext;
        }

        public B setView(View view) {
            mView = view;
            return this;
        }

        public B setWidth(int screenType, float ratio) {
            return this;
        }

        public B setHeight(int height) {
            return this;
        }

        public B setHeight(int screenType, float ratio) {
            return this;
        }

        /** screenType 0 takes the ratio of the screen width, 1 of the screen height. */
        public B setX(int screenType, float ratio) {
            DisplayMetrics metrics = mApplicationContext.getResources().getDisplayMetrics();
            xOffset = (int) ((screenType == 0 ? metrics.widthPixels : metrics.heightPixels) * ratio);
            return this;
        }

        public B setY(int screenType, float ratio) {
            return this;
        }

        public B setFilter(boolean show, Class... activities) {
            return this;
        }

        public B setMoveType(int moveType, int slideLeftMargin, int slideRightMargin) {
            return this;
        }

        public B setMoveStyle(long duration, TimeInterpolator interpolator) {
            return this;
        }

        public B setTag(String tag) {
            mTag = tag;
            return this;
        }

        public B setDesktopShow(boolean show) {
            return this;
        }

        public B setPermissionListener(PermissionListener listener) {
            return this;
        }

        public B setViewStateListener(ViewStateListener listener) {
            mViewStateListener = listener;
            return this;
        }

        public void build() {
            IFloatWindow window = new IFloatWindow(mView, xOffset, mViewStateListener);
            mFloatWindowMap.put(mTag, window);
            window.show();
        }
    }
}
