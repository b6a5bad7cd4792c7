package app;

import org.calnodex.activit.R;

/** Ids of the app's layout resources, under the names the code uses. */
public final class LayoutIds {
    public static final int activityAttention = R.layout.activity_attention;
    public static final int activityBallInfo = R.layout.activity_ball_info;
    public static final int activityGroupNoticeDetails = R.layout.activity_group_notice_details;
    public static final int activityLoginStatusCall = R.layout.activity_login_status_call;
    public static final int activityNewNotify = R.layout.activity_new_notify;
    public static final int activityPrivacyWeb = R.layout.activity_privacy_web;
    public static final int activityRecordMedia = R.layout.activity_record_media;
    public static final int activityRequestNewFriend = R.layout.activity_request_new_friend;
    public static final int activityShowQuoteTxt = R.layout.activity_show_quote_txt;
    public static final int activityShowVideo = R.layout.activity_show_video;
    public static final int activity_album = R.layout.activity_album;
    public static final int activity_file_browser = R.layout.activity_file_browser;
    public static final int activity_group_at = R.layout.activity_group_at;
    public static final int activity_p2p_details = R.layout.activity_p2p_details;
    public static final int activity_scan_group_details = R.layout.activity_scan_group_details;
    public static final int activity_search_chat_list = R.layout.activity_search_chat_list;
    public static final int activity_splash2 = R.layout.activity_splash2;
    public static final int activity_voice_call = R.layout.activity_voice_call;
    public static final int basketStatusHeader = R.layout.basket_status_header;
    public static final int dialog_alert_permission = R.layout.dialog_alert_permission;
    public static final int dialog_forward_preview = R.layout.dialog_forward_preview;
    public static final int dialog_input = R.layout.dialog_input;
    public static final int dialog_menu = R.layout.dialog_menu;
    public static final int dialog_message_preview2 = R.layout.dialog_message_preview2;
    public static final int dialog_pin_options = R.layout.dialog_pin_options;
    public static final int dialog_privacy_agreement = R.layout.dialog_privacy_agreement;
    public static final int dialog_remark = R.layout.dialog_remark;
    public static final int dialog_title = R.layout.dialog_title;
    public static final int dialog_title2 = R.layout.dialog_title2;
    public static final int dialog_title_action = R.layout.dialog_title_action;
    public static final int dialog_two_button = R.layout.dialog_two_button;
    public static final int emojiItem = R.layout.emoji_item;
    public static final int footBallType = R.layout.foot_ball_type;
    public static final int footerLoadMore = R.layout.footer_load_more;
    public static final int frag_odds = R.layout.frag_odds;
    public static final int fragmentBasketStatus = R.layout.fragment_basket_status;
    public static final int fragment_league_list = R.layout.fragment_league_list;
    public static final int group_at_head = R.layout.group_at_head;
    public static final int imgEmojiManager = R.layout.img_emoji_manager;
    public static final int itemAttention = R.layout.item_attention;
    public static final int itemBasketStatus = R.layout.item_basket_status;
    public static final int itemNewNotify = R.layout.item_new_notify;
    public static final int item_album_photo = R.layout.item_album_photo;
    public static final int item_chat_member = R.layout.item_chat_member;
    public static final int item_group_at_member = R.layout.item_group_at_member;
    public static final int item_league_user = R.layout.item_league_user;
    public static final int item_odd_list_head = R.layout.item_odd_list_head;
    public static final int item_odds = R.layout.item_odds;
    public static final int item_search_chat_msg = R.layout.item_search_chat_msg;
    public static final int item_searchrecord_chat = R.layout.item_searchrecord_chat;
    public static final int item_searchrecord_files = R.layout.item_searchrecord_files;
    public static final int item_voice_member = R.layout.item_voice_member;
    public static final int layout_load_more = R.layout.layout_load_more;
    public static final int layout_search_chat_result = R.layout.layout_search_chat_result;
    public static final int loadMoreFooter = R.layout.load_more_footer;
    public static final int loadWebLayout = R.layout.load_web_layout;
    public static final int msg_audio = R.layout.msg_audio;
    public static final int msg_call = R.layout.msg_call;
    public static final int msg_group_notice = R.layout.msg_group_notice;
    public static final int msg_notify = R.layout.msg_notify;
    public static final int popContentLayout = R.layout.pop_content_layout;
    public static final int popItemLayout = R.layout.pop_item_layout;
    public static final int scanLayout = R.layout.scan_layout;
    public static final int toast_default = R.layout.toast_default;
    public static final int toast_text = R.layout.toast_text;
    public static final int view_basket_part_score = R.layout.view_basket_part_score;
    public static final int view_basket_unit = R.layout.view_basket_unit;
    public static final int view_call_container = R.layout.view_call_container;
    public static final int view_group_user = R.layout.view_group_user;
    public static final int view_guide_attention = R.layout.view_guide_attention;
    public static final int view_more_group = R.layout.view_more_group;

    private LayoutIds() {
    }
}
