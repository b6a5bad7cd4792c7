/*
 * Drives a per-user security lock settings screen with an on/off toggle, an auto-lock time item,
 * and modify/forget items for either a number password or a gesture password. All state lives in
 * SpUtils preferences whose keys are a fixed name plus App.Companion.getUserId(). initData reads
 * that state once, and CertEvent posts delivered on the main thread update the screen later.
 * Clicks start VerifyCodeActivity, ForgetSecrecyActivity or NumberSecrecyActivity, passing "type"
 * 1 for the number password and 2 for the gesture password. initData registers with EventBus and
 * onDestroy unregisters, so events only reach the screen between those two calls.
 */
package com.meltabex.station01.module.user.secrecy;

import android.view.View;
import android.widget.RelativeLayout;

import app.station.base.LayoutRes;
import app.ViewIds;
import app.dialog.ChoiceDialog;
import app.dialog.LockTimeDialog;
import com.meltabex.station01.event.CertEvent;
import app.util.SpUtils;

import com.meltabex.station01.core.App;
import com.meltabex.station01.core.BaseAct;
import com.meltabex.station01.core.SuperActivity;
import com.meltabex.station01.widget.ToggleLayoutView;
import com.meltabex.station01.widget.ViewMoreGroupView;

import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.Pair;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jetbrains.anko.internals.AnkoInternals;

/**
 * 安全锁设置
 */
public final class SecrecyActivity extends BaseAct {
    /**
     * Cache of looked-up views keyed by id, filled lazily by getViewById so each id is searched
     * with findViewById at most once after it is found.
     */
    public Map<Integer, View> views;
    
    public SecrecyActivity() {
        super();
        this.views = new LinkedHashMap<>();
    }
    
    @Override
    public void initParams() {
    }
    
    @Override
    public int getLayoutResId() {
        return LayoutRes.activity_secrecy;
    }
    
    @Override
    public void initView() {
        // The click handlers are static and take the activity as their first argument, so each
        // lambda passes this captured local along.
        SecrecyActivity activity = this;
        ((ToggleLayoutView) getViewById(ViewIds.toggle_cert)).setOnClickListener(view -> onCertToggleClick(activity, view));
        ((RelativeLayout) getViewById(ViewIds.back_layout)).setOnClickListener(view -> onBackClick(activity, view));
        ((ViewMoreGroupView) getViewById(ViewIds.item_auto_lock)).setOnClickListener(view -> onAutoLockClick(activity, view));
        ((ViewMoreGroupView) getViewById(ViewIds.item_modify_number)).setOnClickListener(view -> onVerifyPwdClick(activity, view));
        ((ViewMoreGroupView) getViewById(ViewIds.item_forget_number)).setOnClickListener(view -> onForgetNumberClick(activity, view));
        ((ViewMoreGroupView) getViewById(ViewIds.item_modify_gesture)).setOnClickListener(view -> onVerifyGestureClick(activity, view));
        ((ViewMoreGroupView) getViewById(ViewIds.item_forget_gesture)).setOnClickListener(view -> onForgetGestureClick(activity, view));
    }
    
    @Override
    public void initData() {
        // Paired with the unregister in onDestroy; onCertEvent can only run while this
        // registration is active.
        EventBus.getDefault().register(this);
        int toggleId = ViewIds.toggle_cert;
        ((ToggleLayoutView) getViewById(toggleId)).setSelected(SpUtils.getBoolean(this, "certEnable" + App.Companion.getUserId(), false));
        // Only an enabled lock makes the auto-lock and password items visible; otherwise they keep
        // the visibility the layout gives them.
        if (((ToggleLayoutView) getViewById(toggleId)).isSelected()) {
            int autoLockId = ViewIds.item_auto_lock;
            ((ViewMoreGroupView) getViewById(autoLockId)).setVisibility(View.VISIBLE);
            // A missing key yields the default value, which lacks the number prefix and so falls
            // to the gesture branch.
            String certPwd = SpUtils.getString(this, "certPwd" + App.Companion.getUserId(), "");
            // "1:" marks a number password, anything else a gesture password
            if (certPwd.startsWith("1:")) {
                ((ViewMoreGroupView) getViewById(ViewIds.item_modify_number)).setVisibility(View.VISIBLE);
                ((ViewMoreGroupView) getViewById(ViewIds.item_forget_number)).setVisibility(View.VISIBLE);
            } else {
                ((ViewMoreGroupView) getViewById(ViewIds.item_modify_gesture)).setVisibility(View.VISIBLE);
                ((ViewMoreGroupView) getViewById(ViewIds.item_forget_gesture)).setVisibility(View.VISIBLE);
            }
            ((ViewMoreGroupView) getViewById(autoLockId)).setMsgCount(formatLockTime(SpUtils.getLong(this, "autoLockTime" + App.Companion.getUserId(), 0L)));
        }
    }
    
