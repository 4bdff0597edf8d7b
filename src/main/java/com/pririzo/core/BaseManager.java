package com.pririzo.core;

import android.app.Activity;

import com.pririzo.core.util.YHFactory;
import com.pririzo.core.YHUtils;
import com.pririzo.interfaces.LifeCycleInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads services by class name and hands the common lifecycle callbacks on to each of them.
 */
public abstract class BaseManager implements LifeCycleInterface {

    protected abstract List<LifeCycleInterface> commonInterfaces();

    /**
     * A new instance of className made with its no-argument constructor, null when the class is
     * missing, can't be made or isn't a T.
     */
    protected <T> T loadService(String className, Class<T> type) {
        Class<?> clazz = YHUtils.loadClass(className);
        if (clazz == null || !type.isAssignableFrom(clazz)) {
            YHFactory.getLogger().error("service %s is not a %s", className, type.getSimpleName());
            return null;
        }
        try {
            return type.cast(clazz.getDeclaredConstructor().newInstance());
        } catch (ReflectiveOperationException e) {
            YHFactory.getLogger().error("service %s can't be made: %s", className, e.getMessage());
            return null;
        }
    }

    /**
     * The services of one kind, in the order they were loaded.
     */
    public <T> List<T> getServices(Class<T> type) {
        List<T> services = new ArrayList<>();
        for (LifeCycleInterface service : commonInterfaces()) {
            if (type.isInstance(service)) {
                services.add(type.cast(service));
            }
        }
        return services;
    }

    @Override
    public void onStart(Activity activity) {
        for (LifeCycleInterface service : commonInterfaces()) {
            service.onStart(activity);
        }
    }

    @Override
    public void onResume(Activity activity) {
        for (LifeCycleInterface service : commonInterfaces()) {
            service.onResume(activity);
        }
    }

    @Override
    public void onStop(Activity activity) {
        for (LifeCycleInterface service : commonInterfaces()) {
            service.onStop(activity);
        }
    }

    @Override
    public void onDestroy(Activity activity) {
        for (LifeCycleInterface service : commonInterfaces()) {
            service.onDestroy(activity);
        }
    }

    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        for (LifeCycleInterface service : commonInterfaces()) {
            service.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
        }
    }
}
