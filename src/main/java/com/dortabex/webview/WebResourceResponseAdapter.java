package com.dortabex.webview;

import com.tencent.smtt.export.external.interfaces.WebResourceResponse;

/**
 * An android.webkit.WebResourceResponse from the cache interceptor as X5's WebResourceResponse;
 * null stays null so the web engine loads the request itself.
 */
public class WebResourceResponseAdapter {

    public static WebResourceResponse adapter(android.webkit.WebResourceResponse response) {
        if (response == null) {
            return null;
        }
        return new WebResourceResponse(response.getMimeType(), response.getEncoding(), response.getStatusCode(),
                response.getReasonPhrase(), response.getResponseHeaders(), response.getData());
    }
}
