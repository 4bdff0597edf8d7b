/*
 * Routes app-level calls to pluggable services, one per type string, each loaded from a service
 * config. initServiceConfig has to run for every service before the lifecycle callbacks, because
 * onApplicationCreate, onCreate, Login and QuitApp only reach services already in the map. The
 * lifecycle methods fan out to every mapped service, while Login and QuitApp each pick one service
 * by highest Priority(). The list returned by commonInterfaces hands the services to BaseManager's
 * shared dispatch.
 */
package com.pririzo.core;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

import com.pririzo.AppActivity;
import com.pririzo.baseservice.BaseAppService;
import com.pririzo.config.ServiceConfig;
import com.pririzo.interfaces.AppInterface;
import com.pririzo.interfaces.LifeCycleInterface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppManager extends BaseManager implements AppInterface {

    private static final String TAG = "HG-AppManager";

    /**
     * Keyed by config type; a second config with the same type replaces the earlier entry here.
     */
    private Map<String, BaseAppService> appServiceMap = new HashMap<>();
    /**
     * Unlike the map, this list keeps every loaded service, including one whose type was later
     * replaced in the map.
     */
    private List<LifeCycleInterface> lifeCycleInterfaces = new ArrayList<>();

    @Override
    public void initServiceConfig(ServiceConfig serviceConfig) {
        BaseAppService baseAppService = loadService(serviceConfig.getClassName(), BaseAppService.class);
        appServiceMap.put(serviceConfig.getType(), baseAppService);
        lifeCycleInterfaces.add(baseAppService);
        baseAppService.initServiceConfig(serviceConfig);
    }

    @Override
    public void onApplicationCreate(Application application) {
        for (BaseAppService baseAppService : appServiceMap.values()) {
            baseAppService.onApplicationCreate(application);
        }
    }

    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState) {
        for (BaseAppService baseAppService : appServiceMap.values()) {
            baseAppService.onCreate(activity, savedInstanceState);
        }
    }

    @Override
    protected List<LifeCycleInterface> commonInterfaces() {
        return lifeCycleInterfaces;
    }


    @Override
    public boolean Login(Activity activity) {
        BaseAppService appService = null;
        String selectedType = "";
        // Picks the service with the highest Priority(); the comparison is strict, so on a tie the
        // one met first in HashMap iteration order wins.
        for (String type : appServiceMap.keySet()) {
            if (appService == null) {
                appService = appServiceMap.get(type);
                selectedType = type;
            } else if (appServiceMap.get(type).Priority() > appService.Priority()) {
                appService = appServiceMap.get(type);
                selectedType = type;
            }
        }
        Log.d(TAG, "*** Login: " + selectedType);
        // An empty map leaves appService null, so the call returns false after logging an empty
        // type.
        return appService != null && appService.Login(activity);
    }


    @Override
    public boolean onKeyDown(Activity activity, int keyCode, KeyEvent event) {
        // Only the first registered service handles the key event
        for (String type : appServiceMap.keySet()) {
            Log.d(TAG, "*** onKeyDown: " + type);
            return appServiceMap.get(type).onKeyDown(activity, keyCode, event);
        }
        // Reached only when no service is registered.
        return false;
    }

    @Override
    public void QuitApp(Activity activity) {
        if (appServiceMap.isEmpty()) {
            // 未接入任何sdk直接退回系统界面
            AppActivity.appActivity().QuitAppByDebug(activity);
            return;
        }

        // The empty case has already returned, so a service is chosen here by the same
        // highest-Priority rule as Login.
        BaseAppService appService = null;
        String selectedType = "";
        for (String type : appServiceMap.keySet()) {
            if (appService == null) {
                appService = appServiceMap.get(type);
                selectedType = type;
            } else if (appServiceMap.get(type).Priority() > appService.Priority()) {
                appService = appServiceMap.get(type);
                selectedType = type;
            }
        }
        Log.d(TAG, "*** QuitApp: " + selectedType);
        appService.QuitApp(activity);
    }

    @Override
    public int Priority() {
        // The manager's own priority; the selection loops above compare only the services'
        // priorities.
        return 0;
    }
}
