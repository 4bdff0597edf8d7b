package com.pririzo;

import com.pririzo.core.SdkManager;

/**
 * Joins the main activity to the services.
 */
public class UBridge {

    public static void Start(BaseActivity activity) {
        SdkManager.getInstance().getAppManager().onCreate(activity, null);
    }
}
