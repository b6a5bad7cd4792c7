package app.util;

import android.content.Context;

import java.io.File;

/**
 * Deletes the app's cached and downloaded files: the internal and external cache directories and
 * the external "downFile" and "audio" directories. The directories themselves stay.
 */
public class ResourceCleaner {

    public void clear(Context context) {
        deleteContents(context.getCacheDir());
        deleteContents(context.getExternalCacheDir());
        deleteContents(context.getExternalFilesDir("downFile"));
        deleteContents(context.getExternalFilesDir("audio"));
    }

    private static void deleteContents(File dir) {
        if (dir == null) {
            return;
        }
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                deleteContents(file);
            }
            file.delete();
        }
    }
}
