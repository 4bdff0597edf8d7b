package com.pririzo.core.device;

import android.Manifest;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.github.gzuliyujiang.oaid.DeviceIdentifier;
import com.pririzo.core.logger.ILogger;
import com.pririzo.core.util.Utils;

import java.util.HashMap;
import java.util.Map;

/**
 * Reads what other modules or libraries hold without a compile-time dependency on them.
 */
public class Reflection {

    /**
     * The logged-in token from loginlib's YHLogin, null when there is none or loginlib is absent.
     */
    public static String getToken() {
        try {
            return (String) Class.forName("com.pririzo.loginlib.YHLogin").getMethod("token").invoke(null);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * {"imei": ...} from TelephonyManager; null without READ_PHONE_STATE or when the device gives
     * none.
     */
    @SuppressWarnings("deprecation")
    public static Map<String, String> getImeiParameters(Context context, ILogger logger) {
        if (!Utils.checkPermission(context, Manifest.permission.READ_PHONE_STATE)) {
            logger.info("imei: no READ_PHONE_STATE permission");
            return null;
        }
        try {
            String imei = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
            return TextUtils.isEmpty(imei) ? null : singleton("imei", imei);
        } catch (Exception e) {
            logger.warn("imei: %s", e.getMessage());
            return null;
        }
    }

    /**
     * {"oaid": ...} from the OAID library; null when the device has none.
     */
    public static Map<String, String> getOaidParameters(Context context, ILogger logger) {
        try {
            String oaid = DeviceIdentifier.getOAID(context);
            return TextUtils.isEmpty(oaid) ? null : singleton("oaid", oaid);
        } catch (Exception e) {
            logger.warn("oaid: %s", e.getMessage());
            return null;
        }
    }

    private static Map<String, String> singleton(String key, String value) {
        Map<String, String> map = new HashMap<>();
        map.put(key, value);
        return map;
    }
}
