package com.wdjk.jrweidlib.util;

import android.app.Activity;

import java.util.Stack;

/**
 * Stand-in for the jrweidlib helper library, which no registry serves: the app's live activities.
 */
public class ActivityStack {
    private static final Stack<Activity> activities = new Stack<>();

    public static void addActivity(Activity activity) {
        activities.add(activity);
    }

    public static void removeActivity(Activity activity) {
        activities.remove(activity);
    }
}
