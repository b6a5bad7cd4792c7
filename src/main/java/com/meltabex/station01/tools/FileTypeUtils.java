package com.meltabex.station01.tools;

public final class FileTypeUtils {
    private FileTypeUtils() {
    }

    /**
     * The file extension in lower case without the dot, e.g. "/a/Report.PDF" gives "pdf"; ""
     * when there is none.
     */
    public static String getExtension(String path) {
        if (path == null) {
            return "";
        }
        String name = path.substring(path.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1).toLowerCase();
    }
}
