package support;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.meltabex.station01.core.App;
import com.meltabex.station01.db.DbDao;
import com.meltabex.station01.module.match.Score_extKt;
import com.meltabex.station01.server.SocketThread;

import org.calnodex.activit.SplashActivity;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import app.net.SignInterceptor;
import app.support.HostConfigLoader;
import app.util.SpUtils;
import modules.station.scan.camera.CameraManager;
import standin.StandInServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the host's part for tests and the launcher: starts the stand-in backend, points the app at
 * it through its own host_cached setting, opens the launcher activity, follows the activities the
 * app starts, and acts on views as a user would.
 */
public final class AppDriver {
    public final StandInServer server;
    /** The system file picker's stand-in. */
    public final FilePicker filePicker = new FilePicker();
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();

    public AppDriver() {
        server = StandInServer.start();
        Application app = RuntimeEnvironment.getApplication();
        // The device's shared storage, whose all-files access the user has not allowed yet.
        ShadowEnvironment.addExternalDir("shared-storage");
        allFilesAccess(app, AppOpsManager.MODE_DEFAULT);
        String hosts = "{\"android_api\":\"" + server.apiUrl() + "\",\"android_ws\":\"" + server.wsUrl()
                + "\",\"android_match_ws\":\"" + server.matchWsUrl() + "\"}";
        SpUtils.putString(app, "host_cached", hosts);
        HostConfigLoader.loadHostConfig(app);
        byte[] key = server.publicKey().getBytes(java.nio.charset.StandardCharsets.UTF_8);
        if (key.length != SignInterceptor.publicKeyBytes.length) {
            throw new IllegalStateException("stand-in key length differs from the app's");
        }
        System.arraycopy(key, 0, SignInterceptor.publicKeyBytes, 0, key.length);
    }

    public void stop() {
        close();
        App.Companion.setUserId(null);
        app.init.AppSdkInit.INSTANCE.setDebugEnabled(false);
        server.stop();
    }

    /**
     * Ends every activity and drops what the app's process held (its chat socket, its open
     * database, a running offline sync), as when the system ends the app. The user stays logged in.
     */
    public void close() {
        for (int i = stack.size() - 1; i >= 0; i--) {
            try {
                end(stack.get(i));
            } catch (RuntimeException ignored) {
            }
        }
        stack.clear();
        SocketThread.getInstance().onDestroy();
        App.Companion.setLastActiveTime(0L);
        app.util.ActivityTracker.isForeground = true;
        DbDao.Companion.closeInstance();
        // the match lists' settings are the process's (Score_ext): a new one starts from their defaults
        Score_extKt.setSelectedIndex(0);
        Score_extKt.setShowLive(true);
        Score_extKt.setShowOdds(false);
        Score_extKt.setShowAll(true);
        Score_extKt.setCornerEnable(true);
        Score_extKt.setAlertAttention(false);
        try {
            Field syncing = Class.forName("com.meltabex.station01.module.chat.MsgExtKtKt").getDeclaredField("syncing");
            syncing.setAccessible(true);
            ((AtomicBoolean) syncing.get(null)).set(false);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Starts the app past the privacy dialog and logs user in from the Me tab, as a user does; ends
     * on the Recent tab with the chat socket connected.
     */
    public void startLoggedIn(standin.State.User user, String password) {
        SpUtils.putBoolean(RuntimeEnvironment.getApplication(), "privacy_status", true);
        launch();
        idleUntil(() -> current() instanceof com.meltabex.station01.module.MainActivity, 5000);
        tap("我的");
        tap("个人资料");
        tap("取消");
        tap("登录 / 注册");
        logIn(user.phone, password);
        if (!idleUntil(() -> current() instanceof com.meltabex.station01.module.MainActivity && server.online(user.uid), 5000)) {
            throw new IllegalStateException("not logged in\n" + describe());
        }
        tap("消息");
    }

    /** On the login form: enters the account and password, ticks the agreement and logs in. */
    public void logIn(String account, String password) {
        type("@id/etAccount", account);
        type("@id/etPwd", password);
        tap("@id/cbAgree");
        tap("@id/tvLogin");
    }

    /**
     * The user has watched that long of video, as the app's player adds it up (view_video_duration)
     * and App reads it when the app starts: past five minutes the server's chatroom_status may
     * show the chat room's extras (collections and emoji in the Me tab).
     */
    public void watchedVideo(long millis) {
        SpUtils.putLong(RuntimeEnvironment.getApplication(), "view_video_duration", millis);
        app.init.AppSdkInit.INSTANCE.setDebugEnabled(millis > 5 * 60 * 1000);
    }

    /** The home key: the activity on top pauses and stops; the app's activities are kept. */
    public void home() {
        ActivityController<? extends Activity> top = top();
        if (top != null && stages.get(top) == Stage.RESUMED) {
            top.pause().stop();
            stages.put(top, Stage.STOPPED);
        }
        idle();
    }

    /** Opens the app from its launcher icon: a kept app (sent home) comes back where it was, else the launcher activity starts. */
    public Activity launch() {
        ActivityController<? extends Activity> top = top();
        if (top != null && stages.get(top) == Stage.STOPPED) {
            top.restart().resume();
            stages.put(top, Stage.RESUMED);
            idle();
            return current();
        }
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), SplashActivity.class);
        open(SplashActivity.class, intent, null, -1);
        idle();
        return current();
    }

