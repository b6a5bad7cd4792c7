/*
 * Verifies the current user's stored number or gesture password, either before changing it or,
 * when started with isClose, to switch the security lock off. initData reads "type" (default 1)
 * and "isClose" from the intent to pick the visible panel and the mode. The listeners set in
 * initView compare input against the certPwd preference, which is prefixed "1:" for numbers and
 * "2:" for gestures. A wrong entry goes to refreshErrorState, which keeps a per-mode attempt
 * counter and, at zero, stamps the lockout time that SecrecyActivity checks before starting this
 * screen again. A successful close posts CertEvent(false, 0) so SecrecyActivity hides its items.
 */
package com.meltabex.station01.module.user.secrecy;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import app.ColorIds;
import app.station.base.LayoutRes;
import app.ViewIds;
import com.meltabex.station01.event.CertEvent;
import app.util.SpUtils;

import com.meltabex.station01.core.App;
import com.meltabex.station01.core.BaseAct;
import com.meltabex.station01.core.SuperActivity;
import com.meltabex.station01.widget.NumberInputView;
import com.meltabex.station01.widget.lock.LockPatternIndicator;
import com.meltabex.station01.widget.lock.LockPatternView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kotlin.Pair;

import org.greenrobot.eventbus.EventBus;
import org.jetbrains.anko.internals.AnkoInternals;

/**
 * 验证数字或手势密码
 */
public final class VerifyCodeActivity extends BaseAct {
    /**
     * True when verifying in order to switch the lock off. Both listeners and refreshErrorState
     * read it at input time to choose the success action and the preference keys.
     */
    public boolean modeClose = false;
    public Map<Integer, View> views;
    
    public VerifyCodeActivity() {
        super();
        this.views = new LinkedHashMap<>();
    }
    
    @Override
    public void initParams() {
    }
    
    @Override
    public int getLayoutResId() {
        return LayoutRes.activity_verify_code;
    }
    
