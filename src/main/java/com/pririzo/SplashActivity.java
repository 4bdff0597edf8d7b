/*
 * Splash screen that registers itself with ActivityStackManager. It then asks AppOpenManager to
 * show or fetch the app-open ad. If no manager exists or the splash exit was already handled, it
 * finishes at once. Otherwise AppOpenManager finishes it later.
 */
package com.pririzo;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

public class SplashActivity extends Activity {
    private final String TAG = "AppOpenSplashActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d(TAG, "onCreate: ");

        // 加入开屏到管理
        ActivityStackManager.getInstance().pushActivity(this);

        // 3s等待已在开屏页出现前结束则直接关闭
        if(AdmobApplication.appOpenManager != null && !AdmobApplication.appOpenManager.hasHandleJump){
            AdmobApplication.appOpenManager.showAdIfAvailable();
        }else{
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
