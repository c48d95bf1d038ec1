/*
 * Lets the page read a shared preference named by the "key" entry of its data, with an
 * empty-string default.
 */
package com.dortabex.webview.bridge.modules;

import com.dortabex.Util.SharePreferenceUtils;

import java.util.Map;

public class CacheModule {
    public String get(Map<String, Object> paramFromJS) {

        String value = (String) SharePreferenceUtils.get((String) paramFromJS.get("key"), "");
        return value;
    }
}
