/*
 * Reads this app's package info into static fields, formats the install and update times as text,
 * and compares them with values kept in SharePreferenceUtils. init must run before the getters,
 * which otherwise return zero or empty strings, and after SharePreferenceUtils.getInstance,
 * because statistics writes through the editor that call sets. When the stored update time differs
 * from the current one, a cache-clear event is posted on the default EventBus and the new time is
 * stored.
 */
package com.dortabex.Util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.dortabex.EventBus.bridge.BroadcastEvent;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.Date;

public class PackageMgr {
    /**
     * Every method here formats through this one pattern, giving 24-hour text with seconds in
     * year-month-day hour:minute:second order.
     */
    private static SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private static int versionCode = 0;
    private static String pkName = "";
    private static String versionName = "";
    private static String firstInstallTime = "";
    private static String lastUpdateTime = "";

    public static void init(Context context) {


        try {
            PackageManager mPackageManager = context.getPackageManager();
            PackageInfo mPackageInfo = mPackageManager.getPackageInfo(context.getPackageName(), 0);

            // firstInstallTime is epoch milliseconds as a long, which format accepts as a Number.
            firstInstallTime = formatter.format(mPackageInfo.firstInstallTime);
            lastUpdateTime = formatter.format(mPackageInfo.lastUpdateTime);


            pkName = context.getPackageName();
            versionName = mPackageInfo.versionName;
            versionCode = mPackageInfo.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }


        //這段比較特別放在這裡
        statistics();


    }

    public static void statistics() {

        // Only an empty stored value is replaced, so the first install time saved is kept on all
        // later runs.
        if (SharePreferenceUtils.get(SharePreferenceUtils.SHAREPRE_FIRSTINSTALLTIME, "").equals("")) {
            SharePreferenceUtils.put(SharePreferenceUtils.SHAREPRE_FIRSTINSTALLTIME, firstInstallTime);
            LogUtil.i("statistics isn't same firstInstallTime = " + firstInstallTime);
        } else {
            LogUtil.i("statistics is same firstInstallTime");
        }


        // A stored update time that differs, including the empty default on a first run, posts the
        // cache-clear event once and saves the new time so later runs match.
        if (!SharePreferenceUtils.get(SharePreferenceUtils.SHAREPRE_LASTUPDATETIME, "").equals(lastUpdateTime)) {
            EventBus.getDefault().post(new BroadcastEvent<>("EVENT_Webview_ClearCache", null));
            SharePreferenceUtils.put(SharePreferenceUtils.SHAREPRE_LASTUPDATETIME, lastUpdateTime);
            LogUtil.i("statistics isn't Same lastUpdateTime = " + lastUpdateTime);
        } else {
            LogUtil.i("statistics is Same lastUpdateTime");
        }

    }

    public static int getVersionCode() {
        return versionCode;
    }

    public static String getVersionName() {
        return versionName;
    }

    public static String getFirstInstallTime() {
        return firstInstallTime;
    }

    public static String getLastUpdateTime() {
        return lastUpdateTime;
    }

    /**
     * time is epoch milliseconds as text.
     */
    public static String setFormater(String time) {
        // Long.valueOf throws NumberFormatException when time is null or not a plain integer.
        return formatter.format(Long.valueOf(time));
    }

    public static String setFormater(Date d) {
        return formatter.format(d);
    }

    public static String getNowTime() {
        return formatter.format(new Date(System.currentTimeMillis()));
    }
}
