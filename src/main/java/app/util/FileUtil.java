package app.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Turns a picked or shared Uri into a file path the app can open.
 */
public final class FileUtil {
    private FileUtil() {
    }

    /**
     * A file Uri gives its path. A content Uri gives the provider's "_data" path when it has one
     * outside the app's own data directory;
     * otherwise its content is copied into the cache directory and that copy's path is returned.
     * A null Uri throws IllegalArgumentException.
     */
    public static String getPathFromUri(Context context, Uri uri) {
        if (uri == null) {
            throw new IllegalArgumentException("uri is null");
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme()) || uri.getScheme() == null) {
            return uri.getPath();
        }
        String dataPath = queryColumn(context, uri, "_data");
        if (dataPath != null && new File(dataPath).exists() && !isInDataDir(context, dataPath)) {
            return dataPath;
        }
        return copyToCache(context, uri);
    }

    /** A picked file: its path, size in bytes, MIME type ("" when unknown) and remark JSON. */
    public static final class FileBean {
        public final String path;
        public final long size;
        public final String type;
        /** {"fileName":..., "fileSize":..., "fileType":...}, as a file message's remark. */
        public final String json;

        FileBean(String path, String type) {
            File file = new File(path);
            this.path = path;
            this.size = file.length();
            this.type = type == null ? "" : type;
            this.json = new org.json.JSONObject(java.util.Map.of("fileName", file.getName(), "fileSize", size,
                    "fileType", com.meltabex.station01.module.chat.GroupExtKt.getFileType(path))).toString();
        }
    }

    /** The file that a picked Uri names, or null when it cannot be read. */
    public static FileBean getFileBean(Context context, Uri uri) {
        String path = uri == null ? null : getPathFromUri(context, uri);
        return path == null ? null : new FileBean(path, context.getContentResolver().getType(uri));
    }

    /**
     * Same as {@link #getPathFromUri}.
     */
    public static String getPath(Context context, Uri uri) {
        return getPathFromUri(context, uri);
    }

    /**
     * Same as {@link #getPathFromUri}.
     */
    public static String getFilePath(Context context, Uri uri) {
        return getPathFromUri(context, uri);
    }

    private static boolean isInDataDir(Context context, String path) {
        try {
            String dir = new File(context.getApplicationInfo().dataDir).getCanonicalPath() + File.separator;
            return new File(path).getCanonicalPath().startsWith(dir);
        } catch (IOException e) {
            return true;
        }
    }

    private static String queryColumn(Context context, Uri uri, String column) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{column}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(column);
                if (index >= 0) {
                    return cursor.getString(index);
                }
            }
        } catch (Exception ignored) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    private static String copyToCache(Context context, Uri uri) {
        String name = queryColumn(context, uri, OpenableColumns.DISPLAY_NAME);
        if (name == null || name.isEmpty()) {
            name = uri.getLastPathSegment();
        }
        if (name == null || name.isEmpty()) {
            name = "shared_" + System.currentTimeMillis();
        }
        File dir = new File(context.getCacheDir(), "shared");
        dir.mkdirs();
        File target = new File(dir, new File(name).getName());
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(target)) {
            if (in == null) {
                return null;
            }
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } catch (Exception e) {
            return null;
        }
        return target.getAbsolutePath();
    }
}
