/*
 * Lets the user edit the text of a collected message passed in the intent under "data". initView
 * fills the edit box with the original content. A text watcher marks the save button selected only
 * while the text differs from that original. The save click acts only when the button is selected:
 * it writes the text into the message, updates it through DbDao, posts a MsgCollectionEvent and
 * closes. Both the back layout and the hardware back key ask for confirmation before edits are
 * discarded.
 */
package com.meltabex.station01.module.user.collection;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.meltabex.station01.R;
import com.meltabex.station01.core.BaseAct;
import com.meltabex.station01.core.SuperActivity;
import com.meltabex.station01.db.DbDao;
import app.dialog.ChoiceDialog;
import com.meltabex.station01.entity.msg.MsgBean;
import com.meltabex.station01.event.MsgCollectionEvent;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;

/**
 * 编辑
 * 文字消息
 */
public final class EditCollectionTxtActivity extends BaseAct {
    /**
     * Message being edited; if the intent carries none, initView finishes the screen instead of
     * filling the views.
     */
    public MsgBean msgBean;
    /**
     * Baseline for change detection, compared with Objects.equals so that a null original is
     * handled without a null check.
     */
    public String originalText;
    /**
     * Views keyed by resource id, filled lazily by findCachedViewById.
     */
    public Map<Integer, View> viewCache = new LinkedHashMap<>();

    @Override
    public int getLayoutResId() {
        return R.layout.activity_edit_collection_txt;
    }

    @Override
    public void initParams() {

    }

    @Override
    public void initView() {
        msgBean = getIntent().getParcelableExtra("data");
        if (msgBean == null) {
            finish();
        } else {
            // The cursor then goes after the last character, so "abc" puts it at 3, and a null
            // original puts it at 0.
            originalText = msgBean.getContent();
            // 默认显示原来的内容
            ((EditText) findCachedViewById(R.id.edit_text)).setText(originalText);
            ((EditText) findCachedViewById(R.id.edit_text)).setSelection(originalText == null ? 0 : originalText.length());
        }

    }

    @Override
    public void initData() {
        ((EditText) findCachedViewById(R.id.edit_text)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            // The selected state serves as the unsaved-changes flag that the save handler reads,
            // and typing back the exact original text clears it again.
            @Override
            public void afterTextChanged(Editable editable) {
                ((TextView) findCachedViewById(R.id.save_message)).setSelected(
                        !Objects.equals(originalText, editable.toString()));
            }
        });
        findCachedViewById(R.id.save_message).setOnClickListener(view -> {
            // Clicks while the text is unchanged do nothing.
            if (((TextView) findCachedViewById(R.id.save_message)).isSelected()) {
                // 保存修改
                if (msgBean != null) {
                    msgBean.setContent(((EditText) findCachedViewById(R.id.edit_text)).getText().toString());
                }
                // When no DbDao instance is returned the database update is skipped, but the
                // event, toast and finish still follow.
                DbDao dao = DbDao.Companion.getInstance(getApplicationContext());
                if (dao != null) {
                    dao.updateCollection(msgBean);
                }
                // Code 1 with the message id and the new text lets listeners update their own copy
                // of this collection entry.
                MsgCollectionEvent event = new MsgCollectionEvent(1, msgBean.getMid(),
                        ((EditText) findCachedViewById(R.id.edit_text)).getText().toString());
                EventBus.getDefault().post(event);
                showToast("保存成功");
                finish();
            }
        });
        // Leaving through the back layout only finishes after the dialog is confirmed; cancelling
        // keeps the edits.
        findCachedViewById(R.id.back_layout).setOnClickListener(view -> {
            new ChoiceDialog(EditCollectionTxtActivity.this).setContent("是否放弃编辑？")
                    .setOnConfirmListener(view1 -> finish()).show();
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key, so the default finish does not run and leaving
        // needs the same confirmation; other keys go to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            new ChoiceDialog(EditCollectionTxtActivity.this).setContent("是否放弃编辑？")
                    .setOnConfirmListener(view -> finish()).show();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    // 缓存已查找的控件
    public View findCachedViewById(int id) {
        // Returns the cached view for id, or looks it up with findViewById and caches it; a null
        // result is not cached, so that id is looked up again on the next call.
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
