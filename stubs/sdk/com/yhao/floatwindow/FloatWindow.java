// Stand-in for the FloatWindow library (com.yhao.floatwindow, not served by the registry): only
// the members this app calls. It keeps each window by tag and puts its view on screen through the
// window manager at its size and place (ratios of the screen); no overlay permission is asked for.
package com.yhao.floatwindow;

import android.animation.TimeInterpolator;
import android.content.Context;
import android.graphics.PixelFormat;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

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
        private final WindowManager.LayoutParams mParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.RGBA_8888);
        private String mTag = mDefaultTag;
        private ViewStateListener mViewStateListener;

        private B(Context applicationContext) {
            mApplicationContext = applicationContext;
        }

        public B setView(View view) {
            mView = view;
            return this;
        }

        /** screenType 0 takes the ratio of the screen width, 1 of the screen height. */
        private int size(int screenType, float ratio) {
            DisplayMetrics metrics = mApplicationContext.getResources().getDisplayMetrics();
            return (int) ((screenType == 0 ? metrics.widthPixels : metrics.heightPixels) * ratio);
        }

        public B setWidth(int screenType, float ratio) {
            mParams.width = size(screenType, ratio);
            return this;
        }

        public B setHeight(int height) {
            mParams.height = height;
            return this;
        }

        public B setHeight(int screenType, float ratio) {
            mParams.height = size(screenType, ratio);
            return this;
        }

        public B setX(int screenType, float ratio) {
            mParams.x = size(screenType, ratio);
            return this;
        }

        public B setY(int screenType, float ratio) {
            mParams.y = size(screenType, ratio);
            return this;
        }

        /**
         * setFilter, setMoveType, setMoveStyle, setDesktopShow and setPermissionListener ignore
         * their arguments in this stub, so the window cannot be dragged and is not limited to
         * chosen activities, unlike the library, where these settings take effect.
         */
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
            mParams.gravity = Gravity.START | Gravity.TOP;
            IFloatWindow window = new IFloatWindow((WindowManager) mApplicationContext.getSystemService(Context.WINDOW_SERVICE),
                    mView, mParams, mViewStateListener);
            // A second build with a tag already in the map replaces the entry here and leaves the
            // old window on screen, unlike the library, which throws when the tag has already been
            // added.
            mFloatWindowMap.put(mTag, window);
            window.show();
        }
    }
}
