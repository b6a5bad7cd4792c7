/*
 * Screen that previews the file given in the "path" extra inside an embedded TbsReaderView, and
 * lets the user open it in another viewer or copy it into the public Downloads folder. initParams
 * creates the reader view, initView resolves the path, and initData wires the back, open and save
 * buttons. openFileInReader needs readerView, so initParams must run before any file is opened.
 * Local paths are used directly. Web URLs are cached under the app's external "downFile" directory
 * by the name DisplayUtils.fileNameFor derives from the URL, and each branch rebuilds that same
 * cache path. A static extension-to-MIME table decides whether "open" goes to the picture viewer,
 * the video viewer or a system chooser.
 */
package com.meltabex.station01.module.chat;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.FrameLayout;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.colorful.library.widget.TransLayout;
import com.tencent.smtt.sdk.TbsReaderView;
import com.meltabex.station01.core.BaseAct;
import com.meltabex.station01.core.SuperActivity;
import com.meltabex.station01.extension.FileUtilsKt;
import com.meltabex.station01.extension.OreoKt;

import common.util.DisplayUtils;

import com.meltabex.station01.AnimRes;
import app.LayoutIds;
import app.ViewIds;

import com.meltabex.station01.tools.FileTypeUtils;
import app.download.DownloadPool;
import app.net.UrlUtils;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.text.StringsKt;

import org.jetbrains.anko.internals.AnkoInternals;

import org.json.JSONObject;

public final class FileBrowserActivity extends BaseAct {
    /**
     * Ensures the save-after-download callback calls saveToDownloads at most once, even if the
     * listener reports completion repeatedly. getAndSet(true) lets only the first completion
     * through, and the flag is never reset.
     */
    public final AtomicBoolean openedOnce = new AtomicBoolean(false);
    /**
     * Local path or web URL from the "path" extra; null if the extra is absent, which the open
     * handler guards with an empty-path fallback.
     */
    public String filePath;
    /**
     * Set from the "fileName" key of the "remark" JSON. It stays null when remark is missing, is
     * not JSON or lacks the key, and saveToDownloads then falls back to the URL-derived name.
     */
    public String fileName;
    public TbsReaderView readerView;
    public static final Companion Companion = new Companion(null);
    /**
     * Keys are lowercase extensions with their leading dot, and lookups are case-sensitive, so
     * "photo.JPG" finds no type.
     */
    public static final HashMap<String, String> mimeTypes = new HashMap<>();

    public static final class Companion {
        public Companion() {
        }

        public Companion(DefaultConstructorMarker $constructor_marker) {
            this();
        }
    }

