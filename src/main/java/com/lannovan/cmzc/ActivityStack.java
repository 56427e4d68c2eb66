/*
 * Keeps one process-wide stack of opened activities so they can be closed together. Callers push
 * each activity into the lazily created singleton. finishAllActivities pops every entry and
 * finishes each one not already finishing, which leaves the stack empty.
 */
package com.lannovan.cmzc;

import android.app.Activity;
import android.content.Context;

import java.util.Stack;

/**
 * 打开过的 Activity，用于全部关闭与退出应用
 */
public class ActivityStack {

    private static ActivityStack instance;
    private final Stack<Activity> activities = new Stack<Activity>();

    public static synchronized ActivityStack getInstance() {
        if (instance == null) {
            instance = new ActivityStack();
        }
        return instance;
    }

    public void pushActivity(Activity activity) {
        activities.push(activity);
    }

    public void finishAllActivities() {
        while (!activities.isEmpty()) {
            Activity activity = activities.pop();
            // Activities already finishing are skipped, so finish() is not requested twice.
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    public void exitApp(Context context) {
        finishAllActivities();
    }
}
