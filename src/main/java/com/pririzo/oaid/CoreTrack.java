/*
 * Triggers the core privacy-agreed initialization once per instance during the app lifecycle. If
 * the user had already agreed when the application was created, it registers at that point.
 * Otherwise the first activity onCreate registers, and the isInit flag keeps later activities from
 * repeating it. GetDeviceInformation returns the core device info as a string.
 */
package com.pririzo.oaid;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import com.pririzo.baseservice.BaseAppTrack;
import com.pririzo.core.SdkManager;
import com.pririzo.core.YHCore;
import com.pririzo.util.UserData;

public class CoreTrack extends BaseAppTrack {

    private final static String TAG = "HG-CoreTrack";

    private boolean isInit = false;

    @Override
    public void onApplicationCreate(Application application) {
        super.onApplicationCreate(application);
        if (UserData.getInstance().isAgreement()) {
            isInit = true;
            Log.d(TAG, "onApplicationCreate: oaid");
            register(application);
        }
    }

    @Override
    public void onCreate(Activity activity, Bundle bundle) {
        // Runs on every activity creation, but only the first one that reaches this line when
        // isInit is still false registers.
        if (!isInit) {
            isInit = true;
            Log.d(TAG, "onUserAgrees: oaid");
            register(activity.getApplication());
        }
    }

    public static void register(Application app) {
        YHCore.getInstance().onPrivacyAgreed(app);
    }

    @Override
    public String GetDeviceInformation() {
        Log.d(TAG, "=====> GetDeviceInformation: ");
        return YHCore.getInstance().getDeviceInfo(SdkManager.getInstance().getApplication()).toString();
    }
}
