package com.base.util.file;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.MediaStore;

import java.io.File;

import common.util.DisplayUtils;

/**
 * Local names and places for downloaded and cached files, plus a few app facts.
 */
public final class FileNameUtils {
    private FileNameUtils() {
    }

    /**
     * The local file name of a URL or path: its last path segment without query or fragment, so
     * the same resource gets the same name whatever host serves it. "https://h/a/b.mp3?x=1"
     * gives "b.mp3". Null or a name-less URL gives "file_" plus the text's hash.
     */
    public static String getFileName(String url) {
        if (url == null) {
            return "file_0";
        }
        String name = url;
        int cut = name.indexOf('?');
        if (cut >= 0) {
            name = name.substring(0, cut);
        }
        cut = name.indexOf('#');
        if (cut >= 0) {
            name = name.substring(0, cut);
        }
        name = name.substring(name.lastIndexOf('/') + 1);
        if (name.isEmpty()) {
            return "file_" + Integer.toHexString(url.hashCode());
        }
        return name;
    }

    /**
     * Same as {@link #getFileName}.
     */
    public static String toLocalFileName(String url) {
        return getFileName(url);
    }

    /**
     * Same as {@link #getFileName}.
     */
    public static String toFileName(String url) {
        return getFileName(url);
    }

    /**
     * The name part of a local path, e.g. "/a/b/IMG_1.jpg" gives "IMG_1.jpg".
     */
    public static String displayNameOf(String path) {
        return path == null ? "" : new File(path).getName();
    }

    /**
     * The app's external files subdirectory of that name (internal files directory when there is
     * no external storage). It may not exist yet.
     */
    public static File getSubDir(Context context, String name) {
        File dir = context.getExternalFilesDir(name);
        return dir != null ? dir : new File(context.getFilesDir(), name);
    }

    /**
     * A new, not yet written JPEG file in the app's cache directory.
     */
    public static File createCacheFile(Context context) {
        File dir = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
        dir.mkdirs();
        return new File(dir, "cache_" + System.currentTimeMillis() + ".jpg");
    }

    /**
     * The installed versionName, or "" when it cannot be read.
     */
    public static String getVersionName(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName == null ? "" : info.versionName;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * True when remote is a newer version than local, comparing each dotted part by its leading
     * digits as a number (a missing part counts as 0), e.g. "1.10.0" against "1.9.0".
     */
    public static boolean isNewerVersion(String remote, String local) {
        String[] r = remote.split("\\.");
        String[] l = local.split("\\.");
        for (int i = 0; i < Math.max(r.length, l.length); i++) {
            int a = i < r.length ? leadingNumber(r[i]) : 0;
            int b = i < l.length ? leadingNumber(l[i]) : 0;
            if (a != b) {
                return a > b;
            }
        }
        return false;
    }

    private static int leadingNumber(String part) {
        try {
            return Integer.parseInt(part.trim().replaceFirst("\\D.*", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    @SuppressWarnings("deprecation")
    public static boolean isNetworkAvailable(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static float dp2px(Context context, float dp) {
        return DisplayUtils.Companion.dp2px(context, dp);
    }

    /**
     * Opens the gallery; the picked image's Uri comes back in onActivityResult(requestCode).
     */
    public static void pickImage(Activity activity, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        activity.startActivityForResult(intent, requestCode);
    }
}
