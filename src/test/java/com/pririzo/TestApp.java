/*
 * Starts the app through AppHost for a test and gives the tests shared waits, lookups and
 * reflection helpers. start() returns only once YHPayment's paymentConfig field is set, and each
 * test must end with stop() or reset() because the listed singletons survive across tests. reset()
 * first cancels the timers reachable from those singletons, then nulls their static instance
 * fields, clears flags, freshens YHPayment in place, rebuilds ProcessLifecycleOwner's state and
 * empties the captured Unity messages. get, set and call reach private members by name, searching
 * superclasses.
 */
package com.pririzo;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;

import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.pririzo.host.AppHost;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.function.BooleanSupplier;

import gameserver.GameServer;

/**
 * The app started by the start command's host (Android's part, against the game server
 * stand-in), for tests. Robolectric keeps the app's singletons between tests while each test gets
 * a new Application, so each test ends with stop() or reset(), which put them back.
 */
public final class TestApp {
    public static final String APP_ID = "1001";

    public final AppHost host;
    public final GameServer server;

    private TestApp(AppHost host) {
        this.host = host;
        // The same server object the host holds, kept for shorter access from the tests.
        this.server = host.server;
    }

    /**
     * The application, AppActivity and the splash over it; returns once the SDK's pay config is
     * in.
     */
    public static TestApp start() {
        return start(null);
    }

    /**
     * start() with AppActivity opened for a link.
     */
    public static TestApp start(Uri link) {
        TestApp app = new TestApp(AppHost.start(link));
        try {
            // On a timed-out start the app is stopped before the failure is rethrown, so the
            // singletons are reset though the test never gets the instance.
            app.waitFor("pay config", TestApp::payConfigLoaded);
        } catch (AssertionError e) {
            app.stop();
            throw e;
        }
        return app;
    }

    /**
     * start(), then closes the app-open ad when it came within the splash's 3 s, so that the game
     * is on top.
     */
    public static TestApp startPastSplash() {
        TestApp app = start();
        // Waits for whichever comes first: the ad over the splash or the splash giving way to
        // AppActivity.
        app.waitFor("the app-open ad or the splash's end", () -> app.host.topDialog() != null || app.host.topActivity() instanceof AppActivity);
        if (app.host.topDialog() != null) {
            // After the ad closes the splash still has to finish before AppActivity is on top.
            app.host.tap("Close");
        }
        app.waitFor("the splash to finish", () -> app.host.topActivity() instanceof AppActivity);
        return app;
    }

    public AppActivity activity() {
        return host.main();
    }

    public void stop() {
        host.stop();
        reset();
    }

    public void waitFor(String what, BooleanSupplier condition) {
        // host.waitFor returns false on a timeout; the failure names what was awaited.
        if (!host.waitFor(condition)) {
            fail("timed out waiting for " + what);
        }
    }

