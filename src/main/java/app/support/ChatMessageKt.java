package app.support;

import android.content.Context;

import com.meltabex.station01.entity.msg.MsgBean;
import com.meltabex.station01.support.HostKt;
import com.meltabex.station01.widget.chatPop.PopType;

import java.util.ArrayList;
import java.util.List;

import app.chat.core.widget.pop.PopItem;

public final class ChatMessageKt {

    /**
     * The URL a picture message's content is loaded from.
     */
    public static final String getImageUrl(String content) {
        return HostKt.replaceHost(content);
    }

    /**
     * The long-press menu of a chat message, in display order.
     *
     * - Call records and notices: Delete only.
     * - Other messages: Copy (text only), Forward, Collection, Quote, MultipleSelect, WithDraw,
     *   Delete, DeleteAll (delete on the user's other devices too).
     * - WithDraw is offered for one's own sent message (orientation 1, msgStatus 0) up to two
     *   minutes after sending, and to a group admin (isAdmin) for any group message.
     */
    public static final List<PopItem> buildPopMenu(Context context, MsgBean msgBean, boolean isAdmin) {
        List<PopItem> items = new ArrayList<>();
        String contentType = msgBean.getContent_type();
        boolean isNotice = "notice".equals(contentType) || "group_notice".equals(contentType)
                || "notice".equals(msgBean.getSub_type());
        if ("call".equals(contentType) || isNotice) {
            items.add(new PopItem(PopType.Delete, "删除", android.R.drawable.ic_menu_delete));
            return items;
        }
        if ("txt".equals(contentType)) {
            items.add(new PopItem(PopType.Copy, "复制", android.R.drawable.ic_menu_edit));
        }
        items.add(new PopItem(PopType.Forward, "转发", android.R.drawable.ic_menu_share));
        items.add(new PopItem(PopType.Collection, "收藏", android.R.drawable.btn_star));
        items.add(new PopItem(PopType.Quote, "引用", android.R.drawable.ic_menu_more));
        items.add(new PopItem(PopType.MultipleSelect, "多选", android.R.drawable.ic_menu_agenda));
        boolean ownRecent = msgBean.getOrientation() == 1 && msgBean.getMsgStatus() == 0
                && System.currentTimeMillis() / 1000 - msgBean.getTimestamp() <= 120;
        if (ownRecent || (isAdmin && "group".equals(msgBean.getType()))) {
            items.add(new PopItem(PopType.WithDraw, "撤回", android.R.drawable.ic_menu_revert));
        }
        items.add(new PopItem(PopType.Delete, "删除", android.R.drawable.ic_menu_delete));
        items.add(new PopItem(PopType.DeleteAll, "多端删除", android.R.drawable.ic_menu_close_clear_cancel));
        return items;
    }

    // Applies Kotlin default arguments selected by the bit mask
    public static List<PopItem> buildPopMenu$default(Context context, MsgBean msgBean, boolean isAdmin, int mask, Object marker) {
        // The mask counts from msgBean (bit 1); bit 2 defaults isAdmin to false.
        return buildPopMenu(context, msgBean, (mask & 2) != 0 ? false : isAdmin);
    }
}
