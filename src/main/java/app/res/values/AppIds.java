/*
 * Re-exports id resource values as fields so code can refer to them through this one class. Each
 * field copies the matching R.id value unchanged; the class holds no other state and cannot be
 * instantiated.
 */
package app.res.values;

import org.calnodex.activit.R;

/** Ids of the app's id resources, under the names the code uses. */
public final class AppIds {
    public static final int ivMoreIcon = R.id.ivMoreIcon;
    public static final int iv_avatar = R.id.iv_avatar;
    public static final int iv_call_left_corner = R.id.iv_call_left_corner;
    public static final int iv_call_right_corner = R.id.iv_call_right_corner;
    public static final int iv_dot = R.id.iv_dot;
    public static final int iv_left_corner = R.id.iv_left_corner;
    public static final int iv_left_play = R.id.iv_left_play;
    public static final int iv_notice_left_corner = R.id.iv_notice_left_corner;
    public static final int iv_notice_right_corner = R.id.iv_notice_right_corner;
    public static final int iv_right_corner = R.id.iv_right_corner;
    public static final int iv_right_play = R.id.iv_right_play;
    public static final int ll_container = R.id.ll_container;
    public static final int ll_group = R.id.ll_group;
    public static final int play_voice_view = R.id.play_voice_view;
    public static final int tvDismiss = R.id.tvDismiss;
    public static final int tvMoreText = R.id.tvMoreText;
    public static final int tvNoticeContent = R.id.tvNoticeContent;
    public static final int tv_left_duration = R.id.tv_left_duration;
    public static final int tv_msg = R.id.tv_msg;
    public static final int tv_note = R.id.tv_note;
    public static final int tv_notify = R.id.tv_notify;
    public static final int tv_right_duration = R.id.tv_right_duration;
    public static final int tv_title = R.id.tv_title;
    public static final int viewDivider = R.id.viewDivider;

    /**
     * This second group follows the same pattern. If an id is renamed or removed in the resources,
     * the line copying it here stops compiling until it is changed.
     */
    public static final int tvNext = R.id.tvNext;
    public static final int clChatPanel = R.id.clChatPanel;
    public static final int rlNextPanel = R.id.rlNextPanel;
    public static final int llAnchorList = R.id.llAnchorList;
    /**
     * ivAvatar and iv_avatar are separate resources with different values; use the one that the
     * inflated layout declares.
     */
    public static final int ivAvatar = R.id.ivAvatar;
    public static final int tvNickname = R.id.tvNickname;
    private AppIds() {
    }
}