    /**
     * A selected toggle means the lock is on, so a click starts close verification, subject to the
     * daily lockout. An unselected toggle starts the enable flow behind a confirmation dialog.
     */
    public static final void onCertToggleClick(SecrecyActivity this$0, View view) {
        if (((ToggleLayoutView) this$0.getViewById(ViewIds.toggle_cert)).isSelected()) {
            // The lockout lasts 86400000 ms (24 hours) from the stored failure time. With the
            // default 0, the sum is long past, so verification is allowed. Example: a failure
            // stamped at T and a click at T+3600000 still shows the toast.
            if (SpUtils.getLong(this$0, "pwd_close_verify_error_date" + App.Companion.getUserId(), 0L) + 86400000L < System.currentTimeMillis()) {
                // A spent or missing counter is refilled to 5 before close verification starts,
                // because VerifyCodeActivity.refreshErrorState decrements this key on each wrong
                // entry.
                if (SpUtils.getInt(this$0, "pwd_close_verify_error_count" + App.Companion.getUserId(), 0) <= 0) {
                    SpUtils.putInt(this$0, "pwd_close_verify_error_count" + App.Companion.getUserId(), 5);
                }
                // The password kind is read back from the modify-number item's visibility, which
                // initData or onCertEvent set, not from the stored password.
                if (((ViewMoreGroupView) this$0.getViewById(ViewIds.item_modify_number)).getVisibility() == View.VISIBLE) {
                    AnkoInternals.internalStartActivity(this$0, VerifyCodeActivity.class,
                            new Pair[]{new Pair<>("type", 1), new Pair<>("isClose", Boolean.TRUE)});
                } else {
                    AnkoInternals.internalStartActivity(this$0, VerifyCodeActivity.class,
                            new Pair[]{new Pair<>("type", 2), new Pair<>("isClose", Boolean.TRUE)});
                }
            } else {
                // Shown while the close-verification lockout stamped by VerifyCodeActivity is
                // still within its 24 hours.
                this$0.showToast("\u5f53\u5929\u8f93\u5165\u9519\u8bef\u5df2\u8fbe5\u6b21");
            }
        } else {
            // Confirming opens NumberSecrecyActivity with no extras. The toggle itself is only
            // switched on later, when a CertEvent with isEnable true arrives.
            new ChoiceDialog(this$0)
                    .setContent("\u5f00\u542f\u5b89\u5168\u9501\u540e\uff0c\u5982\u679c\u60a8\u5728\u542f\u52a8178\u65f6\u5fd8\u8bb0\u4e86\u5bc6\u7801\uff0c\u9700\u8981\u6e05\u9664\u8d26\u6237\u7684\u804a\u5929\u8bb0\u5f55\u624d\u80fd\u7ee7\u7eed\u4f7f\u7528\uff0c\u8bf7\u7262\u8bb0\u60a8\u7684\u5b89\u5168\u9501\u5bc6\u7801\u3002",
                    "\u786e\u5b9a").setOnConfirmListener(view1 -> openNumberSecrecy(this$0, view1)).show();
        }
    }
    
    public static final void onBackClick(SecrecyActivity this$0, View view) {
        this$0.finish();
    }
    
    public static final void onAutoLockClick(SecrecyActivity this$0, View view) {
        // The select callback ignores its argument; updateAutoLockTime rereads the stored time and
        // redraws the label.
        new LockTimeDialog(this$0).setOnSelectListener(view1 -> updateAutoLockTime(this$0, view1)).show();
    }
    
    public static final void updateAutoLockTime(SecrecyActivity this$0, View view) {
        ((ViewMoreGroupView) this$0.getViewById(ViewIds.item_auto_lock))
                .setMsgCount(this$0.formatLockTime(SpUtils.getLong(this$0, "autoLockTime" + App.Companion.getUserId(), 0L)));
    }
    
    public static final void onVerifyPwdClick(SecrecyActivity this$0, View view) {
        // Same 24-hour check as onCertToggleClick, but on the separate pwdErrorStatusDate key that
        // modify-mode failures stamp. It passes no extras, so VerifyCodeActivity falls back to
        // type 1.
        if (SpUtils.getLong(this$0, "pwdErrorStatusDate" + App.Companion.getUserId(), 0L) + 86400000 < System.currentTimeMillis()) {
            AnkoInternals.internalStartActivity(this$0, VerifyCodeActivity.class, new Pair[0]);
        } else {
            this$0.showToast("\u5f53\u5929\u8f93\u5165\u9519\u8bef\u5df2\u8fbe5\u6b21");
        }
    }
    
    public static final void onForgetNumberClick(SecrecyActivity this$0, View view) {
        // Passes type 1, the code this screen uses for the number password.
        AnkoInternals.internalStartActivity(this$0, ForgetSecrecyActivity.class, new Pair[]{new Pair<>("type", 1)});
    }
    
