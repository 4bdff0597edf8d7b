/*
 * Gives each service default behaviour so a subclass overrides only what it needs: the config is
 * stored, Login and onKeyDown return false, Priority is 0, the lifecycle callbacks do nothing, and
 * QuitApp defers to the activity. Login results go to Unity through the main activity under fixed
 * callback names.
 */
package com.pririzo.baseservice;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.view.KeyEvent;

import com.pririzo.AppActivity;
import com.pririzo.BaseActivity;
import com.pririzo.config.ServiceConfig;
import com.pririzo.interfaces.AppInterface;

/**
 * Defaults for a service: it takes no login and no key, quits with the activity's dialog and
 * ignores the lifecycle.
 */
public abstract class BaseAppService implements AppInterface {

    /**
     * Set by initServiceConfig and null until that runs.
     */
    protected ServiceConfig baseConfig;

    @Override
    public void initServiceConfig(ServiceConfig serviceConfig) {
        baseConfig = serviceConfig;
    }

    @Override
    public void onApplicationCreate(Application application) {
    }

    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public boolean Login(Activity activity) {
        return false;
    }

    @Override
    public boolean onKeyDown(Activity activity, int keyCode, KeyEvent event) {
        return false;
    }

    /**
     * Casts the activity to BaseActivity, so the activity passed in must be one; any other type
     * throws ClassCastException.
     */
    @Override
    public void QuitApp(Activity activity) {
        ((BaseActivity) activity).QuitApp();
    }

    @Override
    public int Priority() {
        return 0;
    }

    @Override
    public void onStart(Activity activity) {
    }

    @Override
    public void onResume(Activity activity) {
    }

    @Override
    public void onStop(Activity activity) {
    }

    @Override
    public void onDestroy(Activity activity) {
    }

    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
    }

    protected void onLoginSucceedCallback(String uid) {
        AppActivity.appActivity().SendMessageToUnity("callback_loginSucceed", uid);
    }

    protected void onLoginFailedCallback(String msg) {
        AppActivity.appActivity().SendMessageToUnity("callback_loginFailed", msg);
    }
}
