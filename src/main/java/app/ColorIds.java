/*
 * Gathers color resource ids under the names the rest of the app uses, each one read from the
 * generated R class. Each constant is a plain copy of one R.color id. Renaming a color in the
 * resources means renaming the matching reference here too, or the build fails. The private
 * constructor leaves the constants as the only way to use the class.
 */
package app;

import org.calnodex.activit.R;

/** Ids of the app's color resources, under the names the code uses. */
public final class ColorIds {
    public static final int colorBackground = R.color.colorBackground;
    public static final int colorLeft = R.color.colorLeft;
    public static final int colorNoticeContent = R.color.colorNoticeContent;
    public static final int colorNoticeTitle = R.color.colorNoticeTitle;
    public static final int colorPrimary = R.color.colorPrimary;
    public static final int colorRight = R.color.colorRight;
    public static final int colorWave = R.color.colorWave;
    public static final int group_background = R.color.group_background;
    public static final int group_text = R.color.group_text;
    public static final int leagueDefault = R.color.leagueDefault;
    public static final int letter_text = R.color.letter_text;
    public static final int msg_audio_text = R.color.msg_audio_text;
    public static final int nav_bar = R.color.nav_bar;
    /**
     * The three status colors are separate resources, so each can be changed without touching the
     * others.
     */
    public static final int statusAgree = R.color.statusAgree;
    public static final int statusPending = R.color.statusPending;
    public static final int statusRefuse = R.color.statusRefuse;
    public static final int strokeColor = R.color.strokeColor;
    public static final int tabText = R.color.tabText;
    /**
     * The two constants that follow point at two different resources whose names differ only in
     * spelling style. Choosing the wrong one yields a different color even though the names look
     * alike.
     */
    public static final int voiceColor = R.color.voiceColor;
    public static final int voice_color = R.color.voice_color;
    public static final int stateIdle = R.color.stateIdle;
    public static final int stateAlert = R.color.stateAlert;
    public static final int textPrimary = R.color.textPrimary;
    public static final int scoreLive = R.color.scoreLive;
    public static final int l = R.color.l;
    public static final int F = R.color.F;
    public static final int anchorListBackground = R.color.anchorListBackground;

    public static final int error_text = R.color.error_text;
    /**
     * Three separate ids listed together in start, middle, end order.
     */
    public static final int refresh_start = R.color.refresh_start;
    public static final int refresh_middle = R.color.refresh_middle;
    public static final int refresh_end = R.color.refresh_end;
    public static final int colorFill = R.color.colorFill;
    public static final int triangleColor = R.color.triangleColor;
    /**
     * Never instantiated; the class only holds constants.
     */
    private ColorIds() {
    }
}