    /**
     * Another app shares into this one, as the system's share sheet does: ACTION_SEND of a file
     * (EXTRA_STREAM, a file Uri) or of text (EXTRA_TEXT, file null) to the launcher activity.
     */
    public Activity share(String mimeType, String text, File file) {
        Intent intent = new Intent(Intent.ACTION_SEND).setType(mimeType)
                .setClass(RuntimeEnvironment.getApplication(), SplashActivity.class);
        if (file != null) {
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        } else {
            intent.putExtra(Intent.EXTRA_TEXT, text);
        }
        open(SplashActivity.class, intent, null, -1);
        idle();
        return current();
    }

    /** The user taps a push notification whose extras (n_extras) are this JSON: the push SDK opens OpenClickActivity. */
    public Activity pushClick(String extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), com.meltabex.station01.module.other.OpenClickActivity.class)
                .putExtra("JMessageExtra", new org.json.JSONObject(java.util.Map.of("n_extras", extras)).toString());
        open(com.meltabex.station01.module.other.OpenClickActivity.class, intent, null, -1);
        idle();
        return current();
    }

    /** The user taps a push notification that opens the app through its launcher: the push SDK puts its extras in the "msg" extra. */
    public Activity pushThroughSplash(String extras) {
        open(SplashActivity.class, new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class).putExtra("msg", extras), null, -1);
        idle();
        return current();
    }

    /** The screen on top starts the activity named className with a plain Intent, as code that opens it would. */
    public Activity start(String className) {
        Activity top = current();
        try {
            top.startActivity(new Intent(top, Class.forName(className)));
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException(e);
        }
        idle();
        return current();
    }

    /** The activity on top, after following the activities started so far. */
    public Activity current() {
        follow();
        ActivityController<? extends Activity> top = top();
        return top == null ? null : top.get();
    }

    /** Where each activity is in its lifecycle, as the system drives it. */
    private enum Stage { RESUMED, PAUSED, STOPPED, DESTROYED }

    private final Map<ActivityController<? extends Activity>, Stage> stages = new HashMap<>();
    /** Who started an activity for a result, and with which request code. */
    private final Map<ActivityController<? extends Activity>, ActivityController<? extends Activity>> callers = new HashMap<>();
    private final Map<ActivityController<? extends Activity>, Integer> requestCodes = new HashMap<>();

    private ActivityController<? extends Activity> top() {
        for (int i = stack.size() - 1; i >= 0; i--) {
            Activity activity = stack.get(i).get();
            if (!activity.isFinishing() && !activity.isDestroyed()) {
                return stack.get(i);
            }
        }
        return null;
    }

    /**
     * Starts an activity the way the system does: the one on top pauses, the new one is created
     * and resumed, then the old one stops (or resumes, when the new one finished in onCreate).
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private void open(Class cls, Intent intent, ActivityController<? extends Activity> caller, int requestCode) {
        ActivityController<? extends Activity> below = top();
        if (below != null && stages.get(below) == Stage.RESUMED) {
            below.pause();
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).create();
        // one that finishes in onCreate is never started: it is destroyed, and the one below comes back
        boolean finished = controller.get().isFinishing();
        if (!finished) {
            controller.start().postCreate(null).resume().visible().topActivityResumed(true);
        }
        stack.add(controller);
        stages.put(controller, finished ? Stage.STOPPED : Stage.RESUMED);
        if (caller != null && requestCode >= 0) {
            callers.put(controller, caller);
            requestCodes.put(controller, requestCode);
        }
        if (below != null && stages.get(below) == Stage.RESUMED) {
            if (finished) {
                below.resume();
            } else {
                below.stop();
                stages.put(below, Stage.STOPPED);
            }
        }
    }

    /**
     * Ends finished activities the way the system does: the finished one pauses, its result goes
     * to its caller, the one now on top comes back, then the finished one stops and is destroyed.
     */
    private boolean settle() {
        boolean changed = false;
        for (ActivityController<? extends Activity> controller : new ArrayList<>(stack)) {
            if (!controller.get().isFinishing() || stages.get(controller) == Stage.DESTROYED) {
                continue;
            }
            changed = true;
            boolean wasResumed = stages.get(controller) == Stage.RESUMED;
            if (wasResumed) {
                controller.pause();
                stages.put(controller, Stage.PAUSED);
            }
            ActivityController<? extends Activity> caller = callers.get(controller);
            if (caller != null && stages.get(caller) != Stage.DESTROYED) {
                shadowOf(caller.get()).callOnActivityResult(requestCodes.get(controller),
                        shadowOf(controller.get()).getResultCode(), shadowOf(controller.get()).getResultIntent());
            }
            ActivityController<? extends Activity> top = top();
            if (wasResumed && top != null && stages.get(top) == Stage.STOPPED) {
                top.restart().resume();
                stages.put(top, Stage.RESUMED);
            }
            end(controller);
        }
        return changed;
    }

    private void end(ActivityController<? extends Activity> controller) {
        Stage stage = stages.get(controller);
        if (stage == Stage.DESTROYED) {
            return;
        }
        if (stage == Stage.RESUMED) {
            controller.pause();
        }
        if (stage == Stage.RESUMED || stage == Stage.PAUSED) {
            controller.stop();
        }
        controller.destroy();
        stages.put(controller, Stage.DESTROYED);
    }

    /**
     * Opens the activities the app started, in order. Robolectric keeps one list of started
     * activities for the whole app; the one that asked is the activity on top.
     */
    @SuppressWarnings({"rawtypes"})
    private void follow() {
        boolean changed = true;
        while (changed) {
            changed = false;
            ActivityController<? extends Activity> caller = top();
            if (caller == null && !stack.isEmpty()) {
                caller = stack.get(stack.size() - 1);
            }
            ShadowActivity.IntentForResult next = caller == null ? null : shadowOf(caller.get()).getNextStartedActivityForResult();
            if (next != null && next.intent.getComponent() != null) {
                try {
                    Class cls = Class.forName(next.intent.getComponent().getClassName());
                    open(cls, next.intent, caller, next.requestCode);
                    changed = true;
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
            } else if (next != null) {
                if (!filePicker.answer(caller.get(), next)) {
                    // Another app's screen (the system's picture picker ...): it waits for pickQrCode().
                    picker = next;
                    pickerCaller = caller;
                }
                changed = true;
            }
            shadowOf(Looper.getMainLooper()).idle();
            changed |= settle();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The last screen of another app that the app opened for a result, and who opened it. */
    private ShadowActivity.IntentForResult picker;
    private ActivityController<? extends Activity> pickerCaller;

    /**
     * In the system's picture picker that the app opened, the user picks a picture of a QR code
     * that says text (as a group's page or a desktop client shows one).
     */
    public void pickQrCode(String text) {
        if (picker == null) {
            throw new IllegalStateException("no picker open\n" + describe());
        }
        // The picker hands back a content Uri, which its provider (played here) serves.
        Uri picture = Uri.parse("content://media/picker/" + System.nanoTime());
        byte[] png = StandInServer.qrCode(text);
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .registerInputStreamSupplier(picture, () -> new java.io.ByteArrayInputStream(png));
        answerPicker(picture);
    }

    /**
     * The scan screen's preview surface comes up and its camera (Robolectric's stand-in) sees a QR
     * code that says text: one NV21 preview frame, of the preview's size, with the code in its middle.
     */
    public void cameraSees(String text) {
        SurfaceView surface = (SurfaceView) find("@id/surfaceId");
        shadowOf(surface).getFakeSurfaceHolder().getCallbacks().forEach(c -> c.surfaceCreated(surface.getHolder()));
        try {
            Field open = CameraManager.class.getDeclaredField("camera");
            open.setAccessible(true);
            Camera camera = (Camera) open.get(CameraManager.get());
            Camera.Size size = camera.getParameters().getPreviewSize();
            BufferedImage code = ImageIO.read(new java.io.ByteArrayInputStream(StandInServer.qrCode(text)));
            byte[] frame = new byte[size.width * size.height * 3 / 2];
            Arrays.fill(frame, 0, size.width * size.height, (byte) 255);
            Arrays.fill(frame, size.width * size.height, frame.length, (byte) 128);
            int left = (size.width - code.getWidth()) / 2, top = (size.height - code.getHeight()) / 2;
            for (int y = 0; y < code.getHeight(); y++) {
                for (int x = 0; x < code.getWidth(); x++) {
                    frame[(top + y) * size.width + left + x] = (byte) code.getRGB(x, y);
                }
            }
            shadowOf(camera).invokePreviewCallback(frame);
        } catch (ReflectiveOperationException | IOException e) {
            throw new IllegalStateException(e);
        }
        Activity scanner = current();
        idleUntil(() -> current() != scanner, 3000);
    }

    /** In the system's picture picker that the app opened, the user picks the gallery's picture of that file name (galleryHolds). */
    public void pickFromGallery(String name) {
        if (picker == null) {
            throw new IllegalStateException("no picker open\n" + describe());
        }
        try (Cursor row = RuntimeEnvironment.getApplication().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.MediaColumns._ID}, MediaStore.MediaColumns.DISPLAY_NAME + "=?", new String[]{name}, null)) {
            if (row == null || !row.moveToFirst()) throw new IllegalStateException("not in the gallery: " + name);
            answerPicker(android.content.ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row.getLong(0)));
        }
    }

    private void answerPicker(Uri picture) {
        shadowOf(pickerCaller.get()).callOnActivityResult(picker.requestCode, Activity.RESULT_OK,
                new Intent().setData(picture));
        picker = null;
        idle();
    }

    /** Runs the main looper while background work (network, sockets) finishes, up to a time. */
    public void idle() {
        idleUntil(() -> false, 400);
    }

    public boolean idleUntil(BooleanSupplier done, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            follow();
            if (done.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
    }

    public Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** A showing pop-up window (a message's long-press menu), or null. */
    public PopupWindow popup() {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return popup != null && popup.isShowing() ? popup : null;
    }

    /** Taps the n-th (from 0) visible view with this id, as a finger on that tile of a grid. */
    public void tapNth(String id, int n) {
        tap(id + "#" + (n + 1));
    }

    /** The visible views that target names, in screen order (a tile of a grid, a cell of a panel). */
    private static void collect(View view, String target, List<View> found) {
        if (!visible(view)) return;
        if (target.startsWith("@id/") ? view.getId() == view.getResources().getIdentifier(target.substring(4), "id",
                view.getContext().getPackageName()) : shows(view, target)) found.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), target, found);
        }
    }

    /** The root the user sees: a showing pop-up or dialog above the top activity. */
    public View screen() {
        PopupWindow popup = popup();
        if (popup != null) {
            return popup.getContentView();
        }
        Dialog dialog = dialog();
        if (dialog != null) {
            return dialog.getWindow().getDecorView();
        }
        Activity activity = current();
        return activity == null ? null : activity.getWindow().getDecorView();
    }

    /** Finds a visible view by "@id/name", by its text, or by "@drawable/name" of the icon it shows; "<target>#n" is the n-th of them. */
    public View find(String target) {
        View root = screen();
        if (root == null) {
            return null;
        }
        java.util.regex.Matcher nth = java.util.regex.Pattern.compile("(.+)#(\\d+)").matcher(target);
        if (nth.matches()) {
            List<View> found = new ArrayList<>();
            collect(root, nth.group(1), found);
            return found.size() < Integer.parseInt(nth.group(2)) ? null : found.get(Integer.parseInt(nth.group(2)) - 1);
        }
        if (target.startsWith("@id/")) {
            int id = root.getResources().getIdentifier(target.substring(4), "id", root.getContext().getPackageName());
            return findId(root, id);
        }
        return findText(root, target);
    }

    /** The first view with id whose ancestors under root all show (a hidden fragment's twin is passed by). */
    private static View findId(View view, int id) {
        if (!visible(view)) {
            return null;
        }
        if (view.getId() == id) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findId(((ViewGroup) view).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Finds a visible view by its text under root (one page of a pager, one row of a list). */
    public static View find(View root, String text) {
        return findText(root, text);
    }

    private static View findText(View view, String text) {
        if (!visible(view)) {
            return null;
        }
        if (shows(view, text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static boolean shows(View view, String text) {
        return view instanceof TextView && text.contentEquals(((TextView) view).getText())
                || text.equals(String.valueOf(view.getContentDescription())) || text.equals(drawableName(view));
    }

    /** "@drawable/<name>" of an image shown from a resource (a user sees the icon), "@picture" of a loaded picture, else "". */
    private static String drawableName(View view) {
        if (!(view instanceof android.widget.ImageView) || ((android.widget.ImageView) view).getDrawable() == null) {
            return "";
        }
        int id = shadowOf(((android.widget.ImageView) view).getDrawable()).getCreatedFromResId();
        return id > 0 ? "@drawable/" + view.getResources().getResourceEntryName(id)
                : ((android.widget.ImageView) view).getDrawable() instanceof android.graphics.drawable.BitmapDrawable ? "@picture" : "";
    }

    private static boolean visible(View view) {
        return view != null && view.getVisibility() == View.VISIBLE;
    }

    public void tap(String target) {
        View view = find(target);
        if (view == null) {
            throw new IllegalStateException("nothing to tap: " + target + "\n" + describe());
        }
        // A tap lands on the nearest view that handles clicks, as a finger on a row's label would.
        View clicked = view;
        while (!clicked.hasOnClickListeners() && clicked.getParent() instanceof View) {
            clicked = (View) clicked.getParent();
        }
        (clicked.hasOnClickListeners() ? clicked : view).performClick();
        idle();
    }

    /**
     * Shows the news category cateId (a NewsContainerView, first page) over the current screen, as
     * a host of it would: no screen of the app hosts one.
     */
    public void showNews(String cateId) {
        Activity activity = current();
        View news = new com.meltabex.station01.widget.news.NewsContainerView(activity, null, cateId, 0);
        news.setBackgroundColor(0xFFFFFFFF);
        activity.addContentView(news, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        idle();
    }

    /**
     * A quick swipe over the view at target, up (a list scrolls on towards its end) or down (back
     * towards its start); then what it started settles.
     */
    public void swipe(String target, boolean up) {
        View view = find(target);
        if (view == null) {
            throw new IllegalStateException("nothing to swipe: " + target + "\n" + describe());
        }
        float x = view.getWidth() / 2f;
        float from = up ? view.getHeight() * 0.9f : view.getHeight() * 0.1f;
        float to = up ? view.getHeight() * 0.1f : view.getHeight() * 0.9f;
        long start = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, x, from, 0));
        for (int i = 1; i <= 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            view.dispatchTouchEvent(MotionEvent.obtain(start, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, from + (to - from) * i / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(start, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, to, 0));
        if (!up && view instanceof SwipeRefreshLayout && ((SwipeRefreshLayout) view).isRefreshing()) {
            // the spinner's animation, at whose end the layout calls its listener, runs only when drawn
            refresh((SwipeRefreshLayout) view);
        }
        elapse(3000);
    }

    /** What the refresh layout does at the end of a pull: calls its listener. */
    public void refresh(SwipeRefreshLayout layout) {
        try {
            Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
            listener.setAccessible(true);
            ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The user waits: the device's clock moves on by millis (animations, delayed work fall due), then background work settles. */
    public void elapse(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        idle();
    }

    /** A long press, landing on the nearest view that handles long presses. */
    public void longTap(String target) {
        View view = find(target);
        if (view == null) {
            throw new IllegalStateException("nothing to long-press: " + target + "\n" + describe());
        }
        View pressed = view;
        while (!pressed.isLongClickable() && pressed.getParent() instanceof View) {
            pressed = (View) pressed.getParent();
        }
        pressed.performLongClick();
        idle();
    }

    /** Presses a view with a finger, holds it for millis of the device's time, and lifts it. */
    public void hold(String target, long millis) {
        View view = find(target);
        if (view == null) {
            throw new IllegalStateException("nothing to hold: " + target + "\n" + describe());
        }
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        MotionEvent press = MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0);
        view.dispatchTouchEvent(press);
        press.recycle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        MotionEvent lift = MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0);
        view.dispatchTouchEvent(lift);
        lift.recycle();
        idle();
    }

    /** The host grants the app these runtime permissions, as the user would in the system dialog. */
    public void grant(String... permissions) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
        if (java.util.Arrays.asList(permissions).contains(Manifest.permission.MANAGE_EXTERNAL_STORAGE)) {
            allFilesAccess(RuntimeEnvironment.getApplication(), AppOpsManager.MODE_ALLOWED);
        }
        if (java.util.Arrays.asList(permissions).contains(Manifest.permission.SYSTEM_ALERT_WINDOW)) {
            org.robolectric.shadows.ShadowSettings.setCanDrawOverlays(true);
        }
    }

    /** The all-files access in the settings: MODE_ALLOWED once the user allows it, MODE_DEFAULT before. */
    private static void allFilesAccess(Application application, int mode) {
        AppOpsManager appOps = (AppOpsManager) application.getSystemService(Context.APP_OPS_SERVICE);
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, application.getApplicationInfo().uid,
                application.getPackageName(), mode);
    }

    /**
     * Puts pictures into the device's gallery (its media store, which the album reads, as the
     * camera and the media scanner would) and lets the app read shared storage (all-files access),
     * as the user would have allowed in the settings.
     */
    public void galleryHolds(File... pictures) {
        Application application = RuntimeEnvironment.getApplication();
        grant(Manifest.permission.READ_EXTERNAL_STORAGE);
        allFilesAccess(application, AppOpsManager.MODE_ALLOWED);
        ContentResolver resolver = application.getContentResolver();
        for (File picture : pictures) {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(picture.getAbsolutePath(), bounds);
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, picture.getName());
            values.put(MediaStore.MediaColumns.MIME_TYPE, bounds.outMimeType);
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/");
            values.put(MediaStore.MediaColumns.SIZE, picture.length());
            values.put(MediaStore.MediaColumns.WIDTH, bounds.outWidth);
            values.put(MediaStore.MediaColumns.HEIGHT, bounds.outHeight);
            values.put(MediaStore.MediaColumns.DATE_MODIFIED, picture.lastModified() / 1000);
            Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            try (Cursor row = resolver.query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
                row.moveToFirst();
                File stored = new File(row.getString(0));
                stored.getParentFile().mkdirs();
                Files.copy(picture.toPath(), stored.toPath(), StandardCopyOption.REPLACE_EXISTING);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            ContentValues scanned = new ContentValues();
            scanned.put(MediaStore.Files.FileColumns.MEDIA_TYPE, MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE);
            resolver.update(uri, scanned, null, null);
        }
    }

    public void type(String target, String text) {
        View view = find(target);
        if (!(view instanceof EditText)) {
            throw new IllegalStateException("no field: " + target + "\n" + describe());
        }
        ((EditText) view).setText(text);
        idle();
    }

    /** Presses the keyboard's search key in a field, as a user does after typing. */
    public void search(String target) {
        editorAction(target, EditorInfo.IME_ACTION_SEARCH);
    }

    /** Presses the keyboard's action key (search, send, ...) in a field. */
    private void editorAction(String target, int action) {
        View view = find(target);
        if (!(view instanceof EditText)) {
            throw new IllegalStateException("no field: " + target + "\n" + describe());
        }
        ((EditText) view).onEditorAction(action);
        idle();
    }

    /**
     * A finger draws across a 3 x 3 pattern view through the given cells (0 at the top left, row
     * by row) and lifts.
     */
    public void draw(String target, int... cells) {
        View view = find(target);
        if (view == null) {
            throw new IllegalStateException("nothing to draw on: " + target + "\n" + describe());
        }
        long time = android.os.SystemClock.uptimeMillis();
        for (int i = 0; i <= cells.length; i++) {
            int cell = cells[Math.min(i, cells.length - 1)];
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == cells.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent event = MotionEvent.obtain(time, time, action,
                    (cell % 3 + 0.5f) * view.getWidth() / 3, (cell / 3 + 0.5f) * view.getHeight() / 3, 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
        idle();
    }

    /** Presses the keyboard's send key in a field (a field set to send on Enter). */
    public void send(String target) {
        editorAction(target, EditorInfo.IME_ACTION_SEND);
    }

    public void back() {
        Dialog dialog = dialog();
        if (popup() != null) {
            popup().dismiss();
        } else if (dialog != null) {
            dialog.onBackPressed();
        } else {
            current().onBackPressed();
        }
        idle();
    }

    private String lastToast;

    /** The text of the latest toast, or null. */
    public String toast() {
        android.widget.Toast toast = ShadowToast.getLatestToast();
        if (toast == null) {
            return null;
        }
        if (toast.getView() != null) {
            TextView text = findTextView(toast.getView());
            return text == null ? null : text.getText().toString();
        }
        return ShadowToast.getTextOfLatestToast();
    }

    private static TextView findTextView(View view) {
        if (view instanceof TextView) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findTextView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The activity, any dialog, and the visible views with their ids and texts. */
    public String describe() {
        StringBuilder out = new StringBuilder();
        Activity activity = current();
        out.append("activity: ").append(activity == null ? "(none: the app closed)" : activity.getClass().getName()).append('\n');
        Dialog dialog = dialog();
        if (dialog != null) {
            out.append("dialog: ").append(dialog.getClass().getName()).append('\n');
        }
        if (popup() != null) {
            out.append("pop-up menu\n");
        }
        String toast = toast();
        if (toast != null && !toast.equals(lastToast)) {
            out.append("toast: ").append(toast).append('\n');
        }
        lastToast = toast;
        View root = screen();
        if (root != null) {
            describe(root, out, 1);
        }
        // a floating window, which the app puts over every screen through the window manager
        for (View window : ((ShadowWindowManagerImpl) shadowOf((WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE))).getViews()) {
            if (((WindowManager.LayoutParams) window.getLayoutParams()).type == WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY && window.isShown()) {
                out.append("floating window\n");
                describe(window, out, 1);
            }
        }
        return out.toString();
    }

    private static void describe(View view, StringBuilder out, int depth) {
        if (!visible(view)) {
            return;
        }
        String id = "";
        if (view.getId() != View.NO_ID) {
            try {
                id = "@id/" + view.getResources().getResourceEntryName(view.getId());
            } catch (RuntimeException ignored) {
            }
        }
        String text = view instanceof EditText && ((EditText) view).getText().length() == 0 && ((EditText) view).getHint() != null
                ? "(" + ((EditText) view).getHint() + ")"
                : view instanceof TextView ? ((TextView) view).getText().toString()
                : view.getContentDescription() != null ? view.getContentDescription().toString() : drawableName(view);
        if (!id.isEmpty() || !text.isEmpty()) {
            out.append("  ".repeat(depth)).append(view.getClass().getSimpleName()).append(' ').append(id)
                    .append(text.isEmpty() ? "" : " \"" + text.replace("\n", "\\n") + "\"")
                    .append(view.isSelected() ? " [selected]" : "").append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                describe(group.getChildAt(i), out, depth + 1);
            }
        }
    }
}