    @Override
    public void initView() {
        VerifyCodeActivity activity = this;
        ((RelativeLayout) getViewById(ViewIds.back_layout)).setOnClickListener(view -> onBackClick(activity, view));
        ((NumberInputView) getViewById(ViewIds.number_input_view)).setOnVerifyListener(new NumberInputView.PinVerifier() {
            @Override
            public boolean verify(String input) {
                // A match requires the stored string to equal "1:" plus the typed digits exactly;
                // for example, input 1234 matches only a stored "1:1234".
                if (Objects.equals(SpUtils.getString(VerifyCodeActivity.this, "certPwd" + App.Companion.getUserId(), ""), "1:" + input)) {
                    if (!VerifyCodeActivity.this.modeClose) {
                        // A success refills the modify-mode counter to 5 before moving on to
                        // NumberSecrecyActivity with type 1.
                        SpUtils.putInt(VerifyCodeActivity.this, "pwdSurplusVerifyCount" + App.Companion.getUserId(), 5);
                        AnkoInternals.internalStartActivity(VerifyCodeActivity.this, NumberSecrecyActivity.class, new Pair[]{new Pair<>("type", 1)});
                    } else {
                        // turn the security lock off
                        App.Companion.setAutoLockTime(0L);
                        // Clears the enable flag and the stored password, and resets the close
                        // lockout and its counter, so a later enable starts from a fresh state.
                        SpUtils.putBoolean(VerifyCodeActivity.this, "certEnable" + App.Companion.getUserId(), false);
                        SpUtils.putString(VerifyCodeActivity.this, "certPwd" + App.Companion.getUserId(), "");
                        SpUtils.putLong(VerifyCodeActivity.this, "pwd_close_verify_error_date" + App.Companion.getUserId(), 0L);
                        SpUtils.putInt(VerifyCodeActivity.this, "pwd_close_verify_error_count" + App.Companion.getUserId(), 5);
                        EventBus.getDefault().post(new CertEvent(false, 0));
                    }
                    // Runs after either success branch, so this screen closes whether it went on
                    // to change the password or switched the lock off.
                    VerifyCodeActivity.this.finish();
                } else {
                    ((NumberInputView) VerifyCodeActivity.this.getViewById(ViewIds.number_input_view)).reset();
                    VerifyCodeActivity.this.refreshErrorState();
                }
                // Returns true on both branches, so the return value does not report whether the
                // PIN matched.
                return true;
            }
        });
        ((LockPatternView) getViewById(ViewIds.lock_pattern_view)).setOnPatternListener(new LockPatternView.OnPatternListener() {
            @Override
            public void onPatternStart() {
                // A new drag cancels any clear scheduled by clearPatternDelayed after a previous
                // failure and puts the view back in default display mode.
                VerifyCodeActivity activity = VerifyCodeActivity.this;
                int patternId = ViewIds.lock_pattern_view;
                ((LockPatternView) activity.getViewById(patternId)).cancelClearPattern();
                ((LockPatternView) VerifyCodeActivity.this.getViewById(patternId)).setPattern(LockPatternView.DisplayMode.DEFAULT);
            }

            @Override
            public void onPatternComplete(List<LockPatternView.PatternCell> list) {
                // Any failure while updating the indicator is swallowed, so it never stops the
                // verification below.
                try {
                    if (list != null && !list.isEmpty()) {
                        ((LockPatternIndicator) VerifyCodeActivity.this.getViewById(ViewIds.lock_indicator)).setIndicator(list);
                    }
                } catch (Exception ignored) {}
                try {
                    Integer size;
                    if (list == null) {
                        size = null;
                    } else {
                        size = list.size();
                    }
                    // A null list leaves size null, so this throws and the surrounding catch ends
                    // the callback with no attempt counted.
                    Objects.requireNonNull(size);
                    // A pattern shorter than 4 cells is treated as a wrong entry and uses up one
                    // try.
                    if (size.intValue() >= 4) {
                        String certPwd = SpUtils.getString(VerifyCodeActivity.this, "certPwd" + App.Companion.getUserId(), "");
                        // Cell indexes are joined with no separator; for example, cells 0, 1, 2
                        // and 5 are compared as "2:0125".
                        Collection<Object> indexes = new ArrayList<>(list.size());
                        Iterator<LockPatternView.PatternCell> iterator = list.iterator();
                        while (iterator.hasNext()) {
                            indexes.add(iterator.next().getIndex());
                        }
                        if (Objects.equals(certPwd, "2:" + TextUtils.join("", indexes))) {
                            if (!VerifyCodeActivity.this.modeClose) {
                                // Refills the modify-mode counter, then opens GestureActivity with
                                // type 1.
                                SpUtils.putInt(VerifyCodeActivity.this, "pwdSurplusVerifyCount" + App.Companion.getUserId(), 5);
                                AnkoInternals.internalStartActivity(VerifyCodeActivity.this, GestureActivity.class, new Pair[]{new Pair<>("type", 1)});
                            } else {
                                // turn the security lock off
                                App.Companion.setAutoLockTime(0L);
                                // Same teardown as the number branch: clears the flag and
                                // password, resets the close lockout and counter, and notifies
                                // SecrecyActivity.
                                SpUtils.putBoolean(VerifyCodeActivity.this, "certEnable" + App.Companion.getUserId(), false);
                                SpUtils.putString(VerifyCodeActivity.this, "certPwd" + App.Companion.getUserId(), "");
                                SpUtils.putLong(VerifyCodeActivity.this, "pwd_close_verify_error_date" + App.Companion.getUserId(), 0L);
                                SpUtils.putInt(VerifyCodeActivity.this, "pwd_close_verify_error_count" + App.Companion.getUserId(), 5);
                                EventBus.getDefault().post(new CertEvent(false, 0));
                            }
                            VerifyCodeActivity.this.finish();
                        } else {
                            // refreshErrorState may already have finished the activity when tries
                            // run out; the error display and delayed clear still run afterwards.
                            VerifyCodeActivity.this.refreshErrorState();
                            VerifyCodeActivity activity = VerifyCodeActivity.this;
                            int patternId = ViewIds.lock_pattern_view;
                            ((LockPatternView) activity.getViewById(patternId)).setPattern(LockPatternView.DisplayMode.ERROR);
                            ((LockPatternView) VerifyCodeActivity.this.getViewById(patternId)).clearPatternDelayed(300L);
                        }
                    } else {
                        VerifyCodeActivity.this.refreshErrorState();
                        VerifyCodeActivity activity = VerifyCodeActivity.this;
                        int patternId = ViewIds.lock_pattern_view;
                        ((LockPatternView) activity.getViewById(patternId)).setPattern(LockPatternView.DisplayMode.ERROR);
                        ((LockPatternView) VerifyCodeActivity.this.getViewById(patternId)).clearPatternDelayed(300L);
                    }
                } catch (Exception ignored) {}
            }
        });
    }
    
