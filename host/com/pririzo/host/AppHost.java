package com.pririzo.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.startup.InitializationProvider;

import com.pririzo.AppActivity;
import com.pririzo.core.util.ResUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.net.URI;
import java.security.SecureRandom;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

import gameserver.GameServer;

/**
 * Does Android's part under Robolectric, against the game server stand-in on this machine: the
 * manifest's application and its content providers, then AppActivity, and every app activity that
 * is started after it. While the main looper runs it prints what a player would see: activities
 * started and finished, intents to other apps, toasts and dialogs.
 */
public class AppHost {
    public final GameServer server;
    public final Application app;
    /**
     * The activities started so far, by class.
     */
    public final List<Class<? extends Activity>> started = new ArrayList<>();

    private final Map<Activity, ActivityController<? extends Activity>> controllers = new LinkedHashMap<>();
    private final Set<Activity> paused = Collections.newSetFromMap(new IdentityHashMap<>());
    private final Set<Dialog> dialogsSeen = Collections.newSetFromMap(new IdentityHashMap<>());
    private int toastsSeen;

    private AppHost() {
        // the device's Android id, 64 random bits in hex as Android makes it, before the application
        // is created (Robolectric keeps secure settings without a resolver)
        Settings.Secure.putString(null, Settings.Secure.ANDROID_ID, String.format("%016x", new SecureRandom().nextLong()));
        app = RuntimeEnvironment.getApplication();
        server = new GameServer(URI.create(ResUtils.getBaseUrl(app, false)).getPort()).start();
        Robolectric.setupContentProvider(InitializationProvider.class, app.getPackageName() + ".androidx-startup");
    }

    /**
     * The server and the application, then the main activity with what it starts.
     */
    public static AppHost start() {
        return start(null);
    }

    /**
     * start() with AppActivity opened for a link (its intent's data), as by another app.
     */
    public static AppHost start(Uri link) {
        AppHost host = new AppHost();
        host.launch(new Intent(Intent.ACTION_VIEW, link, host.app, AppActivity.class));
        host.pump(300);
        return host;
    }

    public AppActivity main() {
        return AppActivity.appActivity();
    }

    public void stop() {
        server.stop();
    }

