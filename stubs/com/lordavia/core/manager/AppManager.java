/*
 * Stand-in for the maker's core module (com.lordavia.core, not served by any registry here):
 * keeps track of the app's activities, so that exit() finishes them all.
 */
package com.lordavia.core.manager;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public final class AppManager {

    private static final List<WeakReference<Activity>> activities = new ArrayList<>();
    private static WeakReference<Activity> currentActivity;
    private static Application application;

    private static final Application.ActivityLifecycleCallbacks tracker = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            add(activity);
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
            remove(activity);
        }
    };

    private AppManager() {
    }

    /**
     * Starts tracking the app's activities, beginning with the given one.
     */
    public static synchronized void init(Activity activity) {
        Application app = activity.getApplication();
        if (application != app) {
            if (application != null) {
                application.unregisterActivityLifecycleCallbacks(tracker);
            }
            activities.clear();
            application = app;
            app.registerActivityLifecycleCallbacks(tracker);
        }
        add(activity);
    }

    public static synchronized void setCurrentActivity(WeakReference<Activity> activity) {
        currentActivity = activity;
    }

    /**
     * Exits the app: finishes every activity it has open, the given one last.
     */
    public static synchronized void exit(Activity activity) {
        for (WeakReference<Activity> ref : new ArrayList<>(activities)) {
            Activity a = ref.get();
            if (a != null && a != activity && !a.isFinishing()) {
                a.finish();
            }
        }
        activities.clear();
        currentActivity = null;
        activity.finish();
    }

    private static synchronized void add(Activity activity) {
        for (WeakReference<Activity> ref : activities) {
            if (ref.get() == activity) {
                return;
            }
        }
        activities.add(new WeakReference<Activity>(activity));
    }

    private static synchronized void remove(Activity activity) {
        for (int i = activities.size() - 1; i >= 0; i--) {
            Activity a = activities.get(i).get();
            if (a == null || a == activity) {
                activities.remove(i);
            }
        }
    }
}
