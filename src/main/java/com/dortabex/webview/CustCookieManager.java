/*
 * Saves the cookies of one URL's domain into a single preference entry and later writes them back,
 * or wipes both the preference and the WebView cookie store. backupCookie overwrites any previous
 * backup. restoreCookie applies whatever was saved to the domain of the URL it is given, which
 * need not be the domain that was backed up.
 */
package com.dortabex.webview;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.dortabex.Util.SharePreferenceUtils;
import com.dortabex.Util.Utils;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.CookieSyncManager;

/*
 * cookie manager 用于webview的cookies储存与提取
 */
public class CustCookieManager {
    private static CustCookieManager sInstance = null;

    /**
     * Created lazily on the first call; later calls return the same instance.
     */
    public static CustCookieManager getsInstance() {
        if(sInstance == null)
            sInstance = new CustCookieManager();
        return sInstance;
    }

    public void backupCookie(Context context, String url) {
        String curDomain = Utils.getDomain(url);
        // The sync manager is created before the cookie store is used; restoreCookie needs it
        // because its sync call goes through CookieSyncManager.getInstance.
        CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        // getCookie returns all pairs as one string such as 'a=1; b=2', which is stored as is.
        String cookie = cookieManager.getCookie(curDomain);
        SharePreferenceUtils.put(SharePreferenceUtils.SHAREPRE_COOKIE, cookie);
    }

    public void restoreCookie(Context context, String url) {
        CookieSyncManager.createInstance(context);
        String curDomain = Utils.getDomain(url);
        CookieManager cookieManager = CookieManager.getInstance();
        String backupCookie = (String)SharePreferenceUtils.get(SharePreferenceUtils.SHAREPRE_COOKIE,"");
        if(!TextUtils.isEmpty(backupCookie)) {
            // Example: 'sid=abc; tid=1' gives 'sid=abc' and ' tid=1', and the leading space stays
            // part of the second name.
            String[] cookieArray = backupCookie.split(";");
            for (int i = 0; i < cookieArray.length; i++) {
                int index = cookieArray[i].indexOf("=");
                String preCookieName = cookieArray[i].substring(0, Math.max(index, 0));  // no "=": a nameless cookie
                String preCookieValue = cookieArray[i].substring(index + 1);
                String valuePair = preCookieName + "=" + preCookieValue;  // valuePair like : name1=value1
                cookieManager.setCookie(curDomain, valuePair);
            }
            // Flushes the cookies just set so they persist.
            CookieSyncManager.getInstance().sync();
        }
    }

    public void clearCookie() {
        CookieManager cookieManager = CookieManager.getInstance();
        SharePreferenceUtils.remove(SharePreferenceUtils.SHAREPRE_COOKIE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Passing null skips the completion callback, so removal may finish after this method
            // returns.
            cookieManager.removeAllCookies(null);
        } else {
            cookieManager.removeAllCookie();
        }
    }
}
