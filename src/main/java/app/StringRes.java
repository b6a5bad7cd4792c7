/*
 * Gathers string resource ids under the names the rest of the app uses, each one a plain copy of
 * an R.string id. Text is looked up through these ids, so callers stay independent of the
 * generated R class names. The private constructor leaves the constants as the only use of the
 * class.
 */
package app;

import org.calnodex.activit.R;

/** Ids of the app's string resources, under the names the code uses. */
public final class StringRes {
    public static final int default_host_config = R.string.default_host_config;
    public static final int host_config_key = R.string.host_config_key;
    public static final int label_file = R.string.label_file;
    public static final int search_empty_user_regex = R.string.search_empty_user_regex;
    public static final int string_max_length_14 = R.string.string_max_length_14;
    public static final int string_selected_msg_count = R.string.string_selected_msg_count;
    public static final int tabAnchor = R.string.tabAnchor;
    public static final int tabChatRoom = R.string.tabChatRoom;
    public static final int tabExtra = R.string.tabExtra;
    public static final int tabFeed = R.string.tabFeed;
    public static final int tabHome = R.string.tabHome;
    public static final int tabLive = R.string.tabLive;
    public static final int tabNews = R.string.tabNews;
    public static final int tabPrivateMessage = R.string.tabPrivateMessage;

    public static final int string_search_empty_content = R.string.string_search_empty_content;
    /**
     * Never instantiated; the class only holds constants.
     */
    private StringRes() {
    }
}
