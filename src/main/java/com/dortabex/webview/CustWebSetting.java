/*
 * Applies one fixed configuration to a WebView and wires in this package's clients. The
 * constructor calls SettingInfo, which sets caching, storage, JavaScript and cookie options and
 * installs a CustWebviewClient plus a CustChromeClient carrying the image listener. It also
 * exposes the web client's bridge to pages as AppBridge and routes downloads to an external
 * activity. release detaches the listener from that chrome client.
 */
package com.dortabex.webview;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.dortabex.Util.BaseConstants;
import com.dortabex.Util.LogUtil;
import com.dortabex.Util.ZProgressbar;
import com.dortabex.Util.activityManager.ActivityMgr;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;

public class CustWebSetting {
    WebView webView;
    WebSettings webSettings;
    ZProgressbar WebLoading;

    private CustChromeClient chromeClient;

    private final CustChromeClient.CustSelectImageListener listener;

    public CustWebSetting(WebView webView, ZProgressbar WebLoading,
                          CustChromeClient.CustSelectImageListener listener) {
        this.WebLoading = WebLoading;

        this.webView = webView;
        webSettings = this.webView.getSettings();

        this.listener = listener;
        // Called last so that the fields it reads are already assigned.
        SettingInfo();

    }

    public void SettingInfo() {
        this.webSettings.setAppCacheEnabled(true);
        this.webSettings.setUseWideViewPort(true);
        this.webSettings.setDatabaseEnabled(true);
        this.webSettings.setEnableSmoothTransition(true);
        this.webSettings.setSaveFormData(true);
        this.webSettings.setSavePassword(false);
        this.webSettings.setUseWebViewBackgroundForOverscrollBackground(false);


        // Together with the automatic window opening set below, this lets window.open reach
        // CustChromeClient.onCreateWindow, which configures its child WebView with this same
        // class.
        this.webSettings.setSupportMultipleWindows(true);
        this.webSettings.setUseWideViewPort(true);
        this.webSettings.setLoadWithOverviewMode(true);

        this.webSettings.setBlockNetworkImage(false);
        this.webSettings.setBlockNetworkLoads(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.webSettings
                    .setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

        this.webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        // Pages are always fetched from the network rather than from the HTTP cache.
        this.webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        this.webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        this.webSettings.setDomStorageEnabled(true);
        this.webSettings.setAllowFileAccess(true);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Third-party cookie acceptance is set per view and exists only from API 21.
            cookieManager.setAcceptThirdPartyCookies(this.webView, true);
        }

        CustWebviewClient webviewClient = new CustWebviewClient();
        this.webView.setWebViewClient(webviewClient);
        this.chromeClient = new CustChromeClient(WebLoading);
        this.chromeClient.setClientCallback(listener);

        this.webView.setWebChromeClient(chromeClient);

        // This name must match the AppBridge object that the localStorage scripts in
        // CustLocalStorageManager call.
        this.webView.addJavascriptInterface(webviewClient.mBridge, "AppBridge");

        // Downloads are not saved in the app: the URL is handed to any activity that can view it,
        // and when none exists the error is only logged.
        this.webView.setDownloadListener((url, userAgent, contentDisposition, mimetype, contentLength) -> {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setData(Uri.parse(url));
            try {
                ActivityMgr.getTagActivity().startActivity(intent);
            } catch (ActivityNotFoundException e) {
                LogUtil.i(e.toString());
            }
        });

        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)) {
            // Remote debugging of page content follows the build constant.
            WebView.setWebContentsDebuggingEnabled(BaseConstants.AppInfo.WebContentsOpen);
        }
    }

    public void release() {
        // The WebView keeps this chrome client; only its image listener is removed, so
        // file-chooser requests are no longer forwarded.
        this.chromeClient.removeClientCallback();
    }
}
