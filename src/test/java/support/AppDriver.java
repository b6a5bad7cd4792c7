package support;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.calnodex.activit.SplashActivity;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.net.SignInterceptor;
import app.support.HostConfigLoader;
import app.util.SpUtils;
import standin.StandInServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the host's part for tests and the launcher: starts the stand-in backend, points the app at
 * it through its own host_cached setting, opens the launcher activity, follows the activities the
 * app starts, and acts on views as a user would.
 */
public final class AppDriver {
    public final StandInServer server;
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();

    public AppDriver() {
        server = StandInServer.start();
        Application app = RuntimeEnvironment.getApplication();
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
        for (int i = stack.size() - 1; i >= 0; i--) {
            try {
                stack.get(i).pause().stop().destroy();
            } catch (RuntimeException ignored) {
            }
        }
        server.stop();
    }

    /** Opens the app from its launcher icon. */
    public Activity launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), SplashActivity.class);
        stack.add(Robolectric.buildActivity(SplashActivity.class, intent).setup());
        idle();
        return current();
    }

    /** The activity on top, after following the activities started so far. */
    public Activity current() {
        follow();
        for (int i = stack.size() - 1; i >= 0; i--) {
            Activity activity = stack.get(i).get();
            if (!activity.isFinishing() && !activity.isDestroyed()) {
                return activity;
            }
        }
        return null;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void follow() {
        boolean started = true;
        while (started) {
            started = false;
            for (ActivityController<? extends Activity> controller : new ArrayList<>(stack)) {
                Intent next = shadowOf(controller.get()).getNextStartedActivity();
                if (next == null || next.getComponent() == null) {
                    continue;
                }
                try {
                    Class cls = Class.forName(next.getComponent().getClassName());
                    stack.add(Robolectric.buildActivity(cls, next).setup());
                    started = true;
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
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

    /** The root the user sees: a showing dialog above the top activity. */
    public View screen() {
        Dialog dialog = dialog();
        if (dialog != null) {
            return dialog.getWindow().getDecorView();
        }
        Activity activity = current();
        return activity == null ? null : activity.getWindow().getDecorView();
    }

    /** Finds a visible view by "@id/name" or by its text. */
    public View find(String target) {
        View root = screen();
        if (root == null) {
            return null;
        }
        if (target.startsWith("@id/")) {
            int id = root.getResources().getIdentifier(target.substring(4), "id", root.getContext().getPackageName());
            return visible(root.findViewById(id)) ? root.findViewById(id) : null;
        }
        return findText(root, target);
    }

    private static View findText(View view, String text) {
        if (!visible(view)) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())
                || text.equals(String.valueOf(view.getContentDescription()))) {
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

    public void type(String target, String text) {
        View view = find(target);
        if (!(view instanceof EditText)) {
            throw new IllegalStateException("no field: " + target + "\n" + describe());
        }
        ((EditText) view).setText(text);
        idle();
    }

    public void back() {
        Dialog dialog = dialog();
        if (dialog != null) {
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
        String toast = toast();
        if (toast != null && !toast.equals(lastToast)) {
            out.append("toast: ").append(toast).append('\n');
        }
        lastToast = toast;
        View root = screen();
        if (root != null) {
            describe(root, out, 1);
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
                : view.getContentDescription() == null ? "" : view.getContentDescription().toString();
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
