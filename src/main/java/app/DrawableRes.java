/*
 * Gathers drawable and mipmap resource ids under the names the rest of the app uses. Many entries
 * are aliases: several names here, and some in AppDrawables and ImageRes, resolve to one resource.
 * Changing that resource therefore changes every alias at once. The last block reads from R.mipmap
 * rather than R.drawable, so those images live in the mipmap folders.
 */
package app;

import org.calnodex.activit.R;

/** Ids of the app's drawable resources, under the names the code uses. */
public final class DrawableRes {
    public static final int addEmoji = R.drawable.add_emoji;
    public static final int bg_chat_left = R.drawable.bg_chat_left;
    public static final int bg_chat_right = R.drawable.bg_chat_right;
    /**
     * The same resource as AppDrawables.default_group_avatar.
     */
    public static final int default_group_avatar = R.drawable.default_group_avatar;
    /**
     * The same id as default_avatar and avatar_error in this class and
     * AppDrawables.default_avatar.
     */
    public static final int defaultAvatar = R.drawable.default_avatar;
    public static final int defaultFace = R.drawable.default_face;
    public static final int defaultTeamLogo = R.drawable.default_team_logo;
    public static final int default_avatar = R.drawable.default_avatar;
    public static final int default_avatar_friend = R.drawable.default_avatar_friend;
    public static final int default_avatar_group = R.drawable.default_avatar_group;
    public static final int emptyAttention = R.drawable.empty_attention;
    public static final int ic_add_member = R.drawable.ic_add_member;
    public static final int ic_default_avatar = R.drawable.ic_default_avatar;
    public static final int ic_file_excel = R.drawable.ic_file_excel;
    public static final int ic_file_pdf = R.drawable.ic_file_pdf;
    public static final int ic_file_ppt = R.drawable.ic_file_ppt;
    public static final int ic_file_txt = R.drawable.ic_file_txt;
    public static final int ic_file_unknown = R.drawable.ic_file_unknown;
    public static final int ic_file_word = R.drawable.ic_file_word;
    public static final int ic_file_zip = R.drawable.ic_file_zip;
    public static final int ic_quote_file = R.drawable.ic_quote_file;
    public static final int ic_quote_voice = R.drawable.ic_quote_voice;
    /**
     * The same resource as ImageRes.image_placeholder and AppDrawables.imagePlaceholder.
     */
    public static final int image_placeholder = R.drawable.image_placeholder;
    public static final int placeholder = R.drawable.placeholder;
    public static final int placeholderAvatar = R.drawable.placeholder_avatar;
    public static final int teamLogoDefault = R.drawable.team_logo_default;
    public static final int teamLogoTypeOne = R.drawable.team_logo_type_one;
    public static final int teamLogoTypeTwo = R.drawable.team_logo_type_two;
    public static final int voice_call_background = R.drawable.voice_call_background;
    public static final int sideHash = R.drawable.sideHash;

    /**
     * Refers to ic_file_unknown, so the other and unknown file kinds show the same icon.
     */
    public static final int ic_file_other = R.drawable.ic_file_unknown;
    /**
     * From here on most ids come from R.mipmap, and the drawable with the same name may not exist.
     */
    public static final int placeholderLogo = R.mipmap.icon_placeholder;
    public static final int iconKind16 = R.mipmap.icon_kind16;
    public static final int iconKind2 = R.mipmap.icon_kind2;
    public static final int iconKind3 = R.mipmap.icon_kind3;
    /**
     * Refers to icon_kind1; there is no separate default mipmap, so the default kind and kind 1
     * look the same.
     */
    public static final int iconKindDefault = R.mipmap.icon_kind1;
    /**
     * The same resource as default_avatar.
     */
    public static final int avatar_error = R.drawable.default_avatar;
    private DrawableRes() {
    }
}
