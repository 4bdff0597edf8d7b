/*
 * Holds one process-wide SdkManager. When the application starts, it creates the AppManager, feeds
 * it each entry of the services.json asset, and then starts it with the application. Callers reach
 * the manager through getAppManager, which returns null until onApplicationCreate has run.
 */
package com.pririzo.core;

import android.app.Application;
import android.util.Log;

import com.google.gson.Gson;
import com.pririzo.config.ServiceConfig;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

/**
 * Reads the service list (assets/services.json) when the application starts and keeps the
 * AppManager that drives those services.
 */
public class SdkManager {
    private static final String TAG = "HG-SdkManager";
    private static final String SERVICE_LIST = "services.json";

    private static SdkManager instance;

    private Application application;
    private AppManager appManager;

    public static synchronized SdkManager getInstance() {
        if (instance == null) {
            instance = new SdkManager();
        }
        return instance;
    }

    public Application getApplication() {
        return application;
    }

    public AppManager getAppManager() {
        return appManager;
    }

    public void onApplicationCreate(Application application) {
        this.application = application;
        appManager = new AppManager();
        // A missing, empty or malformed file is only logged, and appManager.onApplicationCreate
        // below still runs. Gson parses the whole array before the loop starts, so a parse failure
        // adds no entries.
        try (Reader reader = new InputStreamReader(application.getAssets().open(SERVICE_LIST), StandardCharsets.UTF_8)) {
            for (ServiceConfig config : new Gson().fromJson(reader, ServiceConfig[].class)) {
                Log.d(TAG, "service " + config.getType() + ": " + config.getClassName());
                appManager.initServiceConfig(config);
            }
        } catch (Exception e) {
            Log.e(TAG, "service list can't be read: " + e.getMessage());
        }
        appManager.onApplicationCreate(application);
    }
}
