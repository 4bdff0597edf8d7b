/*
 * Collects device, screen, locale, app and network attributes into public string fields and
 * serialises them as a JSON object. ValidationData fills most fields from the Context and can be
 * called again to refresh them. toJson adds values read at call time (connectivity, MCC/MNC, Fire
 * advertising data, creation time) and loads the MAC-derived identifiers once per instance through
 * reloadNonPlayIds. Fields left null are absent from the JSON, because putJson passes nulls on to
 * JSONObject.put. The static helpers parse carrier codes, exception traces and SDK strings without
 * using any instance.
 */
package com.pririzo.core.device;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.pririzo.core.util.Utils;
import com.pririzo.core.util.YHFactory;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceInfo {

    public String abi;
    public String apiLevel;
    public String appInstallTime;
    public JSONObject appTag;
    public String appUpdateTime;
    public String appVersion;
    public String buildName;
    public String channel;
    public String clientSdk;
    public String country;
    public String deviceManufacturer;
    public String deviceName;
    public String deviceType;
    public String displayHeight;
    public String displayWidth;
    public String fbAttributionId;
    public String hardwareName;
    public String language;
    public String mac;
    public String macSha1;
    public String macShortMd5;
    public String osName;
    /**
     * Set once the MAC fields have been read and never cleared, so later toJson calls reuse the
     * cached values.
     */
    public boolean nonPlayIdsLoaded;
    public String osVersion;
    public String packageName;
    public String screenDensity;
    public String screenFormat;
    /**
     * Raw Configuration.screenLayout bits; the size and long-format flags are masked out of it
     * below.
     */
    public int screenLayout;
    public String screenSize;
    public String subChannel;

    public static String getMcc(Context context) {
        try {
            String networkOperator = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getNetworkOperator();
            if (!TextUtils.isEmpty(networkOperator)) {
                // The network operator string starts with the three-digit MCC: for "310260" this
                // returns "310" and getMnc returns "260".
                return networkOperator.substring(0, 3);
            }
            YHFactory.getLogger().warn("Couldn't receive networkOperator string to read MCC");
            // An empty operator string and any exception both give null after a warning.
            return null;
        } catch (Exception e) {
            YHFactory.getLogger().warn("Couldn't return mcc");
            return null;
        }
    }

    public static String getMnc(Context context) {
        try {
            String networkOperator = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getNetworkOperator();
            if (!TextUtils.isEmpty(networkOperator)) {
                // Everything after the MCC is returned, so two- and three-digit MNCs both come
                // through whole.
                return networkOperator.substring(3);
            }
            YHFactory.getLogger().warn("Couldn't receive networkOperator string to read MNC");
            return null;
        } catch (Exception e) {
            YHFactory.getLogger().warn("Couldn't return mnc");
            return null;
        }
    }

    public static String getRootCause(Exception e) {
        if (!hasRootCause(e)) {
            return null;
        }
        StringWriter stringWriter = new StringWriter();
        e.printStackTrace(new PrintWriter(stringWriter));
        String trace = stringWriter.toString();
        // Returns only the first "Caused by:" line, from that marker up to the next line break.
        int causeStart = trace.indexOf("Caused by:");
        return trace.substring(causeStart, trace.indexOf("\n", causeStart));
    }

    public static String getSdkPrefixPlatform(String clientSdk) {
        String[] parts;
        String prefix;
        if (clientSdk == null || !clientSdk.contains("@") || (parts = clientSdk.split("@")) == null || parts.length != 2) {
            prefix = null;
        } else {
            prefix = parts[0];
        }
        if (prefix == null) {
            return null;
        }
        // Splits at the first run of digits and keeps the text before it: "abc12" gives "abc",
        // "abc" stays "abc", and "12abc" gives "".
        String[] prefixParts = prefix.split("\\d+", 2);
        if (prefixParts == null) {
            return null;
        }
        if (prefixParts.length == 0) {
            return null;
        }
        return prefixParts[0];
    }

    public static String getSdkVersion() {
        // The same fixed string as YHCore.getSdkVersion; it forms the version half of clientSdk.
        return "1.1.1";
    }

    public static boolean hasRootCause(Exception e) {
        StringWriter stringWriter = new StringWriter();
        e.printStackTrace(new PrintWriter(stringWriter));
        // Renders the full trace, nested causes included, and looks for the marker text.
        return stringWriter.toString().contains("Caused by:");
    }

    public static boolean resolveContentProvider(Context context, String authority) {
        try {
            if (context.getPackageManager().resolveContentProvider(authority, 0) != null) {
                // Any exception from the lookup is treated like a missing provider.
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }

    public void putJson(JSONObject json, String key, String value) {
        try {
            // On Android's JSONObject, putting a null value removes the key, so null fields do not
            // appear in the output.
            json.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public	 DeviceInfo(Context context, String platform) {
        nonPlayIdsLoaded = false;
        // Fills every field at once; the no-argument constructor leaves them null until
        // ValidationData is called.
        ValidationData(context, platform);
    }

    public	 DeviceInfo() {
        nonPlayIdsLoaded = false;
    }

    public JSONObject getAppTag() {
        return appTag;
    }

    public String getChannel() {
        return channel;
    }

    public String getSubChannel() {
        return subChannel;
    }

    public void ValidationData(Context context, String platform) {
        Resources resources = context.getResources();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        Configuration configuration = resources.getConfiguration();
        Locale locale = Utils.getLocale(configuration);
        screenLayout = configuration.screenLayout;
        packageName = context.getPackageName();
        String versionName = null;
        try {
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
        }
        // Stays null if the package lookup fails.
        appVersion = versionName;
        // Small and normal screens count as phone, large and xlarge as tablet, and anything else
        // is left null.
        int i = screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        if (i == Configuration.SCREENLAYOUT_SIZE_SMALL || i == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
            deviceType = "phone";
        } else if (i == Configuration.SCREENLAYOUT_SIZE_LARGE || i == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
            deviceType = "tablet";
        } else {
            deviceType = null;
        }
        deviceName = Build.MODEL;
        deviceManufacturer = Build.MANUFACTURER;
        osName = "android";
        osVersion = Build.VERSION.RELEASE;
        apiLevel = "" + Build.VERSION.SDK_INT;
        language = locale.getLanguage();
        country = locale.getCountry();
        // The same size bits are read again to give the finer screenSize label.
        i = screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        if (i == Configuration.SCREENLAYOUT_SIZE_SMALL) {
            screenSize = "small";
        } else if (i == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
            screenSize = "normal";
        } else if (i == Configuration.SCREENLAYOUT_SIZE_LARGE) {
            screenSize = "large";
        } else if (i == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
            screenSize = "xlarge";
        } else {
            screenSize = null;
        }
        i = screenLayout & Configuration.SCREENLAYOUT_LONG_MASK;
        if (i == Configuration.SCREENLAYOUT_LONG_NO) {
            screenFormat = "normal";
        } else if (i == Configuration.SCREENLAYOUT_LONG_YES) {
            screenFormat = "long";
        } else {
            screenFormat = null;
        }
        // Density buckets: 0 means unknown, 120 is low, anything from 140 through 200 is medium,
        // and 240 is high.
        i = displayMetrics.densityDpi;
        if (i == 0) {
            screenDensity = null;
        } else if (i < 140) {
            screenDensity = "low";
        } else if (i > 200) {
            screenDensity = "high";
        } else {
            screenDensity = "medium";
        }
        displayWidth = String.valueOf(displayMetrics.widthPixels);
        displayHeight = String.valueOf(displayMetrics.heightPixels);
        // A null platform gives the bare version, otherwise "platform@version"; an empty platform
        // therefore gives "@" plus the version.
        clientSdk = platform != null ? Utils.formatString("%s@%s", platform, getSdkVersion()) : getSdkVersion();

        hardwareName = Build.DISPLAY;
        String[] supportedAbis = Utils.getSupportedAbis();
        // Prefers the first entry of the supported ABI list and falls back to Utils.getCpuAbi when
        // that list is null or empty.
        abi = (supportedAbis == null || supportedAbis.length == 0) ? Utils.getCpuAbi() : supportedAbis[0];
        buildName = Build.ID;
        String installTime = null;
        try {
            // Only firstInstallTime is read here; on failure the field becomes null.
            installTime = Utils.dateFormatter.format(new Date(context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS).firstInstallTime));
        } catch (Exception e) {
        }
        appInstallTime = installTime;
        String updateTime = null;
        try {
            // Same pattern as the install time, using lastUpdateTime; null on failure.
            updateTime = Utils.dateFormatter.format(new Date(context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS).lastUpdateTime));
        } catch (Exception e) {
        }
        appUpdateTime = updateTime;
        appTag = Utils.tagJson(context);
        // getString throws when a key is missing. If "channel" is missing, subChannel is not read.
        // On such a failure, or with a null appTag, both keep their earlier values.
        try {
            if (appTag != null) {
                channel = appTag.getString("channel");
                subChannel = appTag.getString("sub_channel");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public JSONObject toJson(Context context) {
        ContentResolver contentResolver = context.getContentResolver();
        JSONObject json = new JSONObject();

        putJson(json, "api_level", apiLevel);
        putJson(json, "app_version", appVersion);
        // The values this method takes from Utils are read fresh on every call and are not stored
        // in fields.
        putJson(json, "connectivity_type", String.valueOf(Utils.getConnectivityType(context)));
        putJson(json, "country", country);
        putJson(json, "cpu_type", abi);
        long currentTimeMillis = System.currentTimeMillis();
        if (currentTimeMillis > 0) {
            // created_at records when this JSON was built, not when ValidationData last ran.
            putJson(json, "created_at", Utils.dateFormatter.format(new Date(currentTimeMillis)));
        }
        putJson(json, "device_manufacturer", deviceManufacturer);
        putJson(json, "device_name", deviceName);
        putJson(json, "device_type", deviceType);
        putJson(json, "display_height", displayHeight);
        putJson(json, "display_width", displayWidth);
        putJson(json, "fb_id", fbAttributionId);
        putJson(json, "hardware_name", hardwareName);
        putJson(json, "language", language);
        putJson(json, "mcc", Utils.getMcc(context));
        putJson(json, "mnc", Utils.getMnc(context));
        putJson(json, "network_type", String.valueOf(Utils.getNetworkType(context)));
        putJson(json, "os_build", buildName);
        putJson(json, "os_name", osName);
        putJson(json, "os_version", osVersion);
        putJson(json, "package_name", packageName);
        putJson(json, "screen_density", screenDensity);
        putJson(json, "screen_format", screenFormat);
        putJson(json, "screen_size", screenSize);

        {
            putJson(json, "fire_adid", Utils.getFireAdvertisingId(contentResolver));

            Boolean fireTrackingEnabled = Utils.getFireTrackingEnabled(contentResolver);
            // Omitted when Utils.getFireTrackingEnabled returns null; otherwise stored as "1" or
            // "0".
            if (fireTrackingEnabled != null) {
                putJson(json, "fire_tracking_enabled", (fireTrackingEnabled ? "1" : "0"));
            }

            {
                // Only the first call per instance reads the MAC; later calls reuse the stored
                // fields.
                reloadNonPlayIds(context);
                putJson(json, "mac_md5", macShortMd5);
                putJson(json, "mac_sha1", macSha1);
                putJson(json, "mac", mac);
            }
        }
        return json;
    }

    public void reloadNonPlayIds(Context context) {
        if (!nonPlayIdsLoaded) {
            // A missing permission is only logged; the MAC read is still attempted and may return
            // null.
            if (!Utils.checkPermission(context, Manifest.permission.ACCESS_WIFI_STATE)) {
                YHFactory.getLogger().warn("Missing permission: ACCESS_WIFI_STATE");
            }
            String macAddress = Utils.getMacAddress(context);
            mac = macAddress;
            String macMd5 = null;
            // SHA-1 is taken of the address with colons and MD5 of it without: for
            // "aa:bb:cc:dd:ee:ff" the MD5 input is "aabbccddeeff". A null address leaves all three
            // fields null.
            macSha1 = macAddress == null ? null : Utils.sha1(macAddress);
            if (macAddress != null) {
                macMd5 = Utils.md5(macAddress.replaceAll(":", ""));
            }
            macShortMd5 = macMd5;
            // Set even when the address is null, so a permission granted later is not picked up by
            // this instance.
            nonPlayIdsLoaded = true;
        }
    }
}
