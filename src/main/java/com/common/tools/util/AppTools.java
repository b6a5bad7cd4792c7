/*
 * Static forwards: the audio directory and file names go to FileNameUtils, and screen measures and
 * dp conversion go to DisplayUtils. None of them adds logic, so each result is exactly what the
 * target method returns.
 */
package com.common.tools.util;

import android.content.Context;

import com.base.util.file.FileNameUtils;

import java.io.File;

import common.util.DisplayUtils;

public final class AppTools {
    private AppTools() {
    }

    /**
     * Directory for downloaded voice clips, see FileNameUtils.getSubDir.
     */
    public static File getAudioDir(Context context, String name) {
        // The returned directory may not exist yet, so create it before writing a clip into it.
        return FileNameUtils.getSubDir(context, name);
    }

    /**
     * Local file name of a URL, see FileNameUtils.getFileName.
     */
    public static String getFileName(String url) {
        // Query and fragment are dropped, so two URLs that differ only there map to one local
        // file.
        return FileNameUtils.getFileName(url);
    }

    public static int getScreenWidth(Context context) {
        return DisplayUtils.Companion.getScreenWidth(context);
    }

    public static int getScreenHeight(Context context) {
        return DisplayUtils.Companion.getScreenHeight(context);
    }

    public static float dp2px(Context context, float dp) {
        return DisplayUtils.Companion.dp2px(context, dp);
    }
}
