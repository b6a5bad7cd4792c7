package app.chat.core.callback;

import com.meltabex.station01.entity.msg.MsgBean;

/**
 * Actions from a message's pop menu, carried out by the screen that shows the message.
 */
public interface ChatActionCallback {
    void onDelete(MsgBean bean);

    void onDeleteFromOtherDevices(MsgBean item);

    void onRevoke(MsgBean msg);

    void onRevoked(MsgBean item);

    void onForward(MsgBean item);

    void onCollect(MsgBean item);

    /** Screens that cannot quote ignore it. */
    default void onQuote(MsgBean item) {
    }

    void onMultiSelect();

    void onEvent(String event);

    void onMediaClick(MsgBean bean, int position);

    void showToast(String message);
}
