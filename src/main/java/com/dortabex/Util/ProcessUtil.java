/*
 * Finds the current process name and tries to kill other apps' background processes, returning the
 * packages that no longer appear as running. Below Android N it lists processes through the
 * AndroidProcesses library; from N on it uses usage stats, but only when hasUsageStatesEnable
 * finds recent records. Each path kills every other package it finds, records it, then queries
 * again and drops any package still seen, so the result holds only packages that look stopped.
 */
package com.dortabex.Util;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresPermission;
import android.text.TextUtils;

import com.jaredrummler.android.processes.AndroidProcesses;
import com.jaredrummler.android.processes.models.AndroidAppProcess;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ProcessUtil {

    /**
     * Matches this process id against the running list and returns an empty string when no entry
     * matches.
     */
    public static String getCurrentProcessName(Context context) {
        String processName = "";
        int pid = android.os.Process.myPid();
        ActivityManager myActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo process : myActivityManager.getRunningAppProcesses()) {
            if (process.pid == pid) {
                processName = process.processName;
                break;
            }
        }
        return processName;
    }

    // Minimum permission to KILL_BACKGROUND_PROCESSES
    @RequiresPermission(Manifest.permission.KILL_BACKGROUND_PROCESSES)
    public static Set<String> killAllBackgroundProcesses(Context context) {
        Set<String> remainPackages = new HashSet<>();
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Below N the process list comes from AndroidProcesses; the later branch needs usage
        // records to find any package.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            List<AndroidAppProcess> runningApps = AndroidProcesses.getRunningAppProcesses();
            String currentProcessName = getCurrentProcessName(context);
            for (AndroidAppProcess rprocess : runningApps) {
                // Skips entries whose name equals this app's current process name, so this process
                // is not targeted.
                if (!TextUtils.equals(rprocess.name, currentProcessName)) {
                    activityManager.killBackgroundProcesses(rprocess.getPackageName());
                    // Each targeted package is added before the re-query, which then removes those
                    // still running.
                    remainPackages.add(rprocess.getPackageName());
                }
            }
            // Re-query to keep only the packages that are no longer running
            for (AndroidAppProcess rprocess : AndroidProcesses.getRunningAppProcesses()) {
                remainPackages.remove(rprocess.getPackageName());
            }

        } else if (hasUsageStatesEnable(context)) {
            long now = System.currentTimeMillis();
            UsageStatsManager mUsageStatsManager = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
            // Looks back 600000 ms, ten minutes, for packages with usage records, excluding this
            // app by package name below.
            List<UsageStats> uss = mUsageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_BEST, now - BaseConstants.TimeSetting.DETECT_ACTIVE_BG_PROCESS_DURATION, now);
            if (uss != null && uss.size() > 0) {
                for (UsageStats urp : uss) {
                    if (!TextUtils.equals(urp.getPackageName(), context.getPackageName())) {
                        activityManager.killBackgroundProcesses(urp.getPackageName());
                        remainPackages.add(urp.getPackageName());
                    }
                }
                // The second query covers the time since the first; any package used in it is
                // still running and is removed from the result.
                uss = mUsageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_BEST, now, System.currentTimeMillis());
                // Only packages seen in this later window are removed, so one with no activity
                // since now stays in the set.
                if (uss != null && uss.size() > 0) {
                    for (UsageStats usp : uss) {
                        remainPackages.remove(usp.getPackageName());
                    }
                }
            }
        }

        // Empty when nothing was targeted or every targeted package showed up again in the second
        // check.
        return remainPackages;
    }

    /**
     * Returns true below Lollipop without checking; from Lollipop on, true only when the last ten
     * minutes hold at least one usage record, and an empty list, as returned without usage access
     * or with no recent use, gives false.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static boolean hasUsageStatesEnable(Context context) {
        boolean hasUA = true;
        // Android after Android L
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            long ts = System.currentTimeMillis();
            UsageStatsManager mUsageStatsManager = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
            List<UsageStats> usageStatsList = mUsageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_BEST, ts - BaseConstants.TimeSetting.DETECT_ACTIVE_BG_PROCESS_DURATION, ts);
            if (usageStatsList == null || usageStatsList.isEmpty()) {
                hasUA = false;
            }
        }

        return hasUA;
    }

}
