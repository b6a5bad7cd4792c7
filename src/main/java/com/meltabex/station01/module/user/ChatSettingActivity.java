/*
 * Chat settings screen with two per-user on/off switches and a clear-history action. initData
 * reads the stored values, defaulting to false, into the toggleEar and toggleEnterSend views.
 * initParams attaches click listeners that pass this activity and the clicked view to the static
 * handlers. Each toggle handler flips its view's selection, then writes the new state through
 * SpUtils under a fixed prefix plus the current user id. Clearing history goes through a
 * ChoiceDialog, and the DAO call and ClearMsgEvent post happen only on confirm.
 */
package com.meltabex.station01.module.user;

import android.view.View;
import android.widget.RelativeLayout;

import com.meltabex.station01.R;
import com.meltabex.station01.core.App;
import com.meltabex.station01.core.BaseAct;
import com.meltabex.station01.db.DbDao;
import app.dialog.ChoiceDialog;
import com.meltabex.station01.event.ClearMsgEvent;
import app.util.SpUtils;
import com.meltabex.station01.widget.ToggleLayoutView;
import com.meltabex.station01.widget.ViewMoreGroupView;

import org.greenrobot.eventbus.EventBus;

import java.util.LinkedHashMap;
import java.util.Map;

/**聊天设置
 */
public final class ChatSettingActivity extends BaseAct {
    /**
     * Views keyed by resource id, filled lazily by findCachedViewById; ids that resolve to no view
     * are never stored.
     */
    public Map<Integer, View> viewCache = new LinkedHashMap<>();

    public static final void onEarModeClick(ChatSettingActivity activity, View view) {
        // The toggle is flipped first so that the value saved below is the state after the click.
        int toggleEar = R.id.toggleEar;
        ((ToggleLayoutView) activity.findCachedViewById(toggleEar)).setSelected(!((ToggleLayoutView) activity.findCachedViewById(toggleEar)).isSelected());
        // view is the clicked toggleEar itself, so isSelected() already reads the flipped state;
        // saving before the flip would store the old value.
        SpUtils.putBoolean(activity, "modelEar" + App.Companion.getUserId(), view.isSelected());
    }

    public static final void onEnterSendClick(ChatSettingActivity activity, View view) {
        int toggleEnterSend = R.id.toggleEnterSend;
        ((ToggleLayoutView) activity.findCachedViewById(toggleEnterSend)).setSelected(!((ToggleLayoutView) activity.findCachedViewById(toggleEnterSend)).isSelected());
        // Same order as the ear switch: flip first, then persist the clicked view's new state
        // under the per-user key.
        SpUtils.putBoolean(activity, "enterSendMsg" + App.Companion.getUserId(), view.isSelected());
    }

    public static final void onClearMsgClick(ChatSettingActivity activity, View view) {
        // Nothing is deleted here; only the dialog's confirm listener calls onClearMsgConfirm.
        new ChoiceDialog(activity)
                .setContent("\u662f\u5426\u6e05\u9664\u6240\u6709\u4e2a\u4eba\u548c\u7fa4\u7684\u804a\u5929\u8bb0\u5f55\uff1f",
                "\u786e\u5b9a").setOnConfirmListener(view1 -> onClearMsgConfirm(activity, view1)).show();
    }

    public static final void onClearMsgConfirm(ChatSettingActivity activity, View view) {
        DbDao dao = DbDao.Companion.getInstance(activity);
        // If no DAO instance comes back the database step is skipped, but the event below is still
        // posted.
        if (dao != null) {
            dao.clearChatByDuration(0L, 0L, 2);
        }
        // tell open chat screens that the history was wiped
        EventBus.getDefault().post(new ClearMsgEvent("clearMsg", null));
    }

    public static final void onBackClick(ChatSettingActivity activity, View view) {
        activity.finish();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_chat_setting;
    }

    @Override
    public void initData() {
        // preference keys are kept per user
        boolean earMode = SpUtils.getBoolean(this, "modelEar" + App.Companion.getUserId(), false);
        // A user with nothing stored sees both toggles off, since both reads default to false.
        boolean enterSend = SpUtils.getBoolean(this, "enterSendMsg" + App.Companion.getUserId(), false);
        ((ToggleLayoutView) findCachedViewById(R.id.toggleEar)).setSelected(earMode);
        ((ToggleLayoutView) findCachedViewById(R.id.toggleEnterSend)).setSelected(enterSend);
    }

    @Override
    public void initParams() {
        // Every listener hands the clicked view and this activity to a static handler, so the
        // toggles only persist changes once these are bound.
        ChatSettingActivity activity = this;
        ((ToggleLayoutView) findCachedViewById(R.id.toggleEar)).setOnClickListener(view -> onEarModeClick(activity, view));
        ((ToggleLayoutView) findCachedViewById(R.id.toggleEnterSend)).setOnClickListener(view -> onEnterSendClick(activity, view));
        ((ViewMoreGroupView) findCachedViewById(R.id.viewClearMsg)).setOnClickListener(view -> onClearMsgClick(activity, view));
        ((RelativeLayout) findCachedViewById(R.id.rlBack)).setOnClickListener(view -> onBackClick(activity, view));
    }

    @Override
    public void initView() {}

    /**
     * Returns the view for id, calling findViewById only on a cache miss; a null result is not
     * cached, so later calls for that id search the hierarchy again.
     */
    public View findCachedViewById(int id) {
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
