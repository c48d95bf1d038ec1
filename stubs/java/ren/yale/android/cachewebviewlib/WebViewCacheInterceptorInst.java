/*
 * Stand-in for the web cache library ren.yale.android.cachewebviewlib, which is not served:
 * only the members the app calls. Web requests (http/https GET) are fetched through OkHttp with its
 * disk Cache in a folder under the app's cache dir; responses that are not HTML and carry no
 * Cache-Control are kept a day. Forced mode answers from the cache only. Answers are
 * android.webkit.WebResourceResponse, or null to let the web engine load the request itself.
 */
package ren.yale.android.cachewebviewlib;

import android.util.Log;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Cache;
import okhttp3.CacheControl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class WebViewCacheInterceptorInst {
    private static final WebViewCacheInterceptorInst sInstance = new WebViewCacheInterceptorInst();

    private OkHttpClient mClient;
    private Cache mCache;
    private File mCacheDir;
    private boolean mForce;
    private boolean mDebug;
    private String mUserAgent;
    private String mReferer;

    public static WebViewCacheInterceptorInst getInstance() {
        return sInstance;
    }

    public void init(WebViewCacheInterceptor.Builder builder) {
        mDebug = builder.mDebug;
        mCacheDir = new File(builder.mContext.getCacheDir(), "CacheWebViewCache");
        mCache = new Cache(mCacheDir, 100 * 1024 * 1024);
        mClient = new OkHttpClient.Builder()
                .cache(mCache)
                .addNetworkInterceptor(chain -> {
                    Response response = chain.proceed(chain.request());
                    MediaType type = response.body() == null ? null : response.body().contentType();
                    if (response.header("Cache-Control") == null && (type == null || !"html".equals(type.subtype()))) {
                        return response.newBuilder().header("Cache-Control", "max-age=86400").build();
                    }
                    return response;
                })
                .build();
    }

    public void enableForce(boolean force) {
        mForce = force;
    }

    public File getCachePath() {
        return mCacheDir;
    }

    public void clearCache() {
        try {
            mCache.evictAll();
        } catch (IOException e) {
            Log.w("WebViewCache", "clearCache " + e);
        }
    }

    /** Page loads the web engine does not report: their user agent and URL go with later requests. */
    public void loadUrl(String url, String userAgent) {
        mReferer = url;
        mUserAgent = userAgent;
    }

    public WebResourceResponse interceptRequest(String url) {
        return fetch(url, Collections.<String, String>emptyMap());
    }

    public WebResourceResponse interceptRequest(WebResourceRequest request) {
        if (!"GET".equalsIgnoreCase(request.getMethod())) {
            return null;
        }
        return fetch(request.getUrl().toString(), request.getRequestHeaders());
    }

    private WebResourceResponse fetch(String url, Map<String, String> headers) {
        if (!(url.startsWith("http://") || url.startsWith("https://"))) {
            return null;
        }
        Request.Builder rb = new Request.Builder().url(url);
        for (Map.Entry<String, String> h : headers.entrySet()) {
            rb.header(h.getKey(), h.getValue());
        }
        if (mUserAgent != null && !headers.containsKey("User-Agent")) {
            rb.header("User-Agent", mUserAgent);
        }
        if (mReferer != null && !headers.containsKey("Referer")) {
            rb.header("Referer", mReferer);
        }
        if (mForce) {
            rb.cacheControl(CacheControl.FORCE_CACHE);
        }
        try {
            Response response = mClient.newCall(rb.build()).execute();
            if (mDebug) {
                Log.d("WebViewCache", url + " " + response.code() + (response.cacheResponse() != null ? " cache" : " network"));
            }
            if (response.code() == 504 && response.networkResponse() == null) {
                response.close();
                return null;
            }
            MediaType type = response.body().contentType();
            Map<String, String> responseHeaders = new HashMap<>();
            for (String name : response.headers().names()) {
                responseHeaders.put(name, response.header(name));
            }
            return new WebResourceResponse(type == null ? "text/plain" : type.type() + "/" + type.subtype(),
                    type == null || type.charset() == null ? "utf-8" : type.charset().name(),
                    response.code(), response.message(), responseHeaders, response.body().byteStream());
        } catch (IOException | IllegalArgumentException e) {
            Log.w("WebViewCache", url + " " + e);
            return null;
        }
    }
}
