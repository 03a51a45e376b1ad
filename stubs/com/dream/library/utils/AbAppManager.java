// Stand-in for the com.dream.library utility library, which no registry serves: written from this app's calls.
package com.dream.library.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Stack of the live activities. Activities add themselves when created and remove themselves
 * when destroyed.
 */
public class AbAppManager {

    private static final AbAppManager INSTANCE = new AbAppManager();

    private final List<Activity> mActivities = new ArrayList<>();

    private AbAppManager() {
    }

    public static AbAppManager getAbAppManager() {
        return INSTANCE;
    }

    public void addActivity(Activity activity) {
        if (activity != null && !mActivities.contains(activity)) {
            mActivities.add(activity);
        }
    }

    public void removeActivity(Activity activity) {
        mActivities.remove(activity);
    }

    /**
     * Finishes every live activity whose class is one of the given classes. Classes that are not
     * activities match nothing and are ignored.
     */
    public void finishActivity(Class<?>... classes) {
        if (classes == null) {
            return;
        }
        // finish() can lead to removeActivity, so work on a copy.
        for (Activity activity : new ArrayList<>(mActivities)) {
            for (Class<?> cls : classes) {
                if (cls != null && activity.getClass() == cls) {
                    if (!activity.isFinishing()) {
                        activity.finish();
                    }
                    break;
                }
            }
        }
    }
}