    private void launch(Intent intent) {
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            print("[activity] started " + type.getSimpleName());
            started.add(type);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            controllers.put(controller.get(), controller);
        } catch (ClassNotFoundException e) {
            print("[intent] no activity " + intent.getComponent());
        }
    }

    /**
     * Lets the main looper and the real clock run together for that long, in small steps.
     */
    public void pump(long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            step();
        } while (System.currentTimeMillis() < end);
    }

    /**
     * Pumps until the condition holds; false after 10 s without it.
     */
    public boolean waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            step();
        }
        return true;
    }

    private void step() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && intent.getComponent().getPackageName().equals(app.getPackageName())) {
                launch(intent);
            } else {
                print("[intent] " + describe(intent));
            }
        }
        for (Activity activity : new ArrayList<>(controllers.keySet())) {
            if (activity.isFinishing()) {
                print("[activity] finished " + activity.getClass().getSimpleName());
                controllers.remove(activity).pause().stop().destroy();
                paused.remove(activity);
                // the one below comes back on top
                if (paused.remove(topActivity())) {
                    controllers.get(topActivity()).resume();
                }
            }
        }
        List<Toast> toasts = shadowOf(app).getShownToasts();
        for (; toastsSeen < toasts.size(); toastsSeen++) {
            print("[toast] " + field(Shadow.extract(toasts.get(toastsSeen)), "text"));
        }
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialogsSeen.add(dialog)) {
                List<String> texts = new ArrayList<>();
                collectTexts(dialog.getWindow().getDecorView(), texts);
                print("[dialog] " + dialog.getClass().getSimpleName() + ": " + String.join(" | ", texts));
            }
        }
    }

    private static String describe(Intent intent) {
        if (Intent.ACTION_CHOOSER.equals(intent.getAction())) {
            return "chooser \"" + intent.getStringExtra(Intent.EXTRA_TITLE) + "\" for " + describe(intent.getParcelableExtra(Intent.EXTRA_INTENT));
        }
        StringBuilder text = new StringBuilder(String.valueOf(intent.getAction()));
        if (intent.getData() != null) {
            text.append(' ').append(intent.getData());
        }
        if (intent.getType() != null) {
            text.append(" type ").append(intent.getType());
        }
        Bundle extras = intent.getExtras();
        if (extras != null) {
            for (String key : extras.keySet()) {
                Object value = extras.get(key);
                text.append(' ').append(key.substring(key.lastIndexOf('.') + 1)).append('=')
                        .append(value instanceof String[] ? String.join(",", (String[]) value) : value);
            }
        }
        return text.toString();
    }

    private static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString().trim());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    // ------------------------------- a player's touch -------------------------------

    /**
     * The top showing dialog, null when none shows.
     */
    public Dialog topDialog() {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i).isShowing()) {
                return dialogs.get(i);
            }
        }
        return null;
    }

    /**
     * The newest live activity.
     */
    public Activity topActivity() {
        Activity top = null;
        for (Activity activity : controllers.keySet()) {
            top = activity;
        }
        return top;
    }

    /**
     * A visible view by its id name, else by its text, on the showing dialogs (the top one first)
     * and then the top activity.
     */
    public View find(String name) {
        List<View> roots = new ArrayList<>();
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i).isShowing()) {
                roots.add(dialogs.get(i).getWindow().getDecorView());
            }
        }
        if (topActivity() != null) {
            roots.add(topActivity().getWindow().getDecorView());
        }
        int id = ResUtils.getResourseId(app, "id", name);
        for (View root : roots) {
            View view = id == 0 ? null : root.findViewById(id);
            if (view == null) {
                view = findByText(root, name);
            }
            if (view != null && view.isShown()) {
                return view;
            }
        }
        throw new IllegalArgumentException("no view \"" + name + "\" is showing");
    }

    private static View findByText(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().trim().equals(text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findByText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public void tap(String name) {
        print("[tap] " + name);
        find(name).performClick();
    }

    /**
     * Taps a row of a list.
     */
    public void tap(String name, int position) {
        print("[tap] " + name + " row " + position);
        AdapterView<?> list = (AdapterView<?>) find(name);
        View row = list.getAdapter().getView(position, null, list);
        list.performItemClick(row, position, list.getAdapter().getItemId(position));
    }

    /**
     * A finger put down and lifted at the middle of the view.
     */
    public void touch(String name, View view) {
        print("[tap] " + name);
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        long now = android.os.SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
    }

    /**
     * A finger put down at the middle of the view, moved in a few steps to that screen point and
     * lifted; then the looper runs so what follows the drag ends, and the view's window position
     * is printed.
     */
    public void drag(String name, View view, int x, int y) {
        print("[drag] " + name + " to " + x + ", " + y);
        int[] origin = screenPosition(view);
        float startX = origin[0] + view.getWidth() / 2f;
        float startY = origin[1] + view.getHeight() / 2f;
        long now = android.os.SystemClock.uptimeMillis();
        int moves = 5;
        for (int i = 0; i <= moves + 1; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i <= moves ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP;
            float part = Math.min(i, moves) / (float) moves;
            MotionEvent event = MotionEvent.obtain(now, now + i * 16L, action, startX + (x - startX) * part, startY + (y - startY) * part, 0);
            // raw points stay on the screen, the view gets its own
            origin = screenPosition(view);
            event.offsetLocation(-origin[0], -origin[1]);
            view.dispatchTouchEvent(event);
            event.recycle();
            shadowOf(Looper.getMainLooper()).idle();
        }
        pump(500);
        origin = screenPosition(view);
        print("[drag] " + name + " ends at " + origin[0] + ", " + origin[1]);
    }

    /**
     * Where the view is on the screen; a window of its own is where its layout puts it.
     */
    private static int[] screenPosition(View view) {
        if (view.getLayoutParams() instanceof WindowManager.LayoutParams) {
            WindowManager.LayoutParams window = (WindowManager.LayoutParams) view.getLayoutParams();
            return new int[]{window.x, window.y};
        }
        int[] origin = new int[2];
        view.getLocationOnScreen(origin);
        return origin;
    }

    public void type(String name, String text) {
        print("[type] " + name + ": " + text);
        ((EditText) find(name)).setText(text);
    }

    /**
     * The back key on the top dialog, else on the top activity.
     */
    public void back() {
        print("[back]");
        Dialog dialog = topDialog();
        for (int action : new int[]{KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            KeyEvent event = new KeyEvent(action, KeyEvent.KEYCODE_BACK);
            if (dialog != null) {
                dialog.dispatchKeyEvent(event);
            } else {
                topActivity().dispatchKeyEvent(event);
            }
        }
    }

    /**
     * The home key: every live activity stops, as when the app leaves the screen.
     */
    public void background() {
        print("[background]");
        List<ActivityController<? extends Activity>> live = new ArrayList<>(controllers.values());
        Collections.reverse(live);
        for (ActivityController<? extends Activity> controller : live) {
            controller.pause().stop();
            paused.add(controller.get());
        }
        pump(1000);
    }

    public void foreground() {
        print("[foreground]");
        ActivityController<? extends Activity> top = controllers.get(topActivity());
        for (ActivityController<? extends Activity> controller : controllers.values()) {
            if (controller != top) {
                controller.restart();
            }
        }
        top.restart().resume();
        paused.remove(top.get());
        pump(300);
    }

    static void print(String line) {
        System.out.println(line);
    }

    static Object field(Object target, String name) {
        try {
            Field field = target.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(target);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
