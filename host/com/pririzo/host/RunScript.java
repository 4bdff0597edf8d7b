/*
 * Runs a script of text steps against the app. main passes the script path and an optional link as
 * system properties, then runs this class's single test under JUnit with Robolectric. The test
 * starts AppHost and reads one line at a time. tokens splits each line and step carries it out,
 * either by calling app methods through reflection or by driving AppHost's player actions. A
 * reflective call picks a method or constructor whose parameters the words can be converted to,
 * can use objects named by earlier new steps, and prints what it returns; a failing step prints an
 * error and the script goes on.
 */
package com.pririzo.host;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pririzo.core.util.ResUtils;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The start command: Android (Robolectric) starts the app against the game server stand-in, then
 * this does Unity's part and a player's, one script step a line (see README).
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON) // the host gives the device its id first
public class RunScript {
    private AppHost host;
    /**
     * Objects made by new steps, under the names given. on, tap and drag look names up here, and
     * convert passes an object whenever a word names one of the parameter's type.
     */
    private final Map<String, Object> objects = new HashMap<>();

    public static void main(String[] args) {
        // Exits with 2 on wrong usage, otherwise 0 when the run passes and 1 when it fails.
        if (args.length < 1 || args.length > 2) {
            System.err.println("usage: ./run.sh <script or -> [link]");
            System.exit(2);
        }
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        // JUnit creates the test instance itself, so the arguments reach run as system properties.
        System.setProperty("host.script", args[0]);
        if (args.length > 1) {
            System.setProperty("host.link", args[1]);
        }
        Result result = new JUnitCore().run(RunScript.class);
        result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        // "-": the steps as they are typed or piped in, each run before the next is read
        String script = System.getProperty("host.script");
        BufferedReader lines = script.equals("-") ? new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))
                : Files.newBufferedReader(Paths.get(script), StandardCharsets.UTF_8);
        String link = System.getProperty("host.link");
        // The app starts and runs for 300 ms before the first line is read.
        host = AppHost.start(link == null ? null : Uri.parse(link));
        try {
            for (String line; (line = lines.readLine()) != null; ) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                AppHost.print("> " + line);
                try {
                    step(tokens(line));
                } catch (Exception e) {
                    // Reflection wraps what the app throws in InvocationTargetException, so its
                    // cause is printed instead. Any other failure, such as a bad number or an
                    // unknown step, is printed as it is, and the next line still runs.
                    Throwable cause = e instanceof java.lang.reflect.InvocationTargetException ? e.getCause() : e;
                    AppHost.print("[error] " + cause);
                }
                // Every step, failed or not, is followed by 300 ms, so the activities, toasts and
                // dialogs it causes print under it; the flush keeps piped output in step with the
                // input.
                host.pump(300);
                System.out.flush();
            }
        } finally {
            host.stop();
        }
    }

    private void step(List<String> t) throws Exception {
        // The first word picks the step, and missing words throw into run's error output. For
        // example, new n java.lang.StringBuilder 16 stores a builder under n, and on n append x
        // then calls its append(String) and prints what it returns.
        switch (t.get(0)) {
            case "call":
                invoke(host.main(), host.main().getClass(), t.get(1), t.subList(2, t.size()));
                break;
            case "static":
                invoke(null, Class.forName(t.get(1)), t.get(2), t.subList(3, t.size()));
                break;
            case "singleton": {
                Class<?> type = Class.forName(t.get(1));
                invoke(type.getMethod("getInstance").invoke(null), type, t.get(2), t.subList(3, t.size()));
                break;
            }
            case "new":
                objects.put(t.get(1), construct(Class.forName(t.get(2)), t.subList(3, t.size())));
                break;
            case "on": {
                Object target = objects.get(t.get(1));
                invoke(target, target.getClass(), t.get(2), t.subList(3, t.size()));
                break;
            }
            case "tap":
                if (objects.get(t.get(1)) instanceof android.view.View) {
                    host.touch(t.get(1), (android.view.View) objects.get(t.get(1)));
                } else if (t.size() > 2) {
                    host.tap(unquote(t.get(1)), Integer.parseInt(t.get(2)));
                } else {
                    host.tap(unquote(t.get(1)));
                }
                break;
            case "drag":
                host.drag(t.get(1), objects.get(t.get(1)) instanceof android.view.View
                        ? (android.view.View) objects.get(t.get(1)) : host.find(unquote(t.get(1))),
                        Integer.parseInt(t.get(2)), Integer.parseInt(t.get(3)));
                break;
            case "type":
                host.type(unquote(t.get(1)), unquote(t.get(2)));
                break;
            case "back":
                host.back();
                break;
            case "background":
                host.background();
                break;
            case "foreground":
                host.foreground();
                break;
            case "wait":
                // Seconds, with fractions allowed: wait 1.5 pumps for 1500 ms.
                host.pump((long) (Double.parseDouble(t.get(1)) * 1000));
                break;
            default:
                throw new IllegalArgumentException("unknown step " + t.get(0));
        }
    }

    /**
     * Words split on blanks; "quoted text" and {a JSON object} are one word each.
     */
    static List<String> tokens(String line) {
        // Quoted words keep their quotes for unquote to strip later, and a brace word ends where
        // its braces balance. For example, type name "Hello there" gives type, name and "Hello
        // there", and a word {"a":{"b":1}} stays whole.
        List<String> tokens = new ArrayList<>();
        int i = 0;
        while (i < line.length()) {
            char c = line.charAt(i);
            if (Character.isWhitespace(c)) {
                i++;
            } else if (c == '"') {
                int end = line.indexOf('"', i + 1);
                tokens.add(line.substring(i, end + 1));
                i = end + 1;
            } else if (c == '{') {
                int depth = 0;
                int end = i;
                do {
                    // Depth rises at each { and falls at each }; the loop stops just past the
                    // brace that brings it back to 0.
                    depth += line.charAt(end) == '{' ? 1 : line.charAt(end) == '}' ? -1 : 0;
                    end++;
                } while (depth > 0);
                tokens.add(line.substring(i, end));
                i = end;
            } else {
                int end = i;
                while (end < line.length() && !Character.isWhitespace(line.charAt(end))) {
                    end++;
                }
                tokens.add(line.substring(i, end));
                i = end;
            }
        }
        return tokens;
    }

    /**
     * The first method of that name the words fit; a JSON word goes to a map before a string.
     */
    private static String unquote(String word) {
        // Strips the first and last character of a word that starts with a quote; other words pass
        // unchanged.
        return word.startsWith("\"") ? word.substring(1, word.length() - 1) : word;
    }

    private void invoke(Object target, Class<?> type, String name, List<String> words) throws Exception {
        // In the first pass a JSON word cannot become a String, so an overload taking a map or a
        // JsonObject wins; only when none fits is the word tried as text. Within a pass, the first
        // fitting method in getMethods order runs, and without a target only static methods
        // qualify.
        for (boolean jsonAsText : new boolean[]{false, true}) {
            for (Method method : type.getMethods()) {
                Object[] args = method.getName().equals(name) && (target != null || Modifier.isStatic(method.getModifiers()))
                        ? convert(method.getParameterTypes(), words, jsonAsText) : null;
                if (args != null) {
                    Object result = method.invoke(target, args);
                    if (method.getReturnType() != void.class) {
                        AppHost.print("[return] " + name + " -> " + result);
                    }
                    return;
                }
            }
        }
        throw new NoSuchMethodException(type.getSimpleName() + "." + name + " taking " + words);
    }

    private Object construct(Class<?> type, List<String> words) throws Exception {
        for (java.lang.reflect.Constructor<?> constructor : type.getConstructors()) {
            // A single pass that lets JSON words be text, so a String parameter can take one.
            Object[] args = convert(constructor.getParameterTypes(), words, true);
            if (args != null) {
                return constructor.newInstance(args);
            }
        }
        throw new NoSuchMethodException("new " + type.getSimpleName() + " taking " + words);
    }

    /**
     * The words as arguments of those types, null when they don't fit.
     */
    private Object[] convert(Class<?>[] types, List<String> words, boolean jsonAsText) {
        // The counts must match exactly; there are no optional or variable arguments.
        if (types.length != words.size()) {
            return null;
        }
        Object[] args = new Object[types.length];
        for (int i = 0; i < types.length; i++) {
            args[i] = convert(types[i], words.get(i), jsonAsText);
            // NO_FIT, not null, marks a word that does not fit, since the word null is itself a
            // valid argument.
            if (args[i] == NO_FIT) {
                return null;
            }
        }
        return args;
    }

    private static final Object NO_FIT = new Object();

    /**
     * The rules are tried in order and the first that applies wins. A word naming a stored object
     * of the right type becomes that object before any parsing, and a parse that throws counts as
     * no fit.
     */
    private Object convert(Class<?> type, String word, boolean jsonAsText) {
        boolean json = word.startsWith("{");
        try {
            if (word.equals("null") && !type.isPrimitive()) {
                return null;
            }
            // The word activity gives the main activity for a parameter typed Activity or one of
            // its Context superclasses, but not for a narrower type such as AppActivity.
            if (word.equals("activity") && type.isAssignableFrom(Activity.class) && Context.class.isAssignableFrom(type)) {
                return host.main();
            }
            if (type.isInstance(objects.get(word))) {
                return objects.get(word);
            }
            if (word.equals("callback") && type.isInterface()) {
                return printingProxy(type);
            }
            if (type == String.class && (!json || jsonAsText)) {
                return unquote(word);
            }
            if (type == boolean.class && (word.equals("true") || word.equals("false"))) {
                return Boolean.parseBoolean(word);
            }
            // A type/name word is looked up as a resource id of that type; an unknown one is no
            // fit rather than being parsed as a number.
            if (type == int.class && word.matches("\\w+/\\w+")) {
                int id = ResUtils.getResourseId(host.app, word.substring(0, word.indexOf('/')), word.substring(word.indexOf('/') + 1));
                return id == 0 ? NO_FIT : id;
            }
            // Only primitive numbers are parsed; a boxed Integer parameter does not fit a number
            // word.
            if (type == int.class) {
                return Integer.parseInt(word);
            }
            if (type == long.class) {
                return Long.parseLong(word);
            }
            if (type == double.class) {
                return Double.parseDouble(word);
            }
            if (json && type == JsonObject.class) {
                return JsonParser.parseString(word).getAsJsonObject();
            }
            // Any type a HashMap fits, such as Map or Object, gets a map of strings, with nested
            // values kept as JSON text: {"a":1,"b":{"c":2}} gives a=1 and b={"c":2}.
            if (json && type.isAssignableFrom(HashMap.class)) {
                Map<String, String> map = new HashMap<>();
                for (Map.Entry<String, JsonElement> entry : JsonParser.parseString(word).getAsJsonObject().entrySet()) {
                    map.put(entry.getKey(), entry.getValue().isJsonPrimitive() ? entry.getValue().getAsString() : entry.getValue().toString());
                }
                return map;
            }
        } catch (RuntimeException e) {
            return NO_FIT;
        }
        return NO_FIT;
    }

    /**
     * As Unity's AndroidJavaProxy: prints each call the app makes on the interface.
     */
    private static Object printingProxy(Class<?> type) {
        return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            // Object's own methods are answered here so the proxy works in lists and maps: equals
            // by identity, hashCode from the identity hash, and toString naming the interface.
            if (method.getDeclaringClass() == Object.class) {
                return method.getName().equals("equals") ? proxy == args[0] : method.getName().equals("hashCode") ? System.identityHashCode(proxy) : type.getSimpleName() + " callback";
            }
            List<String> shown = new ArrayList<>();
            for (Object arg : args == null ? new Object[0] : args) {
                // Exceptions show their message, simple values their text, and anything else
                // Gson's JSON of it.
                shown.add(arg instanceof Throwable ? ((Throwable) arg).getMessage()
                        : arg == null || arg instanceof String || arg instanceof Number || arg instanceof Boolean ? String.valueOf(arg) : new Gson().toJson(arg));
            }
            AppHost.print("[callback] " + type.getSimpleName() + "." + method.getName() + "(" + String.join(", ", shown) + ")");
            return null;
        });
    }
}
