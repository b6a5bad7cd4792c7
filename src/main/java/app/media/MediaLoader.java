/*
 * Builds the list of local images and videos from MediaStore and hands it to DataCache. loadMedia
 * starts scanMedia on a new thread only when no scan is running and the cache is empty. The
 * volatile scanning flag is set before that thread starts and cleared when the scan ends, so
 * repeated calls do not launch parallel scans. Rows without a path or MIME type, videos without a
 * usable duration, and paths with no regular file behind them are all left out of the result.
 */
package app.media;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.meltabex.station01.entity.PhotoData;

import app.util.DataCache;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;

import kotlin.text.StringsKt;

public final class MediaLoader {
    public static volatile boolean scanning;
    public static final MediaLoader instance = new MediaLoader();

    /**
     * Queries external images and videos, newest first, and stores the existing files in {@link DataCache}.
     */
    public static final void scanMedia(Context context) {
        Cursor cursor = null;
        try {
            Uri contentUri = MediaStore.Files.getContentUri("external");
            // These are the MediaStore media_type codes for images and videos.
            String[] selectionArgs = {"1", "3"};
            cursor = context.getContentResolver()
                    .query(contentUri,
                    new String[]{"_id", "_data", "_display_name", "date_modified", "mime_type", "width", "height",
                    "_size", "duration"}, "(media_type=? OR media_type=?) AND _size>0", selectionArgs, "date_modified DESC");
            // When the cursor is null or has no rows, the list stays null and is still passed to
            // DataCache below.
            ArrayList<PhotoData> list = null;
            if (cursor != null && cursor.moveToFirst()) {
                list = new ArrayList<>();
                // Column indices are looked up once here, not once per row inside the loop.
                int idIndex = cursor.getColumnIndex("_id");
                int dataIndex = cursor.getColumnIndex("_data");
                int displayNameIndex = cursor.getColumnIndex("_display_name");
                int dateModifiedIndex = cursor.getColumnIndex("date_modified");
                int mimeTypeIndex = cursor.getColumnIndex("mime_type");
                int sizeIndex = cursor.getColumnIndex("_size");
                int durationIndex = cursor.getColumnIndex("duration");
                int widthIndex = cursor.getColumnIndex("width");
                int heightIndex = cursor.getColumnIndex("height");
                do {
                    String id = cursor.getString(idIndex);
                    String path = cursor.getString(dataIndex);
                    String displayName = cursor.getString(displayNameIndex);
                    long dateModified = cursor.getLong(dateModifiedIndex);
                    String mimeType = cursor.getString(mimeTypeIndex);
                    long size = cursor.getLong(sizeIndex);
                    long duration = cursor.getLong(durationIndex);
                    if (!TextUtils.isEmpty(path) && !TextUtils.isEmpty(mimeType)) {
                        // A case-insensitive match on "video" in the MIME type decides whether the
                        // row's content Uri is built on the video or the image collection.
                        boolean isVideo = StringsKt.contains(mimeType, "video", false);
                        Uri uri = Uri.withAppendedPath(isVideo ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                                : MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
                        // Videos need a valid duration
                        if (!isVideo || duration > 0L && duration < 2147483647L) {
                            // Width and height are read only for rows that pass the type and
                            // duration filters.
                            int width = cursor.getInt(widthIndex);
                            int height = cursor.getInt(heightIndex);
                            File file = new File(path);
                            // The indexed path can point to a file that no longer exists, so only
                            // existing regular files are kept.
                            if (file.exists() && file.isFile()) {
                                list.add(new PhotoData(displayName, uri, path, dateModified, width, height, size, duration, mimeType));
                            }
                        }
                    }
                } while (cursor.moveToNext());
            }
            DataCache.getInstance().setItems(list);
        } catch (Exception e) {
        } finally {
            // The cursor is closed in every outcome, including when the empty catch above has
            // swallowed an exception.
            if (cursor != null) {
                cursor.close();
            }
        }
        // The flag is reset after the finally block, so even a failed scan lets loadMedia start a
        // new one.
        scanning = false;
    }

    public final void loadMedia(Context context) {
        // A scan already running is left to finish and fill the cache.
        if (scanning) {
            return;
        }
        Collection items = DataCache.getInstance().getItems();
        // After the cache holds items, later calls do nothing, so newly added media only appear
        // once the cache is emptied.
        if (items == null || items.isEmpty()) {
            // The flag is set on the calling thread before the thread starts, so a second call
            // made straight after this one already sees it.
            scanning = true;
            new Thread(() -> scanMedia(context)).start();
        }
    }
}
