/*
 * Renders a group-notice message as a card bubble whose text is the message content. The
 * constructor styles the card by orientation: white text and a white icon on the right side, or
 * themed colours and a title drawable on the left. It then opens the notice details on click and
 * offers a delete-only menu on long press. Unlike the audio and call views it takes no
 * clickDisabled flag, so both handlers are always active.
 */
package com.meltabex.station01.msgType;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.meltabex.station01.entity.msg.MsgBean;
import com.meltabex.station01.module.chat.group.GroupNoticeDetailsActivity;
import com.meltabex.station01.widget.chatPop.PopType;

import app.AppDrawables;
import app.res.values.AppIds;
import app.ColorIds;
import app.DrawableRes;
import app.LayoutIds;
import app.chat.core.callback.ChatActionCallback;
import app.support.ChatMessageKt;
import app.chat.core.widget.pop.PopActionListener;
import app.chat.core.widget.pop.PopItem;
import app.chat.core.widget.pop.PopMenuBuilder;

import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.Pair;
import org.jetbrains.anko.internals.AnkoInternals;

public final class MsgGroupNotice extends BaseTypeMsgView {

    /**
     * This class's own lookup cache, used by findCachedView and separate from the inherited
     * viewCache.
     */
    public Map<Integer, View> cachedViews = new LinkedHashMap<>();
    public final MsgBean msgBean;

    public MsgGroupNotice(Context context, MsgBean msgBean) {
        super(context, null, 0);
        this.msgBean = msgBean;

        // Orientation 1 is the right bubble: a white title and note over the right background,
        // with no compound drawable set on the title. Any other value uses themed colours, a left
        // drawable on the title and the left background.
        if (msgBean.getOrientation() == 1) {
            findCachedView(AppIds.ll_group).setBackgroundResource(DrawableRes.bg_chat_right);
            ((ImageView) findCachedView(AppIds.iv_avatar)).setImageResource(AppDrawables.group_notice_bg_white);
            ((TextView) findCachedView(AppIds.tv_note))
                    .setTextColor(Color.WHITE);
            ((TextView) findCachedView(AppIds.tv_title))
                    .setTextColor(Color.WHITE);
            findCachedView(AppIds.iv_notice_left_corner).setVisibility(View.GONE);
            findCachedView(AppIds.iv_notice_right_corner).setVisibility(View.VISIBLE);
        } else {
            ((TextView) findCachedView(AppIds.tv_title))
                    .setTextColor(ContextCompat.getColor(context, ColorIds.colorNoticeTitle));
            ((TextView) findCachedView(AppIds.tv_title))
                    .setCompoundDrawablesWithIntrinsicBounds(AppDrawables.ic_gonggao, 0, 0, 0);
            ((TextView) findCachedView(AppIds.tv_note))
                    .setTextColor(
                            ContextCompat.getColor(
                                    context,
                                    ColorIds.colorNoticeContent
                            )
                    );
            ((ImageView) findCachedView(AppIds.iv_avatar)).setImageResource(AppDrawables.group_notice_bg);
            findCachedView(AppIds.ll_group).setBackgroundResource(DrawableRes.bg_chat_left);
            findCachedView(AppIds.iv_notice_left_corner).setVisibility(View.VISIBLE);
            findCachedView(AppIds.iv_notice_right_corner).setVisibility(View.GONE);
        }

        ((TextView) findCachedView(AppIds.tv_note)).setText(msgBean.getContent());

        // Opens GroupNoticeDetailsActivity through Anko with the whole MsgBean as the data extra,
        // so the bean must be a type that intent extras can carry.
        setOnClickListener(v -> AnkoInternals.internalStartActivity(
                context,
                GroupNoticeDetailsActivity.class,
                new Pair[]{new Pair<>("data", msgBean)}
        ));

        // The menu is built with the admin flag false. Only Delete is forwarded to the context,
        // which must implement ChatActionCallback.
        setOnLongClickListener(v -> {
            new PopMenuBuilder(context)
                            .setItems(ChatMessageKt.buildPopMenu(context, msgBean, false))
                            .setListener(new PopActionListener() {
                                @Override
                                public void onItemSelected(PopItem pop) {
                                    PopType type = pop.getType();
                                    switch (type) {
                                        case Delete:
                                            ((ChatActionCallback) context).onDelete(getMsgBean());
                                            break;
                                        default:
                                            break;
                                    }
                                }
                            })
                    .show(this, false, msgBean.getOrientation());

            return true;
        });
    }

    @Override
    public int getLayoutId() {
        return LayoutIds.msg_group_notice;
    }

    public final MsgBean getMsgBean() {
        return msgBean;
    }

    // Looks up a child view by id and caches it
    public View findCachedView(int id) {
        // A missing id yields null and is not stored, so it is retried on later calls.
        Map<Integer, View> cache = this.cachedViews;
        View view = cache.get(id);
        if (view == null) {
            view = findViewById(id);
            if (view != null) {
                cache.put(id, view);
            }
        }
        return view;
    }
}
