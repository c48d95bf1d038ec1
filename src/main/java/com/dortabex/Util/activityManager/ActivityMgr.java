/*
 * Lifecycle callbacks that keep two static values: the last created or resumed activity, and a
 * count of started but not yet stopped activities that tells whether any is visible.
 */
package com.dortabex.Util.activityManager;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * 记录前台的 Activity 及 App 是否在前台, 由 Activity 生命周期回调维护.
 */
public class ActivityMgr implements Application.ActivityLifecycleCallbacks {
    /**
     * Cleared only when this same activity is destroyed, so destroying any other activity leaves
     * it in place.
     */
    private static Activity sTagActivity;
    /**
     * Incremented on start and decremented on stop. Two starts and one stop give 1, so appIsFont
     * stays true while switching between activities.
     */
    private static int sStartedCount = 0;

    public static Activity getTagActivity() {
        return sTagActivity;
    }

    public static boolean appIsFont() {
        return sStartedCount > 0;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        sTagActivity = activity;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        sStartedCount++;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        sTagActivity = activity;
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        sStartedCount--;
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (sTagActivity == activity) sTagActivity = null;
    }
}
