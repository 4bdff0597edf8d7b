/*
 * Records each activity in ActivityStackManager when it is created and removes it when it is
 * destroyed, then has SdkManager read the service list and start the services. The callbacks are
 * registered before SdkManager runs, so activities created after that point are tracked.
 */
package com.pririzo;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.pririzo.core.SdkManager;

/**
 * Starts the services of the service list and keeps ActivityStackManager current.
 */
public class BaseApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // Only creation and destruction change the stack, so the other callbacks are left empty.
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                ActivityStackManager.getInstance().pushActivity(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                ActivityStackManager.getInstance().popActivity(activity);
            }
        });
        // Called last in onCreate, once the lifecycle callbacks are in place.
        SdkManager.getInstance().onApplicationCreate(this);
    }
}
