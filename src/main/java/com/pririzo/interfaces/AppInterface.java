package com.pririzo.interfaces;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.view.KeyEvent;

import com.pririzo.config.ServiceConfig;

/**
 * A service of the app (account, payment, tracking), driven by AppManager.
 */
public interface AppInterface extends LifeCycleInterface {
    void initServiceConfig(ServiceConfig serviceConfig);

    void onApplicationCreate(Application application);

    void onCreate(Activity activity, Bundle savedInstanceState);

    boolean Login(Activity activity);

    boolean onKeyDown(Activity activity, int keyCode, KeyEvent event);

    void QuitApp(Activity activity);

    /**
     * The service with the highest priority handles Login and QuitApp.
     */
    int Priority();
}
