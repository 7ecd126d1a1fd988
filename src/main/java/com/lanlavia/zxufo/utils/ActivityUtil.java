package com.lanlavia.zxufo.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Registry of the screens that are open, in the order they were created.
 */
public class ActivityUtil {
    /**
     * An unsynchronized list: call add and remove from one thread only.
     */
    private static final List<Activity> activities = new ArrayList<>();

    public static void addActivity(Activity activity) {
        activities.add(activity);
    }

    public static void removeActivity(Activity activity) {
        // Removes one occurrence; an unregistered screen is ignored.
        activities.remove(activity);
    }
}
