/*
 * Copies selected localStorage entries of the page into preferences and writes them back into a
 * later page by running JavaScript in the WebView. Both scripts call the page's AppBridge object,
 * which CustWebSetting registers, to read values from its CacheModule. Backup results arrive
 * asynchronously in the evaluateJavascript callback. clearLocalStorage removes the saved lists,
 * all WebStorage data and the current page's localStorage.
 */
package com.dortabex.webview;

import android.text.TextUtils;

import com.dortabex.Util.Constants;
import com.dortabex.Util.LogUtil;
import com.dortabex.Util.SharePreferenceUtils;
import com.dortabex.Util.Utils;
import com.google.gson.reflect.TypeToken;
import com.tencent.smtt.sdk.WebStorage;
import com.tencent.smtt.sdk.WebView;

import java.util.Map;

public class CustLocalStorageManager {
    private static CustLocalStorageManager sInstance = null;
    /**
     * Copies every key when is_rent_site is 'true', otherwise only sid and tid. Keys and values
     * are URI-encoded before being joined with ';', so semicolons inside them survive, and
     * substr(1) drops the leading ';'. Example: sid=a and tid=b give storage_keys 'sid;tid' and
     * storage_vals 'a;b'.
     */
    private static final String BACKUP_JAVASCRIPT = "javascript:(function() { " +
            "console.log('backup LocalStorage in App'); " +
            "var is_rent_site = AppBridge.invoke(JSON.stringify({service: 'CacheModule', method: 'get', data:{key: 'is_rent_site'}}));" +
            "var local_storage_keys = '';" +
            "var local_storage_vals = '';" +
            "console.log(`is_rent_site = ${is_rent_site}`);" +
            "for (var key in localStorage) { " +
            "  if(is_rent_site === 'true' || key === 'sid' || key == 'tid') {" +
            "    local_storage_keys = local_storage_keys + ';' + encodeURIComponent(key);" +
            "    local_storage_vals = local_storage_vals + ';' + encodeURIComponent(localStorage.getItem(key));" +
            "  }" +
            "}" +
            "console.log(`local_storage_keys = ${local_storage_keys}`);" +
            "console.log(`local_storage_vals = ${local_storage_vals}`);" +
            "local_storage_keys=local_storage_keys.substr(1);" +
            "local_storage_vals=local_storage_vals.substr(1);" +
            "return {storage_keys:local_storage_keys, storage_vals:local_storage_vals}" +
            "})()";

    /**
     * Reads both lists through AppBridge and decodes them pairwise by index. A value of 'null' is
     * skipped; that is what encodeURIComponent yields for a key whose getItem returned null at
     * backup time.
     */
    private static final String RESTORE_JAVASCRIPT = "javascript:(function(local_storage_keys, local_storage_vals) { " +
            "var local_storage_keys = AppBridge.invoke(JSON.stringify({service: 'CacheModule', method: 'get', data:{key: 'storage_keys'}}));" +
            "var local_storage_vals = AppBridge.invoke(JSON.stringify({service: 'CacheModule', method: 'get', data:{key: 'storage_vals'}}));" +
            "var key_ary = local_storage_keys.split(';');" +
            "var val_ary = local_storage_vals.split(';');" +
            "for(var i = 0; i < key_ary.length ; i++) {" +
            "  if(val_ary[i] === 'null') continue;" +
            "  localStorage.setItem(decodeURIComponent(key_ary[i]), decodeURIComponent(val_ary[i]));" +
            "}" +
            "console.log(`sid = ${localStorage.getItem(\"sid\")}, tid=${localStorage.getItem(\"tid\")}`);" +
            "console.log('LocalStorage restore finished...');" +
            "})()";

    /**
     * Clears localStorage only for the origin of the page currently loaded.
     */
    private static final String CLEAR_JAVASCRIPT = "javascript:(function() { localStorage.clear();})()";

    public static CustLocalStorageManager getsInstance() {
        if(sInstance == null)
            sInstance = new CustLocalStorageManager();
        return sInstance;
    }

    public void backupLocalStorage(WebView webView) {
        // The rent-site flag is saved before the script runs.
        SharePreferenceUtils.put(SharePreferenceUtils.SHAREPRE_IS_RENT_SITE, Constants.IS_RENT_SITE);
        // The callback runs after the script completes, so the two preferences change only later,
        // and only when the script returned an object.
        webView.evaluateJavascript(BACKUP_JAVASCRIPT, (String value)->{
            // Guards against an empty result and against the string 'null' that evaluateJavascript
            // reports for a null script result. The map keys match the object the script returns.
            if((TextUtils.isEmpty(value) == false) && value.equals("null") == false) {
                Map<String, String> map = Utils.fromJson(value, new TypeToken<Map<String, String>>(){}.getType());
                SharePreferenceUtils.put(SharePreferenceUtils.SHAREPRE_LOCALSTORAGE_KEYS, map.get("storage_keys"));
                SharePreferenceUtils.put(SharePreferenceUtils.SHAREPRE_LOCALSTORAGE_VALUES, map.get("storage_vals"));
            }
        });
    }

    public void restoreLocalStorage(WebView webView) {
        String local_storage_keys = (String)SharePreferenceUtils.get(SharePreferenceUtils.SHAREPRE_LOCALSTORAGE_KEYS,"");
        String local_storage_vals = (String)SharePreferenceUtils.get(SharePreferenceUtils.SHAREPRE_LOCALSTORAGE_VALUES,"");
        // Nothing runs when no keys were backed up.
        if(TextUtils.isEmpty(local_storage_keys) == false) {
            String restore_js = String.format(RESTORE_JAVASCRIPT, local_storage_keys, local_storage_vals);
            webView.evaluateJavascript(restore_js, (String value) -> {
                LogUtil.d(value);
            });
        }
    }

    public void clearLocalStorage(WebView webView) {
        SharePreferenceUtils.remove(SharePreferenceUtils.SHAREPRE_LOCALSTORAGE_KEYS);
        SharePreferenceUtils.remove(SharePreferenceUtils.SHAREPRE_LOCALSTORAGE_VALUES);

        // Drops stored web data for all origins, then clears localStorage in the page currently
        // loaded.
        WebStorage.getInstance().deleteAllData();
        webView.evaluateJavascript(CLEAR_JAVASCRIPT, (String value) -> {
            LogUtil.d(value);
        });
    }
}
