package com.pririzo;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's live activities, the newest last. BaseApplication keeps it current.
 */
public class ActivityStackManager {
    private static ActivityStackManager instance;

    private final List<Activity> activities = new ArrayList<>();

    public static synchronized ActivityStackManager getInstance() {
        if (instance == null) {
            instance = new ActivityStackManager();
        }
        return instance;
    }

    /**
     * Puts the activity on top; one already on the stack moves there.
     */
    public synchronized void pushActivity(Activity activity) {
        activities.remove(activity);
        activities.add(activity);
    }

    public synchronized void popActivity(Activity activity) {
        activities.remove(activity);
    }

    public synchronized Activity currentActivity() {
        return activities.isEmpty() ? null : activities.get(activities.size() - 1);
    }

    /**
     * The newest live activity of that class, null when there is none.
     */
    public static Activity getActivity(Class<?> activityClass) {
        ActivityStackManager manager = getInstance();
        synchronized (manager) {
            for (int i = manager.activities.size() - 1; i >= 0; i--) {
                if (manager.activities.get(i).getClass() == activityClass) {
                    return manager.activities.get(i);
                }
            }
        }
        return null;
    }
}
