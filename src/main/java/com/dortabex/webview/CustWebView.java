/*
 * WebView subclass that reports each URL passed to loadUrl to its CustWebviewClient before
 * loading, and offers a teardown method. The constructors pass their arguments unchanged to the
 * base class.
 */
package com.dortabex.webview;

import android.content.Context;
import android.util.AttributeSet;

import com.tencent.smtt.sdk.WebView;

import java.util.Map;

public class CustWebView extends WebView {

    public CustWebView(Context context) {
        super(context);
    }

    public CustWebView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public CustWebView(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
    }

    public CustWebView(Context context, AttributeSet attributeSet, int defStyle, boolean privateBrowsing) {
        super(context, attributeSet, defStyle, privateBrowsing);
    }

    public CustWebView(Context context, AttributeSet attributeSet, int defStyle, Map<String, Object> javaScriptInterfaces, boolean privateBrowsing) {
        super(context, attributeSet, defStyle, javaScriptInterfaces, privateBrowsing);
    }

    @Override
    public void loadUrl(String url) {
        //先把要loading的url设置到webviewclient中
        if(getWebViewClient() instanceof CustWebviewClient) {
            CustWebviewClient wvClient = (CustWebviewClient)getWebViewClient();
            wvClient.addPageUrl(url);
        }
        super.loadUrl(url);
    }

    public void release() {
        // Blank content replaces the page before the history is cleared and the view destroyed, so
        // the view must not be used after release.
        this.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
        this.clearHistory();

        this.destroy();
    }
}
