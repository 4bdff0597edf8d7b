package com.pririzo.interfaces;

import android.app.Activity;

/**
 * Activity lifecycle callbacks that the main activity hands on to every service.
 */
public interface LifeCycleInterface {
    void onStart(Activity activity);

    void onResume(Activity activity);

    void onStop(Activity activity);

    void onDestroy(Activity activity);

    void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults);
}
