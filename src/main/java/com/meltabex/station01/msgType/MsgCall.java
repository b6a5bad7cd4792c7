/*
 * Renders a call-record message as a single text bubble, with a call icon on the side the bubble
 * faces. The constructor stores the message and peer id and installs a click handler that starts
 * VoiceCallActivity for friend messages. It then builds padded spanned text with an image span at
 * one end and colours and mirrors the bubble by orientation. A long-press menu is added whose only
 * handled action is delete. All child lookups go through findCachedView and this class's own
 * cachedViews map.
 */
package com.meltabex.station01.msgType;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.meltabex.station01.entity.msg.MsgBean;
import com.meltabex.station01.module.chat.VoiceCallActivity;
import com.meltabex.station01.widget.EmojiTextView;
import com.meltabex.station01.widget.chatPop.PopType;

import app.AppDrawables;
import app.res.values.AppIds;
import app.ColorIds;
import app.DrawableRes;
import app.LayoutIds;
import app.chat.core.callback.ChatActionCallback;
import app.support.ChatMessageKt;
import app.ui.span.CenteredImageSpan;
import app.chat.core.widget.pop.PopActionListener;
import app.chat.core.widget.pop.PopItem;
import app.chat.core.widget.pop.PopMenuBuilder;

import java.util.LinkedHashMap;
import java.util.Map;

@SuppressLint("ViewConstructor")
public final class MsgCall extends BaseTypeMsgView {

    /**
     * This class's own lookup cache. findCachedView here reads this map, not the inherited
     * viewCache.
     */
    public Map<Integer, View> cachedViews = new LinkedHashMap<>();
    public final MsgBean msgBean;
    public final String uid;

    public MsgCall(Context context, MsgBean msgBean, String uid, Boolean clickDisabled) {
        super(context, null, 0);
        this.msgBean = msgBean;
        this.uid = uid;

        // A click on the whole view starts a call only for friend messages, passing the stored
        // uid; other types and disabled clicks do nothing. NEW_TASK lets a non-activity context
        // start the activity, and SINGLE_TOP reuses an instance that is already on top.
        setOnClickListener(v -> {
            if (Boolean.TRUE.equals(clickDisabled)) {
                return;
            }
            if ("friend".equals(msgBean.getType())) {
                context.startActivity(
                        new Intent(context, VoiceCallActivity.class)
                                .putExtra("id", uid)
                                .putExtra("type", "friend")
                                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                        | Intent.FLAG_ACTIVITY_SINGLE_TOP));
            }
        });
        // Orientation 1 is the right-hand bubble and gets the right-facing icon; any other value
        // gets the left one.
        CenteredImageSpan imageSpan = msgBean.getOrientation() == 1
                ? new CenteredImageSpan(context, AppDrawables.icon_call_record_right)
                : new CenteredImageSpan(context, AppDrawables.icon_call_record_left);
        // Two spaces pad each side so the image span replaces a space rather than text. For
        // content Call 00:12 the string is 14 chars long, so a right bubble spans 13 to 14 and a
        // left one spans 0 to 1.
        SpannableStringBuilder spanImageString =
                new SpannableStringBuilder("  " + msgBean.getContent() + "  ");
        if (msgBean.getOrientation() == 1) {
            spanImageString.setSpan(
                    imageSpan,
                    spanImageString.length() - 1,
                    spanImageString.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            spanImageString.setSpan(
                    imageSpan,
                    0,
                    1,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        ((EmojiTextView) findCachedView(AppIds.tv_msg)).setTextIsSelectable(false);
        // The background, text colour and corner use the same orientation test as the icon, so the
        // icon side and the bubble side always match.
        if (msgBean.getOrientation() == 1) {
            findCachedView(AppIds.tv_msg).setBackgroundResource(DrawableRes.bg_chat_right);
            ((EmojiTextView) findCachedView(AppIds.tv_msg))
                    .setTextColor(ContextCompat.getColor(context, ColorIds.colorRight));
            findCachedView(AppIds.iv_call_right_corner).setVisibility(View.VISIBLE);
            findCachedView(AppIds.iv_call_left_corner).setVisibility(View.GONE);
        } else {
            findCachedView(AppIds.tv_msg).setBackgroundResource(DrawableRes.bg_chat_left);
            ((EmojiTextView) findCachedView(AppIds.tv_msg))
                    .setTextColor(ContextCompat.getColor(context, ColorIds.colorLeft));
            findCachedView(AppIds.iv_call_left_corner).setVisibility(View.VISIBLE);
            findCachedView(AppIds.iv_call_right_corner).setVisibility(View.GONE);
        }
        ((EmojiTextView) findCachedView(AppIds.tv_msg)).setText(spanImageString);

        // The menu is built with the admin flag false and shown with isSelf false. Of its items,
        // only Delete reaches the host context; others are ignored.
        setOnLongClickListener(v -> {
            if (Boolean.TRUE.equals(clickDisabled)) {
                return true;
            }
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
        return LayoutIds.msg_call;
    }

    public final MsgBean getMsgBean() {
        return msgBean;
    }

    public final String getUid() {
        return uid;
    }

    // Looks up a child view by id and caches it
    public View findCachedView(int id) {
        // Misses are not cached, so a missing id returns null and is searched again on each call.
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
