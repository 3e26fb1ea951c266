package com.obsavel.videoeditor;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/** The app's open screens (BaseAppCompatActivity registers in onCreate and leaves in onDestroy). */
public class ActivityManager2 {
    private static final ActivityManager2 instance = new ActivityManager2();
    private final List<Activity> activities = new ArrayList<Activity>();

    public static ActivityManager2 getInstance() {
        return instance;
    }

    public void register(Activity activity) {
        activities.add(activity);
    }

    public void unregister(Activity activity) {
        activities.remove(activity);
    }
}
