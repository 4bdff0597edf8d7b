/*
 * Reads device, network and install facts through Android system services, Settings.Secure, Build
 * and the resource configuration, and adds string formatting and hashing helpers. Each method is
 * an independent static call; the only state kept between calls is the id in the yh_device
 * preferences behind getUUID. Several readers catch failures, log them through YHFactory's logger
 * and return -1, the unknown network type or null, so the exception never reaches the caller.
 * tagValue builds on tagJson, and md5 and sha1 both go through hash, which formats each byte with
 * formatString.
 */
package com.pririzo.core.util;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import org.json.JSONObject;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.UUID;

/**
 * Device and app facts read through the Android APIs, and small string helpers.
 */
public class Utils {
    /**
     * The pattern writes the milliseconds, then a literal Z, then the numeric zone offset, so the
     * text ends like .250Z+0800; Locale.US keeps the digits ASCII.
     */
    public static final SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'Z", Locale.US);

    private static final String TAG_FILE = "yh_tag.json";

    public static String formatString(String format, Object... args) {
        // Locale.US keeps digits and separators the same whatever the device locale, which the
        // %02x and %02d formats below depend on.
        return String.format(Locale.US, format, args);
    }

    public static boolean checkPermission(Context context, String permission) {
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * ConnectivityManager's type of the active network, -1 without one.
     */
    public static int getConnectivityType(Context context) {
        try {
            // A missing service or a missing network-state permission makes this throw, and the
            // catch turns that into -1.
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            return info == null ? -1 : info.getType();
        } catch (Exception e) {
            YHFactory.getLogger().warn("Couldn't read connectivity type (%s)", e.getMessage());
            return -1;
        }
    }

    /**
     * TelephonyManager's network type; 0 (unknown) when it can't be read.
     */
    public static int getNetworkType(Context context) {
        // Without READ_PHONE_STATE it returns early and never calls into TelephonyManager.
        if (!checkPermission(context, Manifest.permission.READ_PHONE_STATE)) {
            return TelephonyManager.NETWORK_TYPE_UNKNOWN;
        }
        try {
            return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getNetworkType();
        } catch (Exception e) {
            YHFactory.getLogger().warn("Couldn't read network type (%s)", e.getMessage());
            return TelephonyManager.NETWORK_TYPE_UNKNOWN;
        }
    }

    @SuppressWarnings("deprecation")
    public static String getCpuAbi() {
        return Build.CPU_ABI;
    }

    public static String[] getSupportedAbis() {
        return Build.SUPPORTED_ABIS;
    }

    public static String getFireAdvertisingId(ContentResolver contentResolver) {
        return Settings.Secure.getString(contentResolver, "advertising_id");
    }

    /**
     * null when the device has no limit_ad_tracking setting.
     */
    public static Boolean getFireTrackingEnabled(ContentResolver contentResolver) {
        try {
            // A stored 0 means tracking is not limited, so true; any other stored value gives
            // false.
            return Settings.Secure.getInt(contentResolver, "limit_ad_tracking") == 0;
        } catch (Settings.SettingNotFoundException e) {
            return null;
        }
    }

    public static Locale getLocale(Configuration configuration) {
        // Takes the first, most preferred locale of the list.
        return configuration.getLocales().get(0);
    }

    public static String getMacAddress(Context context) {
        try {
            // A null Wi-Fi service or null connection info ends in the catch, which returns null.
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            String mac = wifiManager.getConnectionInfo().getMacAddress();
            // Lowercasing with Locale.US keeps the hex letters the same under any device locale.
            return mac == null ? null : mac.toLowerCase(Locale.US);
        } catch (Exception e) {
            YHFactory.getLogger().warn("Couldn't read the MAC address (%s)", e.getMessage());
            return null;
        }
    }

    /**
     * The mobile country code of the resources' configuration, null when undefined.
     */
    public static String getMcc(Context context) {
        int mcc = context.getResources().getConfiguration().mcc;
        return mcc == 0 ? null : String.valueOf(mcc);
    }

    public static String getMnc(Context context) {
        int mnc = context.getResources().getConfiguration().mnc;
        // 0 is the configuration's value for an undefined network code.
        if (mnc == 0) {
            return null;
        }
        // A real network code 00 arrives as MNC_ZERO, because 0 already means undefined; other
        // codes are padded to two digits, e.g. 1 gives "01" and 260 stays "260".
        return mnc == Configuration.MNC_ZERO ? "00" : formatString("%02d", mnc);
    }

    public static String md5(String text) {
        return hash("MD5", text);
    }

    public static String sha1(String text) {
        return hash("SHA-1", text);
    }

    private static String hash(String algorithm, String text) {
        try {
            StringBuilder hex = new StringBuilder();
            // Digests the UTF-8 bytes; a null text or an unknown algorithm ends in the catch,
            // which returns null.
            for (byte b : MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8))) {
                // %02x prints a byte as unsigned, e.g. -1 gives "ff" and 10 gives "0a", so MD5
                // yields 32 characters and SHA-1 40.
                hex.append(formatString("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * A random id made on first use and kept for the life of the install.
     */
    public static synchronized String getUUID(Context context) {
        // synchronized keeps two first calls in this process from each making and storing a
        // different id.
        SharedPreferences preferences = context.getSharedPreferences("yh_device", Context.MODE_PRIVATE);
        String uuid = preferences.getString("uuid", null);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            // apply updates the in-memory preferences at once, so later calls read this id even
            // before the disk write ends.
            preferences.edit().putString("uuid", uuid).apply();
        }
        return uuid;
    }

    /**
     * The app's tag (channel, sub_channel) from the asset yh_tag.json, null when it can't be read.
     */
    public static JSONObject tagJson(Context context) {
        try (InputStream in = context.getAssets().open(TAG_FILE)) {
            // Sizes the buffer by available() and reads once; an empty asset gives an empty
            // string, which JSONObject rejects, so the method returns null.
            byte[] buffer = new byte[in.available()];
            int read = in.read(buffer);
            // Math.max turns a -1 end-of-stream result into a zero length.
            return new JSONObject(new String(buffer, 0, Math.max(read, 0), StandardCharsets.UTF_8));
        } catch (Exception e) {
            YHFactory.getLogger().warn("Couldn't read the app tag (%s)", e.getMessage());
            return null;
        }
    }

    public static String tagValue(Context context, String key) {
        JSONObject tag = tagJson(context);
        // A missing key gives null; a value that is not a string comes back as its text.
        return tag == null ? null : tag.optString(key, null);
    }
}
