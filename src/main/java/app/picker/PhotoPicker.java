/*
 * A fluent builder collects the photo list, a count limit, an output directory and a callback.
 * start calls onStart on the caller's thread, then a new thread walks the list while compress
 * edits each PhotoData in place. The same photo objects go to onSuccess, or any thrown error goes
 * to onError, both posted to the main looper. Processing stops at the first exception, so photos
 * before it may already carry compressed paths when onError runs.
 */
package app.picker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.meltabex.station01.entity.PhotoData;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Prepares picked photos for sending: each still image that is not marked "original" is scaled
 * so its longer side is at most {@link #MAX_SIDE} px and saved as a JPEG in the output directory;
 * its compressPath then names that copy and pressPath the original. Videos, GIFs and originals
 * pass unchanged. Work runs on a background thread.
 *
 * <pre>PhotoPicker.with(context).photos(list).maxCount(100).cacheDir(dir).callback(cb).start()</pre>
 */
public final class PhotoPicker {
    /**
     * Because the sample size only doubles, the longer side after decoding can land well below
     * this bound, down to about half of it.
     */
    public static final int MAX_SIDE = 1920;
    /**
     * JPEG quality on the 0 to 100 scale that Bitmap.compress takes.
     */
    private static final int JPEG_QUALITY = 80;

    private PhotoPicker() {
    }

    public static Builder with(Context context) {
        return new Builder(context);
    }

    /**
     * Same as {@link #with}.
     */
    public static Builder builder(Context context) {
        return new Builder(context);
    }

    public static final class Builder {
        private final Context context;
        /**
         * Bound to the main looper, so onSuccess and onError run on the UI thread whichever thread
         * calls start.
         */
        private final Handler mainHandler = new Handler(Looper.getMainLooper());
        private List<PhotoData> photos = new ArrayList<>();
        /**
         * With no limit set, the whole list is processed; zero or a negative count yields an empty
         * result that is still reported through onSuccess.
         */
        private int maxCount = Integer.MAX_VALUE;
        private String outputDir;
        private PhotoPickCallback callback;

        Builder(Context context) {
            // Only getCacheDir is read from it, so the application context is enough, and it
            // outlives any activity that is passed in.
            this.context = context.getApplicationContext();
        }

        public Builder photos(List<PhotoData> photos) {
            // A null list becomes an empty one. A non-null list is kept as given and is read later
            // on the worker thread.
            this.photos = photos == null ? new ArrayList<>() : photos;
            return this;
        }

        /**
         * Same as {@link #photos}.
         */
        public Builder selectedPhotos(List<PhotoData> photos) {
            return photos(photos);
        }

        /**
         * At most this many photos, from the start of the list, are processed and returned.
         */
        public Builder maxCount(int maxCount) {
            this.maxCount = maxCount;
            return this;
        }

        /**
         * Directory for the compressed copies; null means the app's cache directory.
         */
        public Builder cacheDir(String dir) {
            this.outputDir = dir;
            return this;
        }

        /**
         * Same as {@link #cacheDir}.
         */
        public Builder outputDir(String dir) {
            return cacheDir(dir);
        }

        public Builder callback(PhotoPickCallback callback) {
            this.callback = callback;
            return this;
        }

        public void start() {
            if (callback != null) {
                callback.onStart();
            }
            new Thread(() -> {
                try {
                    ArrayList<PhotoData> result = new ArrayList<>();
                    File dir = outputDir != null ? new File(outputDir) : context.getCacheDir();
                    // The result of mkdirs is ignored, so a directory that cannot be made shows up
                    // later as an exception from FileOutputStream, which is reported through
                    // onError.
                    dir.mkdirs();
                    // Both bounds apply. For example, a list of 5 with maxCount 3 processes
                    // indices 0 to 2 and returns three photos.
                    for (int i = 0; i < photos.size() && i < maxCount; i++) {
                        PhotoData photo = photos.get(i);
                        compress(photo, dir, i);
                        result.add(photo);
                    }
                    mainHandler.post(() -> {
                        if (callback != null) {
                            callback.onSuccess(result);
                        }
                    });
                } catch (Throwable error) {
                    mainHandler.post(() -> {
                        if (callback != null) {
                            callback.onError(error);
                        }
                    });
                }
            }).start();
        }

        /**
         * Every early return leaves photo untouched; only a finished write sets both paths.
         */
        private static void compress(PhotoData photo, File dir, int index) throws Exception {
            String path = photo.getPath();
            String type = photo.getType() == null ? "" : photo.getType();
            // GIFs are recognised either by the type suffix or by a .gif extension in any letter
            // case.
            if (path == null || photo.isSelectedOriginal() || type.startsWith("video")
                    || type.endsWith("gif") || path.toLowerCase().endsWith(".gif")) {
                return;
            }
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            // With inJustDecodeBounds set, only the size fields are filled and no pixels are
            // loaded. An unreadable file leaves them non-positive and is skipped.
            BitmapFactory.decodeFile(path, bounds);
            if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
                return;
            }
            int sample = 1;
            // For a 4000×3000 image: 4000/1 and 4000/2 both exceed 1920, so the sample becomes 4,
            // giving 4000/4 = 1000 and a decode of about 1000×750.
            while (Math.max(bounds.outWidth, bounds.outHeight) / sample > MAX_SIDE) {
                sample *= 2;
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = sample;
            Bitmap bitmap = BitmapFactory.decodeFile(path, options);
            if (bitmap == null) {
                return;
            }
            // The millisecond timestamp plus the list index keeps names distinct within one run,
            // even when two photos are written in the same millisecond.
            File out = new File(dir, "compress_" + System.currentTimeMillis() + "_" + index + ".jpg");
            try (FileOutputStream stream = new FileOutputStream(out)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, stream);
            } finally {
                // The bitmap is recycled whether or not the write succeeded; an exception from the
                // stream still propagates to start's catch and ends the whole run.
                bitmap.recycle();
            }
            photo.setPressPath(path);
            photo.setCompressPath(out.getAbsolutePath());
        }
    }
}
