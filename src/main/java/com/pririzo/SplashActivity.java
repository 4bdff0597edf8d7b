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

        if(AdmobApplication.appOpenManager != null){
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