    // file extension -> MIME type
    static {
        mimeTypes.put(".3gp", "video/3gpp");
        mimeTypes.put(".apk", "application/vnd.android.package-archive");
        mimeTypes.put(".asf", "video/x-ms-asf");
        mimeTypes.put(".avi", "video/x-msvideo");
        mimeTypes.put(".bin", "application/octet-stream");
        mimeTypes.put(".bmp", "image/bmp");
        mimeTypes.put(".c", "text/plain");
        mimeTypes.put(".chm", "application/x-chm");
        mimeTypes.put(".class", "application/octet-stream");
        mimeTypes.put(".conf", "text/plain");
        mimeTypes.put(".cpp", "text/plain");
        mimeTypes.put(".doc", "application/msword");
        mimeTypes.put(".docx", "application/msword");
        mimeTypes.put(".exe", "application/octet-stream");
        mimeTypes.put(".gif", "image/gif");
        mimeTypes.put(".gtar", "application/x-gtar");
        mimeTypes.put(".gz", "application/x-gzip");
        mimeTypes.put(".h", "text/plain");
        mimeTypes.put(".htm", "text/html");
        mimeTypes.put(".html", "text/html");
        mimeTypes.put(".jar", "application/java-archive");
        mimeTypes.put(".java", "text/plain");
        mimeTypes.put(".jpeg", "image/jpeg");
        mimeTypes.put(".jpg", "image/jpeg");
        mimeTypes.put(".js", "application/x-javascript");
        mimeTypes.put(".log", "text/plain");
        mimeTypes.put(".m3u", "audio/x-mpegurl");
        mimeTypes.put(".m4a", "audio/mp4a-latm");
        mimeTypes.put(".m4b", "audio/mp4a-latm");
        mimeTypes.put(".m4p", "audio/mp4a-latm");
        mimeTypes.put(".m4u", "video/vnd.mpegurl");
        mimeTypes.put(".m4v", "video/x-m4v");
        mimeTypes.put(".mov", "video/quicktime");
        mimeTypes.put(".mp2", "audio/x-mpeg");
        mimeTypes.put(".mp3", "audio/x-mpeg");
        mimeTypes.put(".mp4", "video/mp4");
        mimeTypes.put(".mpc", "application/vnd.mpohun.certificate");
        mimeTypes.put(".mpe", "video/mpeg");
        mimeTypes.put(".mpeg", "video/mpeg");
        mimeTypes.put(".mpg", "video/mpeg");
        mimeTypes.put(".mpg4", "video/mp4");
        mimeTypes.put(".mpga", "audio/mpeg");
        mimeTypes.put(".msg", "application/vnd.ms-outlook");
        mimeTypes.put(".ogg", "audio/ogg");
        mimeTypes.put(".pdf", "application/pdf");
        mimeTypes.put(".png", "image/png");
        mimeTypes.put(".pps", "application/vnd.ms-powerpoint");
        mimeTypes.put(".ppt", "application/vnd.ms-powerpoint");
        mimeTypes.put(".pptx", "application/vnd.ms-powerpoint");
        mimeTypes.put(".prop", "text/plain");
        mimeTypes.put(".rar", "application/x-rar-compressed");
        mimeTypes.put(".rc", "text/plain");
        mimeTypes.put(".rmvb", "audio/x-pn-realaudio");
        mimeTypes.put(".rtf", "application/rtf");
        mimeTypes.put(".sh", "text/plain");
        mimeTypes.put(".tar", "application/x-tar");
        mimeTypes.put(".tgz", "application/x-compressed");
        mimeTypes.put(".txt", "text/plain");
        mimeTypes.put(".wav", "audio/x-wav");
        mimeTypes.put(".wma", "audio/x-ms-wma");
        mimeTypes.put(".wmv", "audio/x-ms-wmv");
        mimeTypes.put(".wps", "application/vnd.ms-works");
        mimeTypes.put(".xml", "text/plain");
        mimeTypes.put(".xls", "application/vnd.ms-excel");
        mimeTypes.put(".xlsx", "application/vnd.ms-excel");
        mimeTypes.put(".z", "application/x-compress");
        mimeTypes.put(".zip", "application/zip");
        mimeTypes.put("", "*/*");
    }

    @Override
    public int getLayoutResId() {
        return LayoutIds.activity_file_browser;
    }

    @Override
    public void initView() {
        filePath = getIntent().getStringExtra("path");
        String remark = getIntent().getStringExtra("remark");

        try {
            // A null remark is parsed as "{}", so getString throws on the missing key; the catch
            // below swallows it and fileName stays null.
            JSONObject json = new JSONObject(remark == null ? "{}" : remark);
            fileName = json.getString("fileName");
        } catch (Exception ignored) {
        }
        // A cached copy of a web URL opens at once. Otherwise a loading state and toast appear
        // while DownloadPool fetches it into the same cache path.
        if (UrlUtils.Companion.isWebUrl(filePath)) {
            File cacheDir = getExternalFilesDir("downFile");
            File cacheFile = new File(cacheDir, DisplayUtils.Companion.fileNameFor(filePath));
            if (cacheFile.exists()) {
                openFileInReader(cacheFile.getAbsolutePath());
            }
            // This is a second exists() check, not an else. After the branch above opens an
            // existing file, the file is still there, so this block is skipped.
            if (!cacheFile.exists()) {
                ((TransLayout) findCachedView(ViewIds.trans_layout)).showLoading();
                SuperActivity.showToastDefault(this, "正在下载中...", false, 2, null);
                // The listener reports a progress fraction and the URL it belongs to. Only
                // completion (progress >= 1) of this activity's URL reacts, and the view changes
                // plus the reader call go through runOnUiThread.
                DownloadPool.getInstance().download(getApplicationContext(), filePath, (progress, url) -> {
                    if (Objects.equals(url, filePath) && progress >= 1d
                    ) {
                        runOnUiThread(() -> {
                            ((TransLayout) findCachedView(ViewIds.trans_layout)).showContent();
                            // The path is rebuilt from the callback's url, which the check above
                            // has matched to filePath, so it is the same cache file as in
                            // initView.
                            openFileInReader(new File(getExternalFilesDir("downFile"), DisplayUtils.Companion.fileNameFor(url)).getAbsolutePath());
                        });
                    }
                });
            }
        } else {
            openFileInReader(filePath);
        }
    }


