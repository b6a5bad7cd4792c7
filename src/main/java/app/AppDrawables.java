/*
 * Gathers drawable resource ids under the names the rest of the app uses, each one read from the
 * generated R class. Several ids are also held by DrawableRes and ImageRes under the same or other
 * names. Those constants point at the same resource, so changing one drawable changes it
 * everywhere.
 */
package app;

import org.calnodex.activit.R;

/** Ids of the app's drawable resources, under the names the code uses. */
public final class AppDrawables {
    public static final int badgeGray = R.drawable.badge_gray;
    public static final int badgeRed = R.drawable.badge_red;
    public static final int bg_date_tab = R.drawable.bg_date_tab;
    public static final int bg_role_admin = R.drawable.bg_role_admin;
    public static final int bg_role_member = R.drawable.bg_role_member;
    public static final int bg_role_owner = R.drawable.bg_role_owner;
    /**
     * The same resource as DrawableRes.default_group_avatar.
     */
    public static final int default_group_avatar = R.drawable.default_group_avatar;
    public static final int default_user_avatar = R.drawable.default_user_avatar;
    public static final int group_notice_bg = R.drawable.group_notice_bg;
    public static final int group_notice_bg_white = R.drawable.group_notice_bg_white;
    public static final int ic_gonggao = R.drawable.ic_gonggao;
    public static final int ic_hot_toggle = R.drawable.ic_hot_toggle;
    public static final int ic_hot_toggle_tab2 = R.drawable.ic_hot_toggle_tab2;
    public static final int ic_image_placeholder = R.drawable.ic_image_placeholder;
    public static final int icon_call_record_left = R.drawable.icon_call_record_left;
    public static final int icon_call_record_right = R.drawable.icon_call_record_right;
    /**
     * The same resource as DrawableRes.image_placeholder and ImageRes.image_placeholder; it just
     * has a camel-case name here.
     */
    public static final int imagePlaceholder = R.drawable.image_placeholder;
    public static final int img_default = R.drawable.img_default;
    public static final int managerLabelBg = R.drawable.manager_label_bg;
    public static final int normalLabelBg = R.drawable.normal_label_bg;
    public static final int ownerLabelBg = R.drawable.owner_label_bg;
    public static final int toastBackground = R.drawable.toast_background;
    public static final int m = R.drawable.m;
    public static final int h = R.drawable.h;
    public static final int defaultCover = R.drawable.defaultCover;
    public static final int sportSwitch = R.drawable.sportSwitch;

    /**
     * The resource behind this name is default_pic, not a drawable called default_image. If that
     * file is renamed, this line has to follow.
     */
    public static final int default_image = R.drawable.default_pic;
    /**
     * The same resource as DrawableRes.default_avatar, defaultAvatar and avatar_error.
     */
    public static final int default_avatar = R.drawable.default_avatar;
    public static final int placeholder = R.drawable.placeholder;
    /**
     * The private constructor keeps the holder from being instantiated; only its static constants
     * are used.
     */
    private AppDrawables() {
    }
}
