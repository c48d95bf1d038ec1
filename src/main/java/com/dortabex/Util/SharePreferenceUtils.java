/*
 * Wraps one SharedPreferences file and one shared Editor behind static typed put and get calls
 * keyed by the constants here. getInstance must run first: it opens the file once and makes a new
 * Editor on each call, while put, remove and clear write through that editor and then commit
 * synchronously in finish. get picks the typed getter from the type of its default value and
 * returns that default unchanged when the file is not open yet.
 */
package com.dortabex.Util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;
import java.util.Set;

public class SharePreferenceUtils {
    //-----------SharePrefere項目參數------------

    private static SharedPreferences sharedPreferences;
    /**
     * Replaced on every getInstance call and null until the first one, so writing before that call
     * throws.
     */
    private static SharedPreferences.Editor editor;

    public static final String SHAREPRE_NAME = "sharePreName";
    public static final String SHAREPRE_OPENAPPCOUNT = "OpenAppCount";//使用者開啟App幾次
    public static final String SHAREPRE_COOKIE = "cookie";
    public static final String SHAREPRE_SETTAG = "setTag";
    public static final String SHAREPRE_MJSTRINGDATA = "MjStringData";
    public static final String SHAREPRE_LASTUPDATETIME = "lastUpdateTime";
    public static final String SHAREPRE_FIRSTINSTALLTIME = "firstInstallTime";
    public static final String SHAREPRE_PATCHVERSION = "patchVersion";
    public static final String SHAREPRE_PATCHERRORLIST = "downloadPatchErrorList";
    public static final String SHAREPRE_IS_RENT_SITE = "is_rent_site";
    public static final String SHAREPRE_LOCALSTORAGE_KEYS = "storage_keys";
    public static final String SHAREPRE_LOCALSTORAGE_VALUES = "storage_vals";
    public static final String SHAREPRE_AUTOROUTES = "autoRoutes";
    public static final String SHAREPRE_BTNCOLOREYWORDS = "BtnColorKeywords";
    public static final String SHAREPRE_PAYMENTSKEYWORDS = "PaymentsKeywords";
    public static final String SHAREPRE_LAST_REFRESH_DOMAIN_LIST_TIMESTAMP = "lastRefreshDomainListTimestamp";

    /**
     * 建立SharedPreference實體
     *
     * @param context
     * @param SHAREPRE_NAME //sharedpreference名字,預留多SharedPreference體
     * @return
     */
    public static SharedPreferences getInstance(Context context, String SHAREPRE_NAME) {
        // Only the first name passed opens a file; later calls with another name still return that
        // first file.
        if (sharedPreferences == null) {
            sharedPreferences = context.getSharedPreferences(SHAREPRE_NAME, context.MODE_PRIVATE);
        }
        // A fresh editor each call; anything left uncommitted on the previous one is not written.
        editor = sharedPreferences.edit();
        return sharedPreferences;
    }
    /*

***************************************存入值*******************************************************
     */

    /**
     * Put a value to be stored in the SharedPrefences
     *
     * @param key   The name of the preference to modify
     * @param value The new object to associate with the preference
     */
    public static void put(String key, Object value) {

        // The value's runtime type picks the editor method, for example an Integer goes to putInt
        // and a Long to putLong.
        if (value instanceof Boolean) {
            editor.putBoolean(key, (boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (int) value);
        } else if (value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (float) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (long) value);
        } else {
            try {
                // Anything unmatched above, null included, is cast to a string set; a value that
                // is not a Set throws ClassCastException, which is caught and logged before finish
                // still commits.
                editor.putStringSet(key, (Set<String>) value);
            } catch (ClassCastException e) {
                e.printStackTrace();
            }

        }
        // Commits after every put, so each call waits for the write to disk.
        finish();

    }
    /*

***************************************取出值*******************************************************
     */

    /**
     * Get a specific object default specified
     *
     * @param key          The name of the preference to retrieve
     * @param defaultValue Value to return if this preference does not exist
     * @return Returns the preference value if it exists, or defValue. If this is
     * not of the type you expect, returns defValue.
     */
    public static Object get(String key, Object defaultValue) {

        // Before getInstance has run, every key logs a line and the default comes back unchanged.
        if (sharedPreferences == null) {
            LogUtil.i("sharedPreferences has not " + key);
        } else {

            // Example: get(key, "") reads a String and get(key, 0) an int; a stored value of
            // another type makes the Android getter throw ClassCastException, which only the last
            // branch catches.
            if (defaultValue instanceof String) {
                return sharedPreferences.getString(key, (String) defaultValue);
            } else if (defaultValue instanceof Integer) {
                return sharedPreferences.getInt(key, (Integer) defaultValue);
            } else if (defaultValue instanceof Boolean) {
                return sharedPreferences.getBoolean(key, (Boolean) defaultValue);
            } else if (defaultValue instanceof Float) {
                return sharedPreferences.getFloat(key, (Float) defaultValue);
            } else if (defaultValue instanceof Long) {
                return sharedPreferences.getLong(key, (Long) defaultValue);
            } else {
                try {
                    // A null default lands here; when the stored value is not a string set, the
                    // catch reads it as a String instead.
                    return sharedPreferences.getStringSet(key, (Set<String>) defaultValue);
                } catch (Exception e) {
                    e.printStackTrace();
                    return sharedPreferences.getString(key, null);
                }

            }
        }
        return defaultValue;
    }

    public static void finish() {
        if (sharedPreferences != null && editor != null) {
            // commit writes synchronously; its boolean result is not used here.
            editor.commit();
        }
    }

    /**
     * Like put, this needs getInstance first because editor is null until then.
     */
    public static void remove(String key) {
        editor.remove(key);
        finish();
    }

    public static void clear() {
        editor.clear();
        finish();
    }

    /**
     * Instance method, unlike the rest, but it reads the static file, so it works from any
     * instance once getInstance has run.
     */
    public void logList() {
        Map<String, ?> map = sharedPreferences.getAll();
        for (Map.Entry<String, ?> entry : map.entrySet()) {
            LogUtil.i(entry.getKey() + " : " + entry.getValue().toString());
        }
    }
}
