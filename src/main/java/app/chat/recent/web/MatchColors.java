/*
 * Holds five hex colour strings; getColors returns the shared array itself, not a copy.
 */
package app.chat.recent.web;

/** 5 种高亮色。 */
public final class MatchColors {
    public static final String[] colors = {"#ffa800", "#94c317", "#f24343", "#2bb214", "#769af5"};

    private MatchColors() {
    }

    public static String[] getColors() {
        return colors;
    }
}
