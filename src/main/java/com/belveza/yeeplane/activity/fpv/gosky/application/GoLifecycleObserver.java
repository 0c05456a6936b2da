package com.belveza.yeeplane.activity.fpv.gosky.application;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.OnLifecycleEvent;
import android.util.Log;

/**
 * Follows the whole app, not one activity, going to the foreground and the background.
 */
public class GoLifecycleObserver implements LifecycleObserver {
    private static final String TAG = "GoLifecycleObserver";

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onForeground() {
        Log.d(TAG, "app in foreground");
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onBackground() {
        Log.d(TAG, "app in background");
    }
}
