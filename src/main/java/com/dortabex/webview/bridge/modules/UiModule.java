/*
 * Gives the page UI actions: a toast and showing or hiding a progress dialog, each returning an
 * empty string to the bridge.
 */
package com.dortabex.webview.bridge.modules;

import com.dortabex.Util.ViewUtil;
import com.dortabex.Util.activityManager.ActivityMgr;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Ui交互事件
 */
public class UiModule {

    public String toast(Map<String, Object> paramFromJS) {
        try {
            // The map is read as JSON; without "key1", getString throws and no toast is shown.
            String msg = new JSONObject(paramFromJS).getString("key1");
            ViewUtil.toast(msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    public String showProgress(Map<String, Object> paramFromJS) {
        ViewUtil.showProgressDialog(ActivityMgr.getTagActivity());
        return "";
    }

    public String closeProgress(Map<String, Object> paramFromJS) {
        ViewUtil.dismissProgressDialog();
        return "";
    }
}
