/*
 * Sets up a gesture unlock pattern that must be drawn twice. The pattern listener carries the
 * flow. A first draw of at least four cells is stored in pattern and shown on the indicator. A
 * second draw equal to it is saved to preferences under the user id, enables the lock, resets
 * error tracking, closes the number-password screen if it is open, posts a CertEvent and finishes.
 * Short first draws and mismatched second draws are shown in error style and cleared after a
 * delay. The reset button clears pattern so drawing starts over.
 */
package com.meltabex.station01.module.user.secrecy;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.meltabex.station01.R;
import com.meltabex.station01.core.App;
import com.meltabex.station01.core.BaseAct;
import app.dialog.TitleDialog2;
import com.meltabex.station01.event.CertEvent;
import app.util.SpUtils;
import com.meltabex.station01.widget.lock.LockPatternIndicator;
import com.meltabex.station01.widget.lock.LockPatternView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;

public final class GestureActivity extends BaseAct {

    /**
     * Read from the intent with default 0; reset only shows the switch button again when this is
     * 0.
     */
    public int type;   // 为 1 时隐藏切换按钮
    /**
     * First accepted draw, or null while the screen waits for the first draw; the listener and the
     * reset button both read and change it.
     */
    public List<? extends LockPatternView.PatternCell> pattern;
    public Map<Integer, View> viewCache = new LinkedHashMap<>();
    /**
     * Handles all three stages of a draw: the first draw, a first draw that is too short, and the
     * confirming draw.
     */
    public final LockPatternView.OnPatternListener patternListener = new LockPatternView.OnPatternListener() {
        @Override
        public void onPatternComplete(List<LockPatternView.PatternCell> patternCells) {
            // A null cell list counts as 0 cells, so with no stored pattern it falls into the
            // too-short branch; three cells also fail, and four or more are accepted.
            if (pattern == null && (patternCells == null ? 0 : patternCells.size()) >= 4) {
                // The cells are copied into a new list, so later changes to the list the view
                // passed in cannot alter the stored pattern.
                pattern = new ArrayList<>(patternCells);
                // 重置
                ((LockPatternView) findCachedViewById(R.id.lock_pattern_view)).setPattern(LockPatternView.DisplayMode.DEFAULT);
                // After a first draw the switch button is hidden and the reset button shown, so
                // the user can only confirm or start over.
                if (pattern != null && !pattern.isEmpty()) {
                    ((LockPatternIndicator) findCachedViewById(R.id.lock_pattern_indicator)).setIndicator(pattern);
                }
                ((TextView) findCachedViewById(R.id.text_tip)).setTextColor(ContextCompat.getColor(GestureActivity.this, R.color.tip));
                ((TextView) findCachedViewById(R.id.text_tip)).setText("再次绘制手势图案");
                ((TextView) findCachedViewById(R.id.switch_mode)).setVisibility(View.GONE);
                ((TextView) findCachedViewById(R.id.reset)).setVisibility(View.VISIBLE);
            } else if (pattern == null && (patternCells == null ? 0 : patternCells.size()) < 4) {
                ((LockPatternView) findCachedViewById(R.id.lock_pattern_view)).setPattern(LockPatternView.DisplayMode.ERROR);
                ((LockPatternView) findCachedViewById(R.id.lock_pattern_view)).clearPatternDelayed(300L);
                ((TextView) findCachedViewById(R.id.text_tip)).setText("请至少绘制4个点");
                ((TextView) findCachedViewById(R.id.text_tip)).setTextColor(ContextCompat.getColor(GestureActivity.this, R.color.warning));
            } else if (pattern != null) {
                // List equality needs the same size and each pair of cells equal in order, so a
                // reversed path does not match. A mismatch keeps the stored pattern and clears the
                // view after 600 ms, twice the delay used for a short first draw.
                if (Objects.equals(pattern, patternCells)) {
                    if (pattern != null && !pattern.isEmpty()) {
                        ((LockPatternIndicator) findCachedViewById(R.id.lock_pattern_indicator)).setIndicator(pattern);
                    }
                    ((LockPatternView) findCachedViewById(R.id.lock_pattern_view)).setPattern(LockPatternView.DisplayMode.DEFAULT);
                    ((TextView) findCachedViewById(R.id.text_tip)).setTextColor(ContextCompat.getColor(GestureActivity.this, R.color.tip));
                    ((TextView) findCachedViewById(R.id.text_tip)).setText("手势绘制成功");
                    // Every key is suffixed with the user id, so each user keeps separate lock
                    // settings.
                    SpUtils.putBoolean(GestureActivity.this, "certEnable" + App.Companion.getUserId(), true);
                    // Builds the stored form by joining the cell indexes with no separator; cells
                    // with indexes 0, 1, 2 and 5 become "2:0125".
                    StringBuilder cells = new StringBuilder();
                    for (LockPatternView.PatternCell cell : pattern) {
                        cells.append(cell.getIndex());
                    }
                    // The "2:" prefix marks a gesture, beside the "1:" prefix that
                    // NumberSecrecyActivity writes under the same key.
                    SpUtils.putString(GestureActivity.this, "certPwd" + App.Companion.getUserId(), "2:" + cells);
                    // 重置密码错误状态及剩余验证次数
                    SpUtils.putLong(GestureActivity.this, "pwdErrorStatusDate" + App.Companion.getUserId(), 0L);
                    // A new lock gets a fresh count of 5 verification attempts and a cleared error
                    // date.
                    SpUtils.putInt(GestureActivity.this, "pwdSurplusVerifyCount" + App.Companion.getUserId(), 5);
                    // Closes the number-password screen if one is still alive, so finishing here
                    // does not fall back to it.
                    Activity activity = NumberSecrecyActivity.COMPANION.getInstance();
                    if (activity != null) {
                        activity.finish();
                    }
                    // Type 2 here matches the gesture prefix in the stored password.
                    EventBus.getDefault().post(new CertEvent(true, 2));
                    finish();
                } else {
                    ((TextView) findCachedViewById(R.id.text_tip)).setText("与首次绘制不一致, 请再次绘制");
                    ((TextView) findCachedViewById(R.id.text_tip)).setTextColor(ContextCompat.getColor(GestureActivity.this, R.color.warning));
                    ((LockPatternView) findCachedViewById(R.id.lock_pattern_view)).setPattern(LockPatternView.DisplayMode.ERROR);
                    ((LockPatternView) findCachedViewById(R.id.lock_pattern_view)).clearPatternDelayed(600L);
                }
            }
        }

        // Cancels any pending delayed clear so a new draw is not wiped mid-gesture, and drops the
        // error style from the last attempt.
        @Override
        public void onPatternStart() {
            ((LockPatternView) findCachedViewById(R.id.lock_pattern_view)).cancelClearPattern();
            ((LockPatternView) findCachedViewById(R.id.lock_pattern_view)).setPattern(LockPatternView.DisplayMode.DEFAULT);
        }

    };