    @Override
    public void initData() {
        // Any type other than 1 selects the gesture panel; with no extra the number panel is
        // shown.
        int type = getIntent().getIntExtra("type", 1);
        modeClose = getIntent().getBooleanExtra("isClose", false);
        if (type == 1) {
            ((ConstraintLayout) getViewById(ViewIds.layout_number)).setVisibility(View.VISIBLE);
            ((TextView) getViewById(ViewIds.tv_title)).setText("\u9a8c\u8bc1\u6570\u5b57\u5bc6\u7801");
        } else {
            ((ConstraintLayout) getViewById(ViewIds.layout_gesture)).setVisibility(View.VISIBLE);
            ((TextView) getViewById(ViewIds.tv_title)).setText("\u9a8c\u8bc1\u624b\u52bf\u5bc6\u7801");
        }
    }
    
    @SuppressLint("SetTextI18n")
    public final void refreshErrorState() {
        int numberErrorId = ViewIds.tv_number_error;
        TextView view = (TextView) getViewById(numberErrorId);
        int errorColor = ColorIds.error_text;
        view.setTextColor(ContextCompat.getColor(this, errorColor));
        int gestureErrorId = ViewIds.tv_gesture_error;
        ((TextView) getViewById(gestureErrorId)).setTextColor(ContextCompat.getColor(this, errorColor));
        boolean close = this.modeClose;
        String closeCountKey = "pwd_close_verify_error_count";
        int count;
        // Close mode and modify mode count failures under separate keys, both defaulting to 5 when
        // unset.
        if (close) {
            count = SpUtils.getInt(this, "pwd_close_verify_error_count" + App.Companion.getUserId(), 5);
        } else {
            count = SpUtils.getInt(this, "pwdSurplusVerifyCount" + App.Companion.getUserId(), 5);
        }
        // Example: a stored 5 becomes 4 and the message shows 4 tries left; a stored 1 becomes 0,
        // which triggers the lockout branch.
        count--;
        SpUtils.putInt(this, (this.modeClose ? "pwd_close_verify_error_count" : "pwdSurplusVerifyCount") + App.Companion.getUserId(), count);
        ((TextView) getViewById(numberErrorId)).setText("\u5bc6\u7801\u9519\u8bef,\u8fd8\u53ef\u4ee5\u8f93\u5165" + count + "\u6b21");
        ((TextView) getViewById(gestureErrorId)).setText("\u5bc6\u7801\u9519\u8bef,\u8fd8\u53ef\u4ee5\u8f93\u5165" + count + "\u6b21");
        if (count <= 0) {
            // no attempts left: lock verification for the day and reset the counter
            SpUtils.putLong(this, (this.modeClose ? "pwd_close_verify_error_date" : "pwdErrorStatusDate") + App.Companion.getUserId(),
                    System.currentTimeMillis());
            // Refilling to 5 here means the counter is full again once SecrecyActivity's 24-hour
            // check on the stamped time passes.
            SpUtils.putInt(this, (!this.modeClose ? "pwdSurplusVerifyCount" : closeCountKey) + App.Companion.getUserId(), 5);
            this.showToast("\u5f53\u5929\u8f93\u5165\u9519\u8bef\u5df2\u8fbe5\u6b21");
            // Closing ends input immediately, so no further attempts can be made until the lockout
            // check in SecrecyActivity allows this screen again.
            finish();
        }
    }
    
    public static final void onBackClick(VerifyCodeActivity this$0, View view) {
        this$0.finish();
    }
    
    /**
     * Checks the cache first and calls findViewById only on a miss. A null result is not cached,
     * so an id that is not found is searched again on every call.
     */
    public View getViewById(int id) {
        Map<Integer, View> views = this.views;
        View view = views.get(id);
        if (view == null) {
            view = findViewById(id);
            if (view == null) {
                view = null;
            } else {
                views.put(id, view);
            }
        }
        return view;
    }
}
