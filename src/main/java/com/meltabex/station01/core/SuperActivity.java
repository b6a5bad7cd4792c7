/*
 * Base activity holding shared window and toast helpers. One helper makes the status bar
 * transparent. Another switches status bar icons dark or light by trying two vendor-specific
 * reflection paths and then the standard flag. Toast helpers inflate a custom layout and show it
 * centered. It also finishes any activity that is not a MainActivity when saved state is restored,
 * and it reports whether a runtime permission is denied. Subclasses shown here call
 * setTransparentStatusBar from onCreate and showToastDefault from their own code.
 */
package com.meltabex.station01.core;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.meltabex.station01.module.MainActivity;

import androidx.core.content.ContextCompat;

import app.station.base.LayoutRes;
import app.ViewIds;
import app.AppDrawables;

import kotlin.jvm.internal.Intrinsics;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * <pre>
 * 说明：   父类模板
 * </pre>
 */

public class SuperActivity extends AppCompatActivity {
    
    public Map<Integer, View> viewCache;
    
    public SuperActivity() {
        this.viewCache = new LinkedHashMap<>();
    }
    
    // 透明状态栏
    public void setTransparentStatusBar() {
        // Clears translucent status so the window can paint its own status bar, sets layout flags
        // so content starts under that bar, and colors the bar transparent. Navigation bar flags
        // are left as they are.
        Window window = this.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        
    }
    
    // 状态栏深色字体
    public void setStatusBarDarkMode(boolean dark) {
        // 小米手机
        try {
            // First vendor path: reads a static flag from a vendor LayoutParams class and calls
            // setExtraFlags on the window by reflection. When the class, field or method is
            // absent, the exception is swallowed and the next path still runs.
            Window window = this.getWindow();
            Class<? extends Window> clazz = getWindow().getClass();
            @SuppressLint("PrivateApi")
            Class<?> layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
            Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
            int darkModeFlag = field.getInt(layoutParams);
            Method extraFlagField = clazz.getMethod("setExtraFlags", int.class, int.class);
            // Passing the flag as both arguments sets it, while passing 0 with the flag as the
            // second argument clears it.
            if (dark) {
                extraFlagField.invoke(window, darkModeFlag, darkModeFlag); // 状态栏透明且黑色字体
            } else {
                extraFlagField.invoke(window, 0, darkModeFlag); // 清除黑色字体
            }
        } catch (Exception ignored) {
        }
        // 魅族手机
        try {
            Window window = this.getWindow();
            WindowManager.LayoutParams winParams = window.getAttributes();
            Field darkFlag = WindowManager.LayoutParams.class
                    .getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
            Field meizuFlags = WindowManager.LayoutParams.class
                    .getDeclaredField("meizuFlags");
            darkFlag.setAccessible(true);
            meizuFlags.setAccessible(true);
            // getInt(null) reads the flag as a static field, while meizuFlags is read from this
            // window's own attributes object.
            int bit = darkFlag.getInt(null);
            int value = meizuFlags.getInt(winParams);
            if (dark) {
                // Example: with value 0b0100 and bit 0b0001, dark gives 0b0101 and light gives
                // 0b0100. setAttributes then pushes the change to the window.
                value |= bit;
            } else {
                value &= ~bit;
            }
            meizuFlags.setInt(winParams, value);
            window.setAttributes(winParams);
        } catch (Exception ignored) {
        }
        // 安卓手机
        if (dark) {
            // Runs after both vendor attempts, whatever they did. setSystemUiVisibility replaces
            // the whole flag set, so layout-stable set earlier is dropped. When dark is false, the
            // standard flags are not touched at all.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        
       
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        // Throws if the bundle is null. Whenever saved state is restored, any activity that is not
        // a MainActivity or one of its subclasses finishes right away.
        Intrinsics.checkNotNullParameter(savedInstanceState, "savedInstanceState");
        super.onRestoreInstanceState(savedInstanceState);
        try {
            if (!(this instanceof MainActivity)) {
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    
    public final boolean isPermissionDenied(String permission) {
        Intrinsics.checkNotNullParameter(permission, "permission");
        // ContextCompat returns 0, PERMISSION_GRANTED, only when the permission is granted, so any
        // other result counts as denied.
        return ContextCompat.checkSelfPermission(this, permission) != 0;
    }
    
    /**
     * 全局可调用
     */
    public static void showToastDefault(
            SuperActivity activity,
            String message,
            boolean customBackground,
            int defaultMask,
            Object marker
    ) {
        
        // Any non-null marker throws. Bit 2 of defaultMask overrides customBackground with false.
        // For example, mask 2 with true shows the plain background, mask 3 also forces false, and
        // mask 0 with true keeps the custom one.
        if (marker != null) {
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: showToast");
        }
        if ((defaultMask & 2) != 0) {
            customBackground = false;
        }
        activity.showToast(message, customBackground);
    }
    
    public final void showToast(String message) {
        showToast(message, false);
    }

    public final void showToast(String message, boolean customBackground) {
        // Any failure while building or showing the toast is swallowed, so callers never get an
        // exception and simply see no toast.
        try {
            // TextUtils.isEmpty also covers null, so a null or empty message shows nothing.
            if (TextUtils.isEmpty(message)) {
                return;
            }
            // The Toast uses the application context, but the layout is inflated with this
            // activity's context, so the views take the activity's theme.
            Toast toast = new Toast(getApplicationContext());
            @SuppressLint({"InflateParams", "ViewConstructor"})
            View contentView = LayoutInflater.from(this).inflate(LayoutRes.toastLayout, null);
            ((TextView) contentView
                    .findViewById(ViewIds.toastText)).setText(message);
            if (customBackground) {
                contentView.setBackgroundResource(AppDrawables.toastBackground);
            }
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.setView(contentView);
            toast.show();
        } catch (Exception ignored) {
        }
    }
    
}