    @Override
    public int getLayoutResId() {
        return R.layout.activity_gesture;
    }

    @Override
    public void initParams() {
    }

    @Override
    public void initView() {
        // When this is 1, the switch button stays hidden for the life of the screen.
        type = getIntent().getIntExtra("type", 0);
        if (type == 1) {
            ((TextView) findCachedViewById(R.id.switch_mode)).setVisibility(View.GONE);
        }

    }

    @Override
    public void initData() {
        findCachedViewById(R.id.back_layout).setOnClickListener(view -> {
            finish();
        });
        ((LockPatternView) findCachedViewById(R.id.lock_pattern_view)).setOnPatternListener(patternListener);
        ((TextView) findCachedViewById(R.id.reset)).setOnClickListener(view -> {
            // Setting pattern to null puts the listener back into its first-draw state.
            pattern = null;
            ((LockPatternView) findCachedViewById(R.id.lock_pattern_view)).setPattern(LockPatternView.DisplayMode.DEFAULT);
            ((LockPatternIndicator) findCachedViewById(R.id.lock_pattern_indicator)).resetIndicator();
            if (type == 0) {
                ((TextView) findCachedViewById(R.id.switch_mode)).setVisibility(View.VISIBLE);
            }
            ((TextView) findCachedViewById(R.id.reset)).setVisibility(View.GONE);
        });

        ((TextView) findCachedViewById(R.id.switch_mode)).setOnClickListener(view -> {
            // Confirming the dialog only finishes this screen.
            new TitleDialog2(this).setTitleText("数字密码").setOnConfirmListener(view2 -> finish()).show();
        });

    }

    // 缓存已查找的控件
    public View findCachedViewById(int id) {
        // Same caching as the other screens: hits come from viewCache, misses use findViewById,
        // and null results are not stored.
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