    @Override
    public void initData() {
        findCachedView(ViewIds.rl_back).setOnClickListener(v -> finish());
        // Open button: local paths are used as-is, while web URLs work only once their cached
        // download exists. Images go to ShowPicActivity, videos to ShowVideoActivity, and every
        // other known type goes to a system chooser.
        findCachedView(ViewIds.tv_open).setOnClickListener(v -> {
            if (!UrlUtils.Companion.isWebUrl(filePath)) {
                Intent intent = new Intent("android.intent.action.VIEW");
                Uri uri;
                if (Build.VERSION.SDK_INT > 23) {
                    intent.addFlags(1);
                    uri = FileProvider.getUriForFile(this, "org.calnodex.activit.fileprovider", new File(filePath == null ? "" : filePath));
                } else {
                    uri = Uri.fromFile(new File(filePath == null ? "" : filePath));
                }
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // A null type, from an unlisted extension or a path without a dot, leaves this
                // local branch doing nothing at all.
                String type = getMimeType(filePath);
                if (type != null) {
                    // The match is a substring test on the MIME string, e.g. ".png" gives
                    // "image/png", which contains "image" and so opens the picture viewer.
                    if (StringsKt.contains(type, "image", false)) {
                        AnkoInternals.internalStartActivity(this, ShowPicActivity.class, new Pair[]{
                                TuplesKt.to("path", filePath)
                        });
                        overridePendingTransition(AnimRes.pic_enter, 0);
                    } else if (StringsKt.contains(type, "video", false)) {
                        AnkoInternals.internalStartActivity(this, ShowVideoActivity.class, new Pair[]{
                                TuplesKt.to("video", filePath)
                        });
                        overridePendingTransition(0, 0);
                    } else {
                        intent.setDataAndType(uri, type);
                        startActivity(Intent.createChooser(intent, ""));
                    }
                }
            } else {
                File cacheDir = getExternalFilesDir("downFile");
                File cacheFile = new File(cacheDir, DisplayUtils.Companion.fileNameFor(filePath));
                if (cacheFile.exists()) {
                    Intent intent = new Intent("android.intent.action.VIEW");
                    Uri uri;
                    if (Build.VERSION.SDK_INT > 23) {
                        intent.addFlags(1);
                        uri = FileProvider.getUriForFile(this, "org.calnodex.activit.fileprovider", cacheFile);
                    } else {
                        uri = Uri.fromFile(cacheFile);
                    }
                    // 268435456 is the same FLAG_ACTIVITY_NEW_TASK value the local branch adds by
                    // name.
                    intent.addFlags(268435456);
                    String type = getMimeType(cacheFile.getAbsolutePath());
                    if (type != null) {
                        if (StringsKt.contains(type, "image", false)) {
                            AnkoInternals.internalStartActivity(this, ShowPicActivity.class, new Pair[]{
                                    TuplesKt.to("path", cacheFile.getAbsolutePath())
                            });
                            overridePendingTransition(AnimRes.pic_enter, 0);
                        } else if (StringsKt.contains(type, "video", false)) {
                            AnkoInternals.internalStartActivity(this, ShowVideoActivity.class, new Pair[]{
                                    TuplesKt.to("video", cacheFile.getAbsolutePath())
                            });
                            overridePendingTransition(0, 0);
                        } else {
                            intent.setDataAndType(uri, type);
                            startActivity(Intent.createChooser(intent, ""));
                        }
                    }
                    // The same "unknown type" toast appears here for an unlisted cached type and,
                    // below, when the URL has not been downloaded yet.
                    if (type == null) {
                        SuperActivity.showToastDefault(this, "未知类型", false, 2, null);
                    }
                }
                if (!cacheFile.exists()) {
                    SuperActivity.showToastDefault(this, "未知类型", false, 2, null);
                }
            }
        });
        // Save button: only web URLs can be saved. Without write-storage permission it requests it
        // with request code 153 and the click ends there.
        findCachedView(ViewIds.tv_save).setOnClickListener(v -> {
            if (!UrlUtils.Companion.isWebUrl(filePath)) {
                SuperActivity.showToastDefault(this, "已是本地文件", false, 2, null);
                return;
            }
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 153);
                return;
            }
            File cacheDir = getExternalFilesDir("downFile");
            File cacheFile = new File(cacheDir, DisplayUtils.Companion.fileNameFor(filePath));
            if (!cacheFile.exists()) {
                // When the file is not cached yet, it is downloaded first, and saving waits for
                // the completion callback of this URL, gated by openedOnce.
                DownloadPool.getInstance().download(getApplicationContext(), filePath, (progress, url) -> {
                    if (Objects.equals(url, filePath) && progress >= 1d
                            && !openedOnce.getAndSet(true)
                    ) {
                        saveToDownloads();
                    }
                });
            } else {
                saveToDownloads();
            }
        });
    }

    @Override
    public void initParams() {

        // The reader callback does nothing; the reader view is then added to fl_reader, filling it
        // in both directions.
        readerView = new TbsReaderView(this, (integer, obj, obj1) -> {

        });

        ((FrameLayout) findCachedView(ViewIds.fl_reader)).addView(readerView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
        ));

        OreoKt.checkAllFilesAccess(this);
    }

    /**
     * Copies the downloaded file into the public Downloads folder.
     */
    public final void saveToDownloads() {
        try {
            // Target is the Downloads directory under the external storage root; mkdirs creates
            // it, with any parents, when missing.
            File out = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DOWNLOADS);
            if (!out.exists()) out.mkdirs();
            File cacheDir = getExternalFilesDir("downFile");
            File cacheFile = new File(cacheDir, DisplayUtils.Companion.fileNameFor(filePath));
            String fn = fileName;
            // An empty fileName counts as null, so remark {"fileName":""} saves under
            // fileNameFor(filePath), just as when remark is absent.
            if (fn != null && (fn.length() == 0)) fn = null;
            if (fn == null) fn = DisplayUtils.Companion.fileNameFor(filePath);
            // keep only the last path segment so the copy stays inside Downloads
            File dst = new File(out, new File(fn).getName());
            FileUtilsKt.copyFile(cacheFile, dst);
            // This method is also called from the download listener, so the toast is posted with
            // runOnUiThread and skipped once the activity is finishing.
            if (!isFinishing()) {
                runOnUiThread(() -> SuperActivity.showToastDefault(this, "已保存至下载列表", false, 2, null));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The extension is everything from the last dot, e.g. "/a/b/report.pdf" gives ".pdf", which
     * maps to "application/pdf". A dotless path makes substring(-1) throw, which is caught and
     * returns null; null input and unlisted extensions also give null. A dot in a folder name, as
     * in "/a.b/file", yields ".b/file" and so null.
     */
    public final String getMimeType(String filePath) {
        String ret = null;
        try {
            String ext = null;
            if (filePath != null) {
                ext = filePath.substring(filePath.lastIndexOf("."));
            }
            if (mimeTypes.containsKey(ext)) ret = mimeTypes.get(ext);
        } catch (Exception ignored) {
        }
        return ret;
    }

    /**
     * Prepares a per-file temp directory inside downFile for the reader, then asks preOpen whether
     * the extension is supported. If it is, the file opens in the reader; if not, the reader is
     * hidden and the fl_unsupported panel is shown. Any exception is swallowed, leaving the screen
     * as it was.
     */
    public final void openFileInReader(String filePath) {
        try {
            File cacheDir = getExternalFilesDir("downFile");
            String tempPath = (cacheDir == null ? null : cacheDir.getAbsolutePath()) + '/' + DisplayUtils.Companion.fileNameFor(filePath);
            if (!new File(tempPath).exists()) {
                new File(tempPath).mkdir();
            }
            Bundle bundle = new Bundle();
            bundle.putString("filePath", filePath);
            bundle.putString("tempPath", tempPath);
            boolean b = readerView.preOpen(FileTypeUtils.getExtension(filePath), false);
            if (b) {
                readerView.openFile(bundle);
            } else {
                ((FrameLayout) findCachedView(ViewIds.fl_reader)).setVisibility(View.GONE);
                ((FrameLayout) findCachedView(ViewIds.fl_unsupported)).setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the reader after the base teardown; this assumes initParams created readerView,
        // otherwise it would throw here.
        readerView.onStop();
    }

    /**
     * Memo of views by resource id so repeated lookups skip findViewById. Ids that resolve to no
     * view are never stored and return null on every call.
     */
    public Map<Integer, View> viewCache = new LinkedHashMap<>();

    public View findCachedView(int resId) {
        Map<Integer, View> map = viewCache;
        View view = map.get(Integer.valueOf(resId));
        if (view == null) {
            View findViewById = findViewById(resId);
            if (findViewById == null) return null;
            map.put(Integer.valueOf(resId), findViewById);
            return findViewById;
        }
        return view;
    }
}
