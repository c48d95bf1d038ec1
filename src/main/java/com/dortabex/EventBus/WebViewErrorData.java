/*
 * Immutable pair of a WebView load error code and the failing URL; only the URL can be read back.
 */
package com.dortabex.EventBus;

/**
 * WebView 載入錯誤: 錯誤碼與出錯的網址
 */
public class WebViewErrorData {
    private int errorCode;
    private String errorUrl;

    public WebViewErrorData(int errorCode, String errorUrl) {
        this.errorCode = errorCode;
        this.errorUrl = errorUrl;
    }

    public String getErrorUrl() {
        return errorUrl;
    }
}
