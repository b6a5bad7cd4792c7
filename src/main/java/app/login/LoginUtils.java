/*
 * Checks for a stored login token, optionally sending the user to the login screen, and swaps the
 * password field's mask glyph through MaskedCharSequence.
 */
package app.login;

import android.content.Context;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;

import com.meltabex.station01.module.login.LoginActivity;

import app.util.SpUtils;

import org.jetbrains.anko.internals.AnkoInternals;

import kotlin.Pair;

/** 登录状态判断与密码框掩码的工具方法。 */
public final class LoginUtils {
    /**
     * 判断本地是否存有 token（即是否已登录）。
     *
     * @param redirect 为 true 时，未登录会跳转 LoginActivity。
     */
    public static boolean isLoggedIn(Context ctx, boolean redirect) {
        String token = SpUtils.get(ctx, "token", "");
        // A null or empty token both count as logged out; the redirect still returns false, so the
        // caller has to stop on its own.
        if (token == null || token.isEmpty()) {
            if (redirect) AnkoInternals.internalStartActivity(ctx, LoginActivity.class, new Pair[0]);
            return false;
        }
        return true;
    }

    /** 把密码框的掩码字符替换为实心圆点。 */
    public static void maskPassword(EditText editText) {
        editText.setTransformationMethod(new PasswordTransformationMethod() {
            @Override
            public CharSequence getTransformation(CharSequence source, View view) {
                // The default transformation runs first; the wrapper only changes how each of its
                // chars reads.
                return new MaskedCharSequence(super.getTransformation(source, view));
            }
        });
    }

    private LoginUtils() {
    }
}
