/*
 * Receives local-storage keys and values from the page as two strings and returns an empty string.
 */
package com.dortabex.webview.bridge.modules;

import com.dortabex.Util.LogUtil;

import java.util.Map;

/**
 * H5调用Java
 */
public class WebModule {

    /**
     * H5获取LocalStorage键值对
     */
    public String backupLocalStorage(Map<String, Object> paramFromJS) {

        // A missing entry yields null here, and the split below then throws.
        String storage_keys = (String) paramFromJS.get("storage_keys");
        String storage_vals = (String) paramFromJS.get("storage_vals");
        storage_keys.split(";");
        storage_vals.split(";");
        LogUtil.d("");
        return "";
    }
}
