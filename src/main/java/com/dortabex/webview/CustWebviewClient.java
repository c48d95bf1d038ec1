/*
 * Connects the SDK web view to the app: page start, finish, error and navigation callbacks become
 * EventBus broadcasts, and resource requests go to a shared cache interceptor unless online mode
 * is set. Each page start clears the static list of requested URLs and points the bridge at the
 * new page, and every intercepted request then joins that list. Errors are broadcast only for URLs
 * recorded as pages. Navigation is always taken from the web view and either sent to an external
 * app or broadcast.
 */
package com.dortabex.webview;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.util.Log;

import com.dortabex.EventBus.WebViewErrorData;
import com.dortabex.EventBus.bridge.BroadcastEvent;
import com.dortabex.Util.BaseConstants;
import com.dortabex.Util.Constants;
import com.dortabex.Util.File.FileUtil;
import com.dortabex.Util.LogUtil;
import com.dortabex.Util.activityManager.ActivityMgr;
import com.dortabex.webview.bridge.AppBridge;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import ren.yale.android.cachewebviewlib.WebViewCacheInterceptorInst;

public class CustWebviewClient extends WebViewClient {


    /**
     * Static, so every instance shares one list; copy-on-write lets entries be added while another
     * caller iterates over it.
     */
    static List<String> mLoadingList = new CopyOnWriteArrayList<>();
    /**
     * Holds URLs of started pages and those passed to addPageUrl; entries are only added, never
     * removed.
     */
    private HashSet<String> mPageUrlSet = new HashSet<>();
    private String FOOT1_URL = "";
    /**
     * When true, requests bypass the cache interceptor and get the default handling instead.
     */
    private boolean mIsAlignOnline = false;
    /** The JS bridge of this client's web view; it serves only the page that started last. */
    final AppBridge mBridge = new AppBridge();

    @Override
    public void onReceivedSslError(WebView webView, final SslErrorHandler sslErrorHandler, SslError sslError) {
        // Any SSL error cancels the load.
        sslErrorHandler.cancel();
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        // Clearing first keeps only requests made after this page began in the list.
        mLoadingList.clear();
        mBridge.setPageUrl(url);
        EventBus.getDefault().post(new BroadcastEvent<String>("EVENT_Webview_OnStart", url));
        mPageUrlSet.add(url);
        LogUtil.d(">>> onPageStarted = " + url);

    }


    protected void addPageUrl(String url) {
        mPageUrlSet.add(url);
    }

