/*
 * Tracks whether the app is in the foreground from activity resume and pause events, and reports
 * each change to registered listeners. register creates the single instance and hooks it into the
 * Application only once; getInstance returns null until then. Listeners are added and removed
 * through the instance.
 */
package com.obleno.sdk.core;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class LifecycleMonitor implements Application.ActivityLifecycleCallbacks {

    private static LifecycleMonitor instance;

    private List<LifecycleListener> listeners = new ArrayList<>();

    /**
     * Starts true, so the app counts as foreground before any activity event arrives.
     */
    private boolean inForeground = true;

    private LifecycleMonitor() {
    }

    public static LifecycleMonitor getInstance() {
        return instance;
    }

    public static void register(Application application) {
        if (instance == null) {
            instance = new LifecycleMonitor();
            application.registerActivityLifecycleCallbacks(instance);
        }
    }

    public void addListener(LifecycleListener listener) {
        listeners.add(listener);
    }

    public void removeListener(LifecycleListener listener) {
        listeners.remove(listener);
    }

    public boolean isInForeground() {
        return inForeground;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Moving between activities pauses the old one before resuming the new one, so listeners
        // see onBackground followed by onForeground.
        inForeground = true;
        // Null entries are skipped, and a listener added twice is called twice. Adding or removing
        // a listener inside a callback makes this for-each iterator throw
        // ConcurrentModificationException.
        for (LifecycleListener listener : listeners) {
            if (listener != null) {
                listener.onForeground();
            }
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        inForeground = false;
        for (LifecycleListener listener : listeners) {
            if (listener != null) {
                listener.onBackground();
            }
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    public interface LifecycleListener {
        void onForeground();

        void onBackground();
    }

}
