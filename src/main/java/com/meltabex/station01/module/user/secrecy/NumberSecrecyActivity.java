/*
 * Sets a numeric password that must be entered twice, using NumberInputView. onPinEntered fires
 * after the first entry and asks for a repeat, and onVerified reports whether the second entry
 * matched. On a match the password is saved under the user id with a "1:" prefix, the lock is
 * enabled, error tracking is reset, a CertEvent is posted and the screen finishes. On a mismatch
 * the input is cleared and the switch button is restored. The live instance is kept in a static
 * field so GestureActivity can close it.
 */
package com.meltabex.station01.module.user.secrecy;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.meltabex.station01.R;
import com.meltabex.station01.core.App;
import com.meltabex.station01.core.BaseAct;
import com.meltabex.station01.core.SuperActivity;
import app.dialog.TitleDialog2;
import com.meltabex.station01.event.CertEvent;
import app.util.SpUtils;
import com.meltabex.station01.widget.NumberInputView;

import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.Pair;

import org.greenrobot.eventbus.EventBus;
import org.jetbrains.anko.internals.AnkoInternals;

/**
 * 数字密码
 */
public final class NumberSecrecyActivity extends BaseAct {
    /**
     * Set in initParams and cleared in onDestroy; GestureActivity reads it through COMPANION after
     * a gesture is saved.
     */
    @SuppressLint("StaticFieldLeak")
    public static NumberSecrecyActivity instance;
    /**
     * Static accessor that GestureActivity uses to reach the live instance.
     */
    public static final Companion COMPANION = new Companion();
    /**
     * Read from the intent with default 0; 1 hides the switch button, and reset restores it only
     * when this is 0.
     */
    public int type;   // 为 1 时隐藏切换按钮
    public Map<Integer, View> viewCache = new LinkedHashMap<>();

    @Override
    public int getLayoutResId() {
        return R.layout.activity_number_secrecy;
    }

    @Override
    public void initParams() {
        instance = this;
    }

    @Override
    public void initView() {
        type = getIntent().getIntExtra("type", 0);
        if (type == 1) {
            ((TextView) findCachedViewById(R.id.switch_mode)).setVisibility(View.GONE);
        }
    }

    @Override
    public void initData() {
        // Confirming the dialog opens GestureActivity with no extras, so it starts with type 0 and
        // shows its own switch button.
        findCachedViewById(R.id.switch_mode).setOnClickListener(view -> new TitleDialog2(this)
                .setOnConfirmListener(view1 -> AnkoInternals.internalStartActivity(NumberSecrecyActivity.this, GestureActivity.class, new Pair[0])).show());
        findCachedViewById(R.id.back_layout).setOnClickListener(view -> finish());

        ((NumberInputView) findCachedViewById(R.id.number_input_view)).setOnInputChange(new NumberInputView.InputChangeListener() {
            @Override
            public void onPinEntered() {
                ((TextView) findCachedViewById(R.id.input_tip)).setText("再次输入");
                ((TextView) findCachedViewById(R.id.switch_mode)).setVisibility(View.GONE);
                ((TextView) findCachedViewById(R.id.reset)).setVisibility(View.VISIBLE);
            }

            @Override
            public void onVerified(String input, boolean isCorrect) {
                // isCorrect comes from NumberInputView and decides between saving and restarting
                // the second entry.
                if (isCorrect) {
                    // 设置数字密码成功
                    SpUtils.putBoolean(NumberSecrecyActivity.this,
                            "certEnable" + App.Companion.getUserId(), true);
                    // An input of "1234" is stored as "1:1234".
                    SpUtils.putString(NumberSecrecyActivity.this,
                            "certPwd" + App.Companion.getUserId(),
                            "1:" + input);
                    // 重置密码错误状态及剩余验证次数
                    SpUtils.putLong(NumberSecrecyActivity.this,
                            "pwdErrorStatusDate" + App.Companion.getUserId(), 0L);
                    // A new password gets a fresh count of 5 verification attempts and a cleared
                    // error date.
                    SpUtils.putInt(NumberSecrecyActivity.this,
                            "pwdSurplusVerifyCount" + App.Companion.getUserId(), 5);
                    // Type 1 matches the numeric prefix in the stored password.
                    EventBus.getDefault().post(new CertEvent(true, 1));
                    NumberSecrecyActivity.this.showToast("设置成功");
                    finish();
                } else {
                    // 重置状态
                    ((TextView) findCachedViewById(R.id.input_tip)).setText("与首次输入不一致，请重新输入");
                    ((TextView) findCachedViewById(R.id.input_tip)).setTextColor(ContextCompat.getColor(NumberSecrecyActivity.this, R.color.warning));
                    ((TextView) findCachedViewById(R.id.switch_mode)).setVisibility(View.VISIBLE);
                    ((TextView) findCachedViewById(R.id.reset)).setVisibility(View.GONE);
                    ((NumberInputView) findCachedViewById(R.id.number_input_view)).clearInput();

                }
            }
        });

        // Reset restores the prompt and its colour from the mismatch warning and hides itself, so
        // entry starts again from the first input.
        findCachedViewById(R.id.reset).setOnClickListener(view -> {
            ((NumberInputView) findCachedViewById(R.id.number_input_view)).reset();
            ((TextView) findCachedViewById(R.id.input_tip)).setText("输入数字密码");
            ((TextView) findCachedViewById(R.id.input_tip)).setTextColor(ContextCompat.getColor(NumberSecrecyActivity.this, R.color.textPrimary));
            if (type == 0) {
                ((TextView) findCachedViewById(R.id.switch_mode)).setVisibility(View.VISIBLE);
            }
            ((TextView) findCachedViewById(R.id.reset)).setVisibility(View.GONE);
        });
    }

    public static final class Companion {
        /**
         * Returns null when no screen is alive, so callers must check before using the result.
         */
        public final NumberSecrecyActivity getInstance() {
            return NumberSecrecyActivity.instance;
        }

        public Companion() {
        }
    }

    @Override
    public void onDestroy() {
        // Clearing the static field here stops GestureActivity from finishing a screen that is
        // already destroyed.
        super.onDestroy();
        instance = null;
    }

    // 缓存已查找的控件
    public View findCachedViewById(int id) {
        // Returns the cached view for id or looks it up and caches it; a null result is not cached
        // and is looked up again next time.
        Map<Integer, View> viewCache = this.viewCache;
        View view = viewCache.get(id);
        if (view == null) {
            view = findViewById(id);
            if (view != null) {
                viewCache.put(id, view);
            }
        }
        return view;
    }

}