    public static final void onVerifyGestureClick(SecrecyActivity this$0, View view) {
        if (SpUtils.getLong(this$0, "pwdErrorStatusDate" + App.Companion.getUserId(), 0L) + 86400000 < System.currentTimeMillis()) {
            // Same lockout key as onVerifyPwdClick, with type 2 so VerifyCodeActivity shows the
            // gesture panel.
            AnkoInternals.internalStartActivity(this$0, VerifyCodeActivity.class, new Pair[]{new Pair<>("type", 2)});
        } else {
            this$0.showToast("\u5f53\u5929\u8f93\u5165\u9519\u8bef\u5df2\u8fbe5\u6b21");
        }
    }
    
    public static final void onForgetGestureClick(SecrecyActivity this$0, View view) {
        // Passes type 2, the code this screen uses for the gesture password.
        AnkoInternals.internalStartActivity(this$0, ForgetSecrecyActivity.class, new Pair[]{new Pair<>("type", 2)});
    }
    
    public static final void openNumberSecrecy(SecrecyActivity this$0, View view) {
        AnkoInternals.internalStartActivity(this$0, NumberSecrecyActivity.class, new Pair[0]);
    }
    
    @Subscribe(threadMode = ThreadMode.MAIN)
    public final void onCertEvent(CertEvent event) {
        // An enable event shows the auto-lock item and one pair of password items. A disable event
        // clears the toggle and hides all six items.
        if (event.isEnable()) {
            int autoLockId = ViewIds.item_auto_lock;
            ((ViewMoreGroupView) getViewById(autoLockId)).setVisibility(View.VISIBLE);
            int toggleId = ViewIds.toggle_cert;
            // The auto-lock time is defaulted to 300 only when the toggle is still off, i.e. on
            // first enable. A later enable event, with the toggle already on, keeps the stored
            // time.
            if (!((ToggleLayoutView) getViewById(toggleId)).isSelected()) {
                App.Companion.setAutoLockTime(300L);
                SpUtils.putLong(this, "autoLockTime" + App.Companion.getUserId(), 300L);
            }
            ((ToggleLayoutView) getViewById(toggleId)).setSelected(true);
            // Type 1 shows the number pair and any other type shows the gesture pair. The other
            // pair is not hidden here.
            if (event.getType() == 1) {
                ((ViewMoreGroupView) getViewById(ViewIds.item_modify_number)).setVisibility(View.VISIBLE);
                ((ViewMoreGroupView) getViewById(ViewIds.item_forget_number)).setVisibility(View.VISIBLE);
            } else {
                ((ViewMoreGroupView) getViewById(ViewIds.item_modify_gesture)).setVisibility(View.VISIBLE);
                ((ViewMoreGroupView) getViewById(ViewIds.item_forget_gesture)).setVisibility(View.VISIBLE);
            }
            ((ViewMoreGroupView) getViewById(autoLockId)).setMsgCount(formatLockTime(SpUtils.getLong(this, "autoLockTime" + App.Companion.getUserId(), 0L)));
        } else {
            ((ToggleLayoutView) getViewById(ViewIds.toggle_cert)).setSelected(false);
            ((ViewMoreGroupView) getViewById(ViewIds.item_modify_number)).setVisibility(View.GONE);
            ((ViewMoreGroupView) getViewById(ViewIds.item_forget_number)).setVisibility(View.GONE);
            ((ViewMoreGroupView) getViewById(ViewIds.item_modify_gesture)).setVisibility(View.GONE);
            ((ViewMoreGroupView) getViewById(ViewIds.item_forget_gesture)).setVisibility(View.GONE);
            ((ViewMoreGroupView) getViewById(ViewIds.item_auto_lock)).setVisibility(View.GONE);
        }
    }
    
    /**
     * Maps the seven values 300, 600, 900, 1800, 3600, 18000 and 43200 to fixed labels wrapped in
     * a fixed prefix and suffix. Any other value, including the default 0, gets the final fallback
     * label.
     */
    public final String formatLockTime(long lockTime) {
        return new StringBuilder().append("\u540e\u53f0")
                .append(lockTime == 300L ? "5\u5206\u949f"
                : lockTime == 600L ? "10\u5206\u949f"
                : lockTime == 900L ? "15\u5206\u949f"
                : lockTime == 1800L ? "30\u5206\u949f"
                : lockTime == 3600L ? "1\u5c0f\u65f6"
                : lockTime == 18000L ? "5\u5c0f\u65f6" : lockTime == 43200L ? "12\u5c0f\u65f6" : "1\u5206\u949f").append('\u540e')
                .toString();
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops EventBus delivery to this activity, matching the registration in initData.
        EventBus.getDefault().unregister(this);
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
