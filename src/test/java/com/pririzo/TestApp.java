package com.pririzo;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.startup.AppInitializer;
import androidx.startup.InitializationProvider;

import com.pririzo.core.util.ResUtils;
import com.unity3d.player.UnityPlayer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URI;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.function.BooleanSupplier;

import gameserver.GameServer;

/**
 * Starts the app as Android does, against the game server stand-in, for tests. Robolectric keeps
 * the app's singletons between tests while each test gets a new Application, so each test ends
 * with stop() or reset(), which put them back.
 */
public final class TestApp {
    public static final String APP_ID = "1001";

    public final GameServer server;
    public ActivityController<AppActivity> main;

    private TestApp(GameServer server) {
        this.server = server;
    }

    /**
     * The server on the port of the app's base-url setting, and the application's content
     * providers; no activity yet.
     */
    public static TestApp create() {
        Application app = RuntimeEnvironment.getApplication();
        int port = URI.create(ResUtils.getBaseUrl(app, false)).getPort();
        TestApp testApp = new TestApp(new GameServer(port).start());
        Robolectric.setupContentProvider(InitializationProvider.class, app.getPackageName() + ".androidx-startup");
        return testApp;
    }

    /**
     * create(), then AppActivity, with SplashActivity over it when asked, and waits for the SDK's
     * pay config.
     */
    public static TestApp start(boolean withSplash) {
        TestApp testApp = create();
        testApp.launchMain(withSplash);
        testApp.waitFor("pay config", () -> payConfigLoaded());
        return testApp;
    }

    public void launchMain(boolean withSplash) {
        main = Robolectric.buildActivity(AppActivity.class).setup();
        Intent splash = shadowOf(main.get()).getNextStartedActivity();
        if (withSplash && splash != null) {
            Robolectric.buildActivity(SplashActivity.class, splash).setup();
        }
    }

    public AppActivity activity() {
        return main.get();
    }

    public void stop() {
        server.stop();
        reset();
    }

    /**
     * Runs the main looper until the condition holds; answers from the server come in on other
     * threads.
     */
    public void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            sleep(20);
        }
    }

    /**
     * Moves the main looper's clock on, as when time passes on a device.
     */
    public static void idleFor(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The events the server got with that name.
     */
    public List<String> eventNames() {
        List<String> names = new ArrayList<>();
        synchronized (server.events) {
            server.events.forEach(e -> names.add(e.get("event").getAsString()));
        }
        return names;
    }

    public static List<String> unityMessages(String method) {
        List<String> found = new ArrayList<>();
        synchronized (UnityPlayer.messages) {
            for (String[] message : UnityPlayer.messages) {
                if (message[1].equals(method)) {
                    found.add(message[2]);
                }
            }
        }
        return found;
    }

    public static boolean payConfigLoaded() {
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
        cancelTimers();
        for (String name : SINGLETONS) {
            setStatic(name, "instance", null);
        }
        setStatic("com.pririzo.yhtracklib.YHApp", "isRunning", false);
        setStatic("com.pririzo.yhtracklib.YHApp", "isInit", false);
        setStatic("com.pririzo.AppActivity", "appActivity", null);
        setStatic("com.pririzo.AppOpenManager", "isShowingAd", false);
        setStatic("androidx.startup.AppInitializer", "sInstance", null);
        freshen(com.pririzo.paylib.YHPayment.getInstance());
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
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }

    public static Activity current() {
        return ActivityStackManager.getInstance().currentActivity();
    }
}
