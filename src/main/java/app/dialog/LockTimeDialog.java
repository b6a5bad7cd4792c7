/*
 * Builds the list of auto-lock choices in code rather than in the layout. For each entry of
 * SECONDS it adds a padded row labelled from LABELS, and a click on that row stores the choice,
 * updates the running app and closes the dialog.
 */
package app.dialog;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meltabex.station01.core.App;

import app.LayoutIds;
import app.StyleRes;
import app.ViewIds;
import app.init.BaseDialog;
import app.util.SpUtils;

/**
 * The app lock's auto-lock time: a tapped choice is stored as the user's autoLockTime (seconds)
 * and App.autoLockTime, then the select listener hears it.
 */
public final class LockTimeDialog extends BaseDialog {
    /**
     * SECONDS and LABELS are parallel arrays, so index i of one labels index i of the other (1800
     * is shown as 30分钟); both must keep the same length and order.
     */
    private static final long[] SECONDS = {300L, 600L, 900L, 1800L, 3600L, 18000L, 43200L};
    private static final String[] LABELS = {"5分钟", "10分钟", "15分钟", "30分钟", "1小时", "5小时", "12小时"};

    public LockTimeDialog(Context context) {
        super(context, StyleRes.BottomDialog);
    }

    @Override
    public int getLayoutId() {
        return LayoutIds.dialog_lock_time;
    }

    @Override
    public void initViews() {
        LinearLayout list = findViewById(ViewIds.lockTimeList);
        for (int i = 0; i < SECONDS.length; i++) {
            // Copied into a local so that each row's click captures its own value rather than the
            // loop index.
            long seconds = SECONDS[i];
            TextView item = new TextView(getContext());
            item.setText(LABELS[i]);
            item.setPadding(40, 30, 40, 30);
            item.setOnClickListener(view -> {
                // The key includes the user id, so each account on the device keeps its own
                // setting.
                SpUtils.putLong(getContext(), "autoLockTime" + App.Companion.getUserId(), seconds);
                App.Companion.setAutoLockTime(seconds);
                if (getClickListener() != null) {
                    getClickListener().onClick(view);
                }
                dismiss();
            });
            list.addView(item);
        }
        initBottomWindow();
    }

    public LockTimeDialog setOnSelectListener(View.OnClickListener listener) {
        setOnClickListener(listener);
        return this;
    }
}