    @Override
    @RequiresApi(api = 23)
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        super.onReceivedHttpError(view, request, errorResponse);
        // The HTTP status, such as 404, serves as the error code.
        postReceivedErr(errorResponse.getStatusCode(), request.getUrl().toString());
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        postReceivedErr(errorCode, failingUrl);
    }

    @TargetApi(android.os.Build.VERSION_CODES.M)
    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
        postReceivedErr(error.getErrorCode(), request.getUrl().toString());
    }

    private void postReceivedErr(int errorCode, String errorUrl) {
        if (mPageUrlSet.contains(errorUrl)) {
            WebViewErrorData data = new WebViewErrorData(errorCode, errorUrl);
            EventBus.getDefault().post(new BroadcastEvent<WebViewErrorData>("EVENT_WEBVIEW_ONRECEIVED_ERROR", data));
        }
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        // The URL is recorded before the mode check, so the list gets every request in both modes.
        checkKeywordResource(url);
        if (mIsAlignOnline) {
            return super.shouldInterceptRequest(view, url);
        }
        // Otherwise the shared cache interceptor answers, and the adapter converts its response to
        // this SDK's type.
        return WebResourceResponseAdapter.adapter(WebViewCacheInterceptorInst.getInstance().interceptRequest(url));
    }

    @TargetApi(android.os.Build.VERSION_CODES.LOLLIPOP)
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        String url = request.getUrl().toString();
        checkKeywordResource(url);
        if (mIsAlignOnline) {
            return super.shouldInterceptRequest(view, request);
        }
        return WebResourceResponseAdapter.adapter(WebViewCacheInterceptorInst.getInstance().interceptRequest(WebResourceRequestAdapter.adapter(request)));
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        LogUtil.d("<<< onPageFinished = " + url);
        EventBus.getDefault().post(new BroadcastEvent<String>("EVENT_Webview_OnFinish", url));
    }


    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Log.i("keywords", "keywords url = " + url);
        // The URL goes outside the web view when it contains a payment keyword, or when forced
        // launching is on and the scheme is not http or https; for example, "tel:123" with the
        // flag set and no keyword match becomes a view intent.
        if (checkPaymentKeyword(url) || (Constants.IS_FORCE_LAUNCH_TO_LOAD_URL && !isHttpScheme(url))) {        //Broadcast TO launch
            try {
                Intent ie = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                ActivityMgr.getTagActivity().startActivity(ie);
            } catch (Exception e) {
                // A failure, such as no activity for the intent, is only logged.
                LogUtil.i(e.toString());
            }
        } else { //H5自带的导航方式去处理
            EventBus.getDefault().post(new BroadcastEvent<String>("EVENT_Webview_Seturl", url));
        }
        // Always true, so the web view never loads the URL itself.
        return true;
    }

    /*检查URL是否含有关键字*/
    private Boolean checkPaymentKeyword(String url) {
        boolean isPayment = false;
        // Scans every keyword without stopping early; empty ones are skipped since any URL
        // contains the empty string.
        for (int i = 0; i < BaseConstants.Keyword.keywords.size(); i++) {
            String str = BaseConstants.Keyword.keywords.get(i);
            Log.i("keywords", "item = " + i);
            if (!str.isEmpty() && url.contains(BaseConstants.Keyword.keywords.get(i))) {
                isPayment = true;
            }
        }
        return isPayment;
    }

    /*记录当前页面所有资源请求的链接到mLoadingList中*/
    private void checkKeywordResource(String url) {
        mLoadingList.add(url);
    }

    /*返回当前页面所有资源链接*/
    public static List<String> getmLoadingList() {
        // Returns the live shared list rather than a copy, so callers see later additions and the
        // clearing at the next page start.
        return mLoadingList;
    }

    /**
     * 判断url是否是http协议
     *
     * @param url url
     * @return 是否为http或https
     */
    public boolean isHttpScheme(String url){
        boolean ret = false;
        if(!TextUtils.isEmpty(url) && Uri.parse(url).getScheme() != null){
            String scheme = Uri.parse(url).getScheme().trim();
            if(scheme.equalsIgnoreCase("http") || scheme.equalsIgnoreCase("https")){
                ret = true;
            }
        }
        return ret;
    }

    /**
     * url File cachePath
     *
     * @param url 资源链接
     * @return 预下载目录中对应的文件，url无效时为null
     */
    public File getCacheFilePath(String url) {
        File file = null;
        try {
            URL tempUrl = new URL(url);
            file = new File(BaseConstants.PreloadFile.preloadFilePath + tempUrl.getPath());
            LogUtil.i("fileDownload WebViewCache url = " + url);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return file;
    }

    public WebResourceResponse getWebResourceResponse(String path) {
        File file = getCacheFilePath(path);
        InputStream is = null;
        try {
            if (file != null && file.exists()) {
                is = new FileInputStream(file.getPath());
                LogUtil.i("fileDownload WebViewCache FileInputStream = " + is);
            }
        } catch (FileNotFoundException | NullPointerException e) {
            e.printStackTrace();
        }

        if (is != null) {
            // The response owns the open stream; the MIME type comes from the file and the
            // encoding is fixed to utf-8, while a missing file or bad URL yields null.
            return new WebResourceResponse(FileUtil.getMimeType(file), "utf-8", is);
        } else {
            return null;
        }
    }

    public void setIsAlignOnline(boolean mIsAlignOnline) {
        this.mIsAlignOnline = mIsAlignOnline;
    }

    public void setFoot1_url(String foot1_url) {
        FOOT1_URL = foot1_url;
    }

    public String getFoot1_url() {
        return FOOT1_URL;
    }
}
