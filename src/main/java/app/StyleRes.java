package app;

import org.calnodex.activit.R;

/** Ids of the app's style resources, under the names the code uses. */
public final class StyleRes {
    public static final int BottomDialog = R.style.BottomDialog;
    public static final int BottomDialogStyle = R.style.BottomDialogStyle;
    public static final int CenterDialog = R.style.CenterDialog;
    public static final int CenterDialogStyle = R.style.CenterDialogStyle;
    public static final int PopupDialogStyle = R.style.PopupDialogStyle;

    private StyleRes() {
    }
}