    /**
     * Moves the main looper's clock on, as when time passes on a device.
     */
    public static void idleFor(Duration duration) {
        // Runs the tasks whose time falls within the duration, so delayed retries fire without
        // waiting in real time.
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    /**
     * The names of the events the server got.
     */
    public List<String> eventNames() {
        List<String> names = new ArrayList<>();
        // Copied under a lock on the list so the test reads a snapshot while events may still
        // arrive.
        synchronized (server.events) {
            server.events.forEach(e -> names.add(e.get("event").getAsString()));
        }
        return names;
    }

    public static List<String> unityMessages(String method) {
        List<String> found = new ArrayList<>();
        synchronized (UnityPlayer.messages) {
            // Index 1 of each captured message is the method name and index 2 its payload; index 0
            // is not read.
            for (String[] message : UnityPlayer.messages) {
                if (message[1].equals(method)) {
                    found.add(message[2]);
                }
            }
        }
        return found;
    }

    public static boolean payConfigLoaded() {
        // Tests null this field to wait for a reload.
        return get(com.pririzo.paylib.YHPayment.getInstance(), "paymentConfig") != null;
    }

    // ------------------------------ reset ------------------------------

    private static final String[] SINGLETONS = {
            "com.pririzo.core.SdkManager", "com.pririzo.core.YHCore", "com.pririzo.ActivityStackManager",
            "com.pririzo.notify.NotificationCenter", "com.pririzo.tracklib.YHInstance", "com.pririzo.tracklib.ActivityHandler",
            "com.pririzo.tracklib.external.RangersAppLogAdpter", "com.pririzo.loginlib.YHLogin",
            "com.pririzo.loginlib.YHRealName", "com.pririzo.loginlib.YHRealNameManager", "com.pririzo.yhtracklib.YHSDKAdapter",
            "com.pririzo.loginlib.view.LoginDialog", "com.pririzo.loginlib.view.RealNameDialog",
            "com.pririzo.loginlib.view.YHRealNameExitDialog", "com.pririzo.paylib.view.PayDialog",
            "com.pririzo.gamecenter.GameCenterDialog", "com.pririzo.tracklib.YHHeart"};

    public static void reset() {
        // Timers go first: cancelTimers finds them through the instance fields the loop below
        // nulls.
        cancelTimers();
        for (String name : SINGLETONS) {
            // Each listed class must declare a static field named instance, or setStatic throws
            // IllegalStateException.
            setStatic(name, "instance", null);
        }
        setStatic("com.pririzo.yhtracklib.YHApp", "isRunning", false);
        setStatic("com.pririzo.yhtracklib.YHApp", "isInit", false);
        setStatic("com.pririzo.AppActivity", "appActivity", null);
        setStatic("com.pririzo.AppOpenManager", "isShowingAd", false);
        setStatic("androidx.startup.AppInitializer", "sInstance", null);
        // YHPayment keeps its identity and takes a fresh instance's field values, so references
        // taken earlier see a reset object.
        freshen(com.pririzo.paylib.YHPayment.getInstance());
        // The process lifecycle owner outlives the Application, so its counters, sent flags,
        // handler and registry are set back for the next start.
        ProcessLifecycleOwner owner = (ProcessLifecycleOwner) ProcessLifecycleOwner.get();
        set(owner, "startedCounter", 0);
        set(owner, "resumedCounter", 0);
        set(owner, "pauseSent", true);
        set(owner, "stopSent", true);
        set(owner, "handler", null);
        set(owner, "registry", new LifecycleRegistry(owner));
        synchronized (UnityPlayer.messages) {
            UnityPlayer.messages.clear();
        }
    }

    private static void cancelTimers() {
        // The heart timer is cancelled through its own method; the two real-name classes keep a
        // Timer in differently named fields, picked by the class name's ending.
        Object heart = getStatic("com.pririzo.tracklib.YHHeart", "instance");
        if (heart != null) {
            call(heart, "cancelHeartTimer");
        }
        for (String name : new String[]{"com.pririzo.loginlib.YHRealNameManager", "com.pririzo.loginlib.YHRealName"}) {
            Object instance = getStatic(name, "instance");
            Object timer = instance == null ? null : get(instance, name.endsWith("Manager") ? "heartTimer" : "timer");
            if (timer != null) {
                ((Timer) timer).cancel();
            }
        }
        Object login = getStatic("com.pririzo.loginlib.view.LoginDialog", "instance");
        // The login dialog's countdown task is cancelled so it stops ticking into the next test.
        if (login != null && get(login, "timerTask") != null) {
            ((TimerTask) get(login, "timerTask")).cancel();
        }
        if (AdmobApplication.appOpenManager != null && AdmobApplication.appOpenManager.exitTimer != null) {
            AdmobApplication.appOpenManager.exitTimer.cancel();
        }
    }

    /**
     * Gives a singleton that can't be replaced the fields of a new instance.
     */
    private static void freshen(Object singleton) {
        // Needs a no-argument constructor, made accessible even if private; only fields the class
        // itself declares are copied, and static ones are skipped.
        try {
            var constructor = singleton.getClass().getDeclaredConstructor();
            constructor.setAccessible(true);
            Object fresh = constructor.newInstance();
            for (Field field : singleton.getClass().getDeclaredFields()) {
                if (!java.lang.reflect.Modifier.isStatic(field.getModifiers())) {
                    field.setAccessible(true);
                    field.set(singleton, field.get(fresh));
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public static Object get(Object target, String name) {
        try {
            // Finds the field on the object's class or its nearest superclass; reflective failures
            // become IllegalStateException.
            Field field = findField(target.getClass(), name);
            return field.get(target);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void set(Object target, String name, Object value) {
        try {
            findField(target.getClass(), name).set(target, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public static Object getStatic(String className, String name) {
        try {
            return findField(Class.forName(className), name).get(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void setStatic(String className, String name, Object value) {
        try {
            findField(Class.forName(className), name).set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public static Object call(Object target, String name, Object... args) {
        try {
            // Takes the first method with this name and argument count, from the class upward;
            // argument types are not checked, and among same-count overloads the pick follows
            // getDeclaredMethods' unspecified order.
            for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
                for (Method method : c.getDeclaredMethods()) {
                    if (method.getName().equals(name) && method.getParameterCount() == args.length) {
                        method.setAccessible(true);
                        return method.invoke(target, args);
                    }
                }
            }
            throw new NoSuchMethodException(name);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Field findField(Class<?> type, String name) throws NoSuchFieldException {
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            try {
                // The nearest declaration wins, so a subclass field hides one of the same name
                // higher up.
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }
}
