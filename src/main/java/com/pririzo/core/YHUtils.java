/*
 * Static helpers used across the SDK: clipboard and toast output, app label lookup, reading text
 * from assets or a URL, class loading by name, process restart and a phone-number format check. No
 * state is kept between calls.
 */
package com.pririzo.core;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Scanner;
import java.util.regex.Pattern;

public class YHUtils {

    public static void SetClipBoardStr(Context context, String content) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip label is null; only the plain-text content is set.
        clipboard.setPrimaryClip(ClipData.newPlainText(null, content));
    }

    public static void ToastShow(Activity activity,String text) {
        // Posting to the UI thread lets callers on any thread show the toast.
        activity.runOnUiThread(() -> {
            Toast toast = Toast.makeText(activity, text, Toast.LENGTH_SHORT);
            toast.show();
        });
    }

    public static String getApplicationName(Context context) {
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        int stringId = applicationInfo.labelRes;
        // A labelRes of 0 means the label was given as literal text rather than as a string
        // resource.
        return stringId == 0 ? applicationInfo.nonLocalizedLabel.toString() : context.getString(stringId);
    }

    public static String getFromAssets(Activity activity,String fileName){
        try (BufferedReader bufReader = new BufferedReader(new InputStreamReader(activity.getResources().getAssets().open(fileName)))) {
            String line;
            String result="";
            while((line = bufReader.readLine()) != null) {
                // Every line, including the last, gets "\n", so an asset containing "a\nb" comes
                // back as "a\nb\n".
                result += line + "\n";
            }
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Any failure, such as a missing asset, returns "", the same result as an empty file.
        return "";
    }

    public static void triggerRebirth(Context context) {
        PackageManager packageManager = context.getPackageManager();
        Intent intent = packageManager.getLaunchIntentForPackage(context.getPackageName());
        ComponentName componentName = intent.getComponent();
        // The restart intent clears the existing task, so the launch activity starts as the new
        // root.
        intent = Intent.makeRestartActivityTask(componentName);
        context.startActivity(intent);
        // The activity is started before the exit, so it comes up in a fresh process.
        Runtime.getRuntime().exit(0);
    }

    public static Class<?> loadClass(String className) {
        if (className == null) {
            return null;
        }
        try {
            // Tries Class.forName first, then the thread's context class loader; the result is
            // null if both fail.
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        Class<?> cls = null;
        ClassLoader contextClassLoader = Thread.currentThread().getContextClassLoader();
        if (contextClassLoader != null) {
            try {
                cls = contextClassLoader.loadClass(className);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
        return cls;
    }

    public static String getHTML(String urlToRead) throws IOException {
        URL url = new URL(urlToRead);
        // A blocking network read; Android rejects network access on the main thread.
        Scanner scanner = new Scanner(url.openStream(), "UTF-8");
        StringBuffer stringBuffer = new StringBuffer();
        while (scanner.hasNextLine()) {
            // nextLine drops the line breaks, so lines are joined with no separator before the
            // tags are stripped.
            stringBuffer.append(scanner.nextLine());
        }
        scanner.close();
        return stripHTML(stringBuffer.toString());
    }

    public static String stripHTML(String html) {
        // Keeps only the text after the first body tag (of any case, with or without attributes).
        // Each tag becomes "\n", and "&nbsp;" is removed rather than turned into a space.
        return html.replaceFirst("(?is)^.*?<body\\b[^>]*>", "").replaceAll("</?[^>]+>", "\n").replaceAll("&nbsp;", "");
    }

    public static boolean isMobilePhoneNumber(String phoneNumber){
        Pattern pattern =  Pattern.compile("^(13[0-9]|15[012356789]|17[013678]|18[0-9]|14[57]|19[89]|166)[0-9]{8}");
        // matches() requires the whole string: one listed three-character prefix plus exactly
        // eight digits, 11 characters in all. "13812345678" passes, while ten digits or a leading
        // "+" fails. The pattern is compiled again on each call.
        return pattern.matcher(phoneNumber).matches();
    }
}
