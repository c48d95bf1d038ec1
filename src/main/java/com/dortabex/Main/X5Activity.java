/*
 * Runs a web page inside a WebView and steers it through a launch sequence, button clicks and
 * EventBus messages. onCreate registers with EventBus and the launch manager, then reports the
 * CheckMj stage. From then on, iHubListener's callbacks update the loading text, read settings,
 * load the URLs and call getUploadData. Clicks go through onViewClicked. WebView lifecycle, error,
 * cookie and ad messages arrive as string-keyed BroadcastEvents in onEventMainThread. All of these
 * paths share the static BaseConstants.mUrlData, mUrlOrder and WebAllPass, plus the flags intoWeb,
 * IsChangeRoutes, mIsLocalStorageCookieRestored and mIsMainPageActionClick. Each flag is set in
 * one handler and read in another, so the order in which events arrive decides what is shown.
 */
package com.dortabex.Main;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import com.dortabex.Dialog.AdDialog;
import com.dortabex.EventBus.SetUrlEventBus;
import com.dortabex.EventBus.WebViewErrorData;
import com.dortabex.EventBus.bridge.BroadcastEvent;
import com.dortabex.R;
import com.dortabex.Util.BaseConstants;
import com.dortabex.Util.Constants;
import com.dortabex.Util.DebugUtil;
import com.dortabex.Util.File.FileUtil;
import com.dortabex.Util.LogUtil;
import com.dortabex.Util.SharePreferenceUtils;
import com.dortabex.Util.Utils;
import com.dortabex.Util.ViewUtil;
import com.facebook.network.connectionclass.ConnectionClassManager;
import com.facebook.network.connectionclass.DeviceBandwidthSampler;
import com.dortabex.api.TraceManager;
import com.dortabex.api.response.PreloadFileManager;
import com.dortabex.api.response.UrlData;
import com.dortabex.services.DomainEvaluateService;
import com.dortabex.webview.CustWebviewClient;

import de.greenrobot.event.EventBus;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import ren.yale.android.cachewebviewlib.WebViewCacheInterceptorInst;

import retrofit2.Response;

public class X5Activity extends CoreActivity {
    /**
     * Static flag. It is set true only by EVENT_Webview_weballpass. A route change, an error-page
     * refresh or a data clear resets it to false, unless Constants.IS_RENT_SITE evaluates to true.
     */
    public static Boolean WebAllPass = false;             //網頁首次讀取完全成功
    /**
     * Once true, EVENT_Webview_OnFinish only hides the error layout and skips the keyword and
     * route checks. Route changes and restarts set it back to false.
     */
    private Boolean intoWeb = false;                      //頁面load成功

    /**
     * Starts true, so the first page finish can upload a trace. The refresh-style buttons set it
     * true again, and every page finish clears it.
     */
    private boolean mIsMainPageActionClick = true;
    /**
     * While false, the next EVENT_Webview_OnFinish posts a restore of cookies and local storage,
     * then sets it true. The restore therefore runs once per route change, or once per foot click
     * that swaps in new route data.
     */
    private boolean mIsLocalStorageCookieRestored = false;   // 是否還原cookie,localstorage
    /**
     * Set true before a manual route change or restart and reset on EVENT_Webview_OnStart. During
     * page finish it lets the page count as entered even without the keywords.
     */
    boolean IsChangeRoutes = false;                       //更換路線
    /**
     * Only logs bandwidth quality changes. It is registered in onCreate and removed in onDestroy.
     */
    ConnectionClassManager.ConnectionClassStateChangeListener connectionStateChangeListener = bandwidthState -> LogUtil.i("connectionStateChange = " + bandwidthState);

    /**
     * Callbacks for the launch manager's stages. initData reports InitData itself, and
     * getUploadData reports CheckUpload on its early-exit and error paths.
     */
    LaunchManager.IHubListener iHubListener = new LaunchManager.IHubListener() {
        @Override
        public void checkMj() {                         // 檢查秘笈地址
            // Shows the second loading message before the address data is fetched by getjson.
            setLoadingMisstext(getString(R.string.loading_miss_text2));
            getjson();
        }

        @Override
        public void checkUploadData() {                 // PATCHVERSION 下載檢查
            setLoadingMisstext(getString(R.string.loading_miss_text3));
            // The patch check is always based on the current foot1 URL. getUploadData derives the
            // download host from it.
            getUploadData(BaseConstants.mUrlData.getFoot1_url());

        }

        @Override
        public void initData() {
            // Keeps a copy of the launch data as mNewEvalUrlData. A later refresh click copies it
            // back into mUrlData when mIsDnsChanged is set.
            mNewEvalUrlData = BaseConstants.mUrlData.clone();

            BaseConstants.AppInfo.IS_USE_NEW_FOOT_LAYOUT = BaseConstants.mUrlData.getIs_foot_4_btns();
            SetKeyWord();                               // 設置關鍵字
            Notify_FootInfo();                          // 底部界面
            initFootbtnLayout(BaseConstants.AppInfo.IS_USE_NEW_FOOT_LAYOUT);
            setAdEvent();                               // 設置廣告
            checkUpgrade();                             // 檢查更新
            checkMaintainWebRes();                      // 檢查維護信息
            // Applies the clean flag, reload flag and rotation setting from the URL data. Both
            // flag strings are trimmed first.
            flag(BaseConstants.mUrlData.getClean_flag().trim(), BaseConstants.mUrlData.getReload_flag().trim(), BaseConstants.mUrlData.getPhoneRotate());
            // Reports InitData once the UI setup above has run. Domain evaluation starts only
            // while the auto-switch setting is on.
            mLaunchManager.notifyFinish(LaunchManager.stageFinish.InitData);
            if (mIsAutoEvaluate) {
                evaluateDomain();

            }

        }

        @Override
        public void startWebLoad() {
            setLoadingMisstext(getString(R.string.loading_miss_text4));
            // A forced launch loads Constants.FORCE_DIRECT_URL and posts no ad event. Otherwise
            // the foot1 ad event is posted first and foot1 is then loaded.
            if (Constants.IS_FORCE_LAUNCH_TO_LOAD_URL) {
                serWebViewUrl(Constants.FORCE_DIRECT_URL);
            } else {
                EventBus.getDefault().post(new BroadcastEvent<>("EVENT_Ad_PushURL", foot1_AdEvent));
                //進入載入foot1_url
                serWebViewUrl(BaseConstants.mUrlData.getFoot1_url());

            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Registration happens before super.onCreate, so a BroadcastEvent posted while the base
        // class initializes already reaches onEventMainThread.
        EventBus.getDefault().register(this);
        super.onCreate(savedInstanceState);
        ConnectionClassManager.getInstance().register(connectionStateChangeListener);
        mLaunchManager = LaunchManager.getInstance();
        mLaunchManager.addListener(iHubListener);
        // Runs after the listener is added, so any callback the launch manager fires for the next
        // stage reaches iHubListener.
        mLaunchManager.notifyFinish(LaunchManager.stageFinish.CheckMj);
    }

    @Override
    protected void onViewClicked(View view) {


        // Disposes the previous click pipeline, so at most one subscription exists at a time.
        if (mDisposable != null && !mDisposable.isDisposed())
            mDisposable.dispose();

        // initial
        initAbout(this);
        // Both dialogs are initialized again on every click, before the click is handled.
        initFeature(this);

        // The source emits the single clicked view and never completes. buffer(100 ms) therefore
        // emits a list every 100 ms until the next click disposes it: the first window holds the
        // view and later windows are empty. subscribeOn(io) and observeOn(mainThread) run the
        // handler on the main thread.
        mDisposable = Observable.create(emitter -> {
            emitter.onNext(view);
        })
                .buffer(100, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(views -> {
                    // Skips the empty windows that keep arriving after the first one.
                    if (views.size() != 0) {
                        // Reads the id from the captured view, not from the buffered list. A list
                        // of any size therefore handles the same click once.
                        int vid = view.getId();

                        // 功能頁所有[重新整理]按鈕行為
                        if (vid == R.id.tv_tab2_foot1                   // 功能頁[foot1]按鈕
                                || vid == R.id.tv_tab2_foot2            // 功能頁[foot2]按鈕
                                || vid == R.id.tv_tab2_foot3            // 功能頁[foot3]按鈕
                                || vid == R.id.tv_tab2_foot4            // 功能頁[foot4]按鈕
                                || vid == R.id.tv_features_clear        // 功能頁[清除網頁資料]按鈕
                                || vid == R.id.tv_errorlayout_reflash   // errorLayout頁面[重新整理]按鈕
                        ) {

                            // Marks a main-page action, so the next page finish can upload a trace
                            // if the DNS changed.
                            mIsMainPageActionClick = true;

                            LogUtil.d("onViewClicked, mIsDnsChanged = " + mIsDnsChanged + ", isDnsAvailable = " + BaseConstants.mUrlData.isDnsAvailable());

                            // 如果檢查到DNS發生異動的話，就需要將MjUrlData換成新的
                            if (mNewEvalUrlData != null
                                    && mIsDnsChanged
                                        && (vid == R.id.tv_features_clear
                                        || !BaseConstants.mUrlData.isDnsAvailable())) {

                                // 更新到最新的檔用來跑
                                BaseConstants.mUrlData = mNewEvalUrlData.clone();
                                String foot1Url = BaseConstants.mUrlData.getFoot1_url();
                                // The route order is recomputed from the new foot1 URL, so status
                                // strings report the right route.
                                BaseConstants.mUrlOrder = mMjMgr.getUrlOrder(foot1Url);

                                // 設置WebViewClient
                                if (vid == R.id.tv_tab2_foot1
                                            || vid == R.id.tv_tab2_foot2
                                            || vid == R.id.tv_tab2_foot3
                                            || vid == R.id.tv_tab2_foot4)
                                    mIsLocalStorageCookieRestored = false;

                                // The WebView client must learn the new foot1 URL before any page
                                // loads with the swapped data.
                                mWvClient.setFoot1_url(foot1Url);

                                Write_MjInfo();
                                flag(BaseConstants.mUrlData.getClean_flag().trim(), BaseConstants.mUrlData.getReload_flag().trim(), BaseConstants.mUrlData.getPhoneRotate());
                                Notify_FootInfo();
                            }
                        }

                        // 功能頁[關閉]按鈕
                        // 其實就按鈕最後的[X]按鈕
                        if (vid == R.id.tv_features_close) {
                            dismissFeatureDialog();

                        } else if (vid == R.id.tv_aboutlayout_close) {
                            dismissAboutDialog();

                        } else if (vid == R.id.tv_errorlayout_reflash) {
                            // The error-page refresh records a refresh time, then runs the same
                            // restart as the clear button.
                            setErrorReflashTimeTemp();
                            // Stage "A" is passed to createStatusStr, so errors from here on are
                            // reported as stage A until serWebViewUrl sets "B".
                            mErrorStatusStage = "A";
                            IsChangeRoutes = true;
                            wvWebview.stopLoading();
                            dismissFeatureDialog();
                            mMjMgr.clearUrlDataList();
                            // Passes the current data, an empty route list and the flag true to
                            // the presenter after the manager's URL list is cleared.
                            mainPresenter.setRoutesList(BaseConstants.mUrlData, new ArrayList<>(), true);

                            // 如果目前使用上網環境
                            // 則需要重新啟動檢查程序
                            // 如果沒有網路
                            // 則直接顯示錯誤訊號，叫使用者檢查網路
                            if (Utils.isNetConnected(X5Activity.this)) {
                                intoWeb = false;
                                if (!Boolean.valueOf(Constants.IS_RENT_SITE)) WebAllPass = false;
                                // Clearing foot1 and extra_url drops the loaded setting, so the
                                // restart has to fetch it again.
                                BaseConstants.mUrlData.setFoot1(null); // 強制清空 setting
                                BaseConstants.mUrlData.setExtra_url(null); // 強制清空 setting
                                EventBus.getDefault().post(new BroadcastEvent<>("EVENT_WEBVIEW_CLEAR_COOKIE_LOCALSTORAGE", null));
                                // Passes false, so the clear-cache handler does not reload foot1;
                                // the ReStart stage report drives the next load instead.
                                EventBus.getDefault().post(new BroadcastEvent<>("EVENT_Webview_ClearCache", false));
                                mLaunchManager.notifyFinish(LaunchManager.stageFinish.ReStart);
                            } else {
                                ShowErrorlayout(mMjMgr.createErrorCodeStr(BaseConstants.ErrorCode.ErrorCode_Network_Error), mMjMgr.createStatusStr(mErrorStatusStage, BaseConstants.mMjOrder, BaseConstants.mUrlOrder, BaseConstants.ErrorCode.HTTP_NO_NETWORK));
                                GoneLoadingLayout();
                            }


                        } else if (vid == R.id.tv_features_clear) {
                            mErrorStatusStage = "A";
                            IsChangeRoutes = true;
                            wvWebview.stopLoading();
                            dismissFeatureDialog();
                            mMjMgr.clearUrlDataList();
                            mainPresenter.setRoutesList(BaseConstants.mUrlData, new ArrayList<>(), true);


                            // 如果目前使用上網環境
                            // 則需要重新啟動檢查程序
                            // 如果沒有網路
                            // 則直接顯示錯誤訊號，叫使用者檢查網路
                            if (Utils.isNetConnected(X5Activity.this)) {
                                intoWeb = false;
                                if (!Boolean.valueOf(Constants.IS_RENT_SITE)) WebAllPass = false;
                                BaseConstants.mUrlData.setFoot1(null); // 強制清空 setting
                                BaseConstants.mUrlData.setExtra_url(null); // 強制清空 setting
                                EventBus.getDefault().post(new BroadcastEvent<>("EVENT_WEBVIEW_CLEAR_COOKIE_LOCALSTORAGE", null));
                                EventBus.getDefault().post(new BroadcastEvent<>("EVENT_Webview_ClearCache", false));
                                mLaunchManager.notifyFinish(LaunchManager.stageFinish.ReStart);
                            } else {
                                ShowErrorlayout(mMjMgr.createErrorCodeStr(BaseConstants.ErrorCode.ErrorCode_Network_Error), mMjMgr.createStatusStr(mErrorStatusStage, BaseConstants.mMjOrder, BaseConstants.mUrlOrder, BaseConstants.ErrorCode.HTTP_NO_NETWORK));
                                GoneLoadingLayout();
                            }

                        } else if (vid == R.id.tv_tab_back) {           // webview 返回首頁事件
                            // Sends only an ACTION_DOWN back key through dispatchKeyEvent, so the
                            // activity's own back handling runs.
                            final KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
                            dispatchKeyEvent(event);
                        } else if (vid == R.id.tv_tab_foot1 || vid == R.id.tv_tab2_foot1) {            // foot1 首頁事件
                            DebugUtil.showDebugToast("foot1 url = " + BaseConstants.mUrlData.getFoot1_url());
                            // Loads the page first and then posts its ad event, which is the
                            // reverse of startWebLoad's order.
                            serWebViewUrl(BaseConstants.mUrlData.getFoot1_url());
                            EventBus.getDefault().post(new BroadcastEvent<>("EVENT_Ad_PushURL", foot1_AdEvent));
                        } else if (vid == R.id.tv_tab_foot2 || vid == R.id.tv_tab2_foot2) {
                            DebugUtil.showDebugToast("foot2 url = " + BaseConstants.mUrlData.getFoot2_url());
                            serWebViewUrl(BaseConstants.mUrlData.getFoot2_url());
                            EventBus.getDefault().post(new BroadcastEvent<>("EVENT_Ad_PushURL", foot2_AdEvent));
                        } else if (vid == R.id.tv_tab_foot3 || vid == R.id.tv_tab2_foot3) {
                            DebugUtil.showDebugToast("foot3 url = " + BaseConstants.mUrlData.getFoot3_url());
                            serWebViewUrl(BaseConstants.mUrlData.getFoot3_url());
                            EventBus.getDefault().post(new BroadcastEvent<>("EVENT_Ad_PushURL", foot3_AdEvent));
                        } else if (vid == R.id.tv_tab2_foot4) {
                            DebugUtil.showDebugToast("foot4 url = " + BaseConstants.mUrlData.getFoot4_url());
                            serWebViewUrl(BaseConstants.mUrlData.getFoot4_url());
                            EventBus.getDefault().post(new BroadcastEvent<>("EVENT_Ad_PushURL", foot4_AdEvent));
                        } else if (vid == R.id.tv_tab_version || vid == R.id.tv_tab2_version) {
                            // Shows the about dialog at once. The IP of the current address URL
                            // fills it in later, from the getIP callback.
                            showAboutDialog(this);
                            String url = mMjMgr.getMjUrl(mErrorStatusStage, BaseConstants.mMjOrder);
                            Utils.getIP(url, (ipInfo, throwable) -> AboutInfoNotify(ipInfo.getIp()));
                        } else if (vid == R.id.tv_tab_features || vid == R.id.tv_tab2_features) {
                            // 將Cookie / localStorage 保存下來
                            EventBus.getDefault().post(new BroadcastEvent<>("EVENT_WEBVIEW_BACKUP_COOKIE_LOCALSTORAGE", null));
                            showFeatureDialog(this);
                            // Sends the re-sorted route list to the presenter. On error an empty
                            // list is shown instead.
                            mMjMgr.getSortedUrlData()                   // 重新排序域名
                                    .subscribe(new Observer<List<UrlData>>() {
                                        @Override
                                        public void onSubscribe(Disposable d) {

                                        }

                                        @Override
                                        public void onNext(List<UrlData> sortedUrlDataList) {
                                            mainPresenter.setRoutesList(BaseConstants.mUrlData, sortedUrlDataList, false);
                                        }

                                        @Override
                                        public void onError(Throwable e) {
                                            e.printStackTrace();
                                            mainPresenter.setRoutesList(BaseConstants.mUrlData, new ArrayList<>(), false);
                                        }

                                        @Override
                                        public void onComplete() {

                                        }
                                    });

                        } else if (vid == R.id.sw_features_autoSwitch) {
                            // Stores the switch state. Turning it on evaluates at once, and
                            // turning it off releases DomainEvaluateService.
                            mIsAutoEvaluate = swFeaturesAutoSwitch.isChecked();
                            Write_AutoRoutes(mIsAutoEvaluate);
                            if (mIsAutoEvaluate) {
                                evaluateDomain();

                            } else {

                                DomainEvaluateService.release();
                            }
                        }
                    }
                });
    }

    /**
     * Under greenrobot EventBus's naming convention, this handler runs on the main thread. It
     * switches on the event string, and unknown strings fall to the default and do nothing.
     */
    public void onEventMainThread(BroadcastEvent broadcastEvent) {
        LogUtil.i("claire BroadcastEvent");
        switch (broadcastEvent.getEvent()) {
            case "EVENT_ChangeRoutes":            //更換路線 ex:A>B
                IsChangeRoutes = true;            //更換路線
                wvWebview.stopLoading();
                // The event data must be a UrlData. It replaces the global data before the route
                // order, client URL and page load are updated from it.
                BaseConstants.mUrlData = (UrlData) broadcastEvent.getData();
                LogUtil.i("changeRoutes = " + BaseConstants.mUrlData.getFoot1_url());
                dismissFeatureDialog();
                mIsLocalStorageCookieRestored = false;
                BaseConstants.mUrlOrder = mMjMgr.getUrlOrder(BaseConstants.mUrlData.getFoot1_url());
                mWvClient.setFoot1_url(BaseConstants.mUrlData.getFoot1_url());
                intoWeb = false;
                if (!Boolean.valueOf(Constants.IS_RENT_SITE)) WebAllPass = false;
                serWebViewUrl(BaseConstants.mUrlData.getFoot1_url());
                break;
            case "EVENT_PatchVersion_Update":
                BaseConstants.AppInfo.APP_PATCHVERSION = (String) broadcastEvent.getData();
                Write_appPatchVersion(BaseConstants.AppInfo.APP_PATCHVERSION);
                break;

            case "EVENT_Webview_weballpass":            //webview完全載入
                WebAllPass = true;
                break;

            case "EVENT_Webview_OnStart":
                LogUtil.i("webViewType EVENT_WEBVIEW_ONSTART");
                // Bandwidth sampling runs from page start until the page finishes or reports an
                // error.
                DeviceBandwidthSampler.getInstance().startSampling();
                IsChangeRoutes = false;            //讓IsChangeRoutes恢復
                startTime = System.currentTimeMillis();
                mIsPageTimeOut=false;
                // Resets the timeout and error-shown flags for the new page, so one page's error
                // does not hide the next page.
                mIsDispOnRecvError.set(false); // 將錯誤訊號忽略flag重新給予初始值
                zpWebloadingProgressBar.setVisibility(View.VISIBLE);
                clWeblayout.setVisibility(View.VISIBLE);
                break;

            case "EVENT_WEBVIEW_ONRECEIVED_ERROR":
                LogUtil.i("webViewType EVENT_WEBVIEW_ONRECEIVED_ERROR");
                DeviceBandwidthSampler.getInstance().stopSampling();
                WebViewErrorData errorData = (WebViewErrorData) broadcastEvent.getData();
                String errorUrl = errorData.getErrorUrl();
                // Pings the failing URL to classify the error. A successful ping response triggers
                // nothing.
                Utils.ping(errorUrl).subscribe(new Observer<Response<String>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Response<String> stringResponse) {
                        if (!stringResponse.isSuccessful()) {
                            onProcessError(null, stringResponse.code());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The -1 is always replaced in onProcessError: with a network and a
                        // non-null throwable it becomes 404, 408 or 400.
                        onProcessError(e, -1);
                    }

                    @Override
                    public void onComplete() {

                    }


                    /**
                     * 透過Throwable查詢錯誤狀況
                     * @param e 網路連線錯誤訊息
                     * @param statusCode http status code
                     */
                    private void onProcessError(Throwable e, int statusCode) {
                        String statusExceptionStr = "";    // 錯誤訊息描述
                        int error_code;

                        // 沒有連接網路
                        if (!Utils.isNetConnected(X5Activity.this)) {
                            error_code = BaseConstants.ErrorCode.ErrorCode_Network_Error;
                            // Without a network, the network error code and HTTP_NO_NETWORK
                            // override any HTTP code from the ping.
                            statusCode = BaseConstants.ErrorCode.HTTP_NO_NETWORK;
                        } else {
                            error_code = BaseConstants.ErrorCode.ErrorCode_RentWebsite_Error;

                            if (e!= null) {
                                // do print error message
                                e.printStackTrace();
                                statusExceptionStr = e.getMessage();

                                // 取得http狀態(log)
                                if (e instanceof UnknownHostException) {
                                    statusCode = 404;

                                } else if (e instanceof SocketTimeoutException) {
                                    error_code = BaseConstants.ErrorCode.ErrorCode_RentWebsite_TimeOut;
                                    statusCode = 408;

                                } else {
                                    statusCode = 400;
                                }
                            }
                        }

                        // 整理要顯示的錯誤訊息內容
                        String statusStr = mMjMgr.createStatusStr(mErrorStatusStage, BaseConstants.mMjOrder, BaseConstants.mUrlOrder, statusCode);

                        // 保存錯誤訊息
                        processErrorInfo(BaseConstants.mMjOrder, error_code, statusStr, statusExceptionStr, errorUrl);

                        // 直接顯示ErrorLayout
                        if (statusCode == 404 || statusCode == 400) {
                            mErrorLayoutRunnable.mErrorCodeStr = mMjMgr.createErrorCodeStr(error_code);
                            mErrorLayoutRunnable.mStatusInfoStr = statusStr;

                            mHandler.removeCallbacks(mErrorLayoutRunnable);
                            mHandler.postDelayed(mErrorLayoutRunnable, BaseConstants.TimeSetting.ERROR_LAYOUT_DELAY_DURATION);
                        }
                    }

                });
                break;
            case "EVENT_Webview_OnFinish":
                LogUtil.i("webViewType EVENT_WEBVIEW_ONFINISH");
                DeviceBandwidthSampler.getInstance().stopSampling();
                LogUtil.i("connectionState = "+ ConnectionClassManager.getInstance().getCurrentBandwidthQuality());
                String finishUrl = (String) broadcastEvent.getData();
                zpWebloadingProgressBar.setVisibility(View.GONE);
                // Three cases: a page already entered; a route change, keyword hit or rent site;
                // otherwise, a page missing its critical resource.
                if (intoWeb) { //已進入網頁
                    if (!mIsDispOnRecvError.get()) {
                        llErrorlayout.setVisibility(View.GONE);
                        clWeblayout.setVisibility(View.VISIBLE);
                    }
                } else if (IsChangeRoutes || checkWebKeywords() || Boolean.valueOf(Constants.IS_RENT_SITE)) {
                    // On the error page or after a timeout, the layouts are left as they are.
                    if (finishUrl.equals(BaseConstants.Network.ErrorWeb) || mIsPageTimeOut) {
                    } else {
                        llErrorlayout.setVisibility(View.GONE);
                        clWeblayout.setVisibility(View.VISIBLE);
                        if (!intoWeb) intoWeb = true;
                    }
                } else { // 特殊情況, 清除網頁經後仍然 loading 到特定關鍵字
                    String statusStr = mMjMgr.createStatusStr(mErrorStatusStage, BaseConstants.mMjOrder, BaseConstants.mUrlOrder, BaseConstants.ErrorCode.HTTP_NO_CRITICAL_RESOURCE);
                    String errorCodeStr = mMjMgr.createErrorCodeStr(BaseConstants.ErrorCode.ErrorCode_RentWebsite_Error);
                    mMjMgr.setmUrlDataCode(finishUrl, BaseConstants.ErrorCode.HTTP_NO_CRITICAL_RESOURCE);
                    LogUtil.i("finishUrl=" + finishUrl);
                    mMjMgr.getSortedUrlData().subscribe(new Observer<List<UrlData>>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(List<UrlData> sortedUrlDataList) {
                            if (sortedUrlDataList.isEmpty() == false && sortedUrlDataList.get(0).getCDNStatusCode() == 200 && sortedUrlDataList.get(0).getDNSStatusCode() == 200) { // 有新的路線

                                showRoutesChangeDialog(sortedUrlDataList.get(0));
                            } else { // 無新的路線, 顯示 error layout
                                ShowErrorlayout(errorCodeStr, statusStr);
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            e.printStackTrace();
                            ShowErrorlayout(errorCodeStr, statusStr);
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
                    // Records the error right away, without waiting for the sorted route list.
                    processErrorInfo(BaseConstants.mMjOrder, BaseConstants.ErrorCode.ErrorCode_RentWebsite_Error, statusStr, "", finishUrl);
                }

                if(!mIsLocalStorageCookieRestored) {
                    mIsLocalStorageCookieRestored = true;
                    EventBus.getDefault().post(new BroadcastEvent<>("EVENT_WEBVIEW_RESTORE_COOKIE_LOCALSTORAGE", null));
                }
                ViewUtil.dismissProgressDialog();
                GoneLoadingLayout();

                // The delegate's page-finish action runs after the loading layout is hidden.
                mModuleDelegate.doAction(IDelegateAction.Action.ON_PAGE_FINISH, wvWebview);
                isPushTimeOver.set(false);
                endTime = System.currentTimeMillis();
                ReadTime();

                // The address order is a 1-based string. For example, "2" selects
                // MULTI_MJ_URLS[1]. Clearing mIsDnsChanged limits the upload to one per DNS
                // change.
                if (mIsMainPageActionClick && mIsDnsChanged) {
                    int mjOrder = Integer.parseInt(BaseConstants.mMjOrder) - 1;
                    String mjUrl = BaseConstants.API.MULTI_MJ_URLS[mjOrder];
                    String url = Utils.getDomain(BaseConstants.mUrlData.getFoot1_url());
                    String loadTime = Utils.getElaspeTimeStr(startTime, endTime);
                    mIsDnsChanged = false;

                    String commStr = mMjMgr.createCDNDetectRecordsStr();
                    TraceManager.uploadTraceLog(getString(R.string.app_name), url, loadTime, mjUrl, telManager.getNetworkOperatorName(), commStr);
                }

                // Cleared after every finish, so only the first finish after a main-page action
                // can upload.
                mIsMainPageActionClick = false;
                Utils.release(this);
                break;
            case "EVENT_Webview_Reload":
                wvWebview.reload();
                break;
            case "EVENT_WEBVIEW_BACKUP_COOKIE_LOCALSTORAGE":
                // Backup and restore use the current foot1 URL, so a route change switches which
                // site's cookies are restored.
                mCustCookieMgr.backupCookie(this, BaseConstants.mUrlData.getFoot1_url());
                mCustLocalStorageMgr.backupLocalStorage(wvWebview);
                break;

            case "EVENT_WEBVIEW_RESTORE_COOKIE_LOCALSTORAGE":
                mCustLocalStorageMgr.restoreLocalStorage(wvWebview);
                mCustCookieMgr.restoreCookie(this, BaseConstants.mUrlData.getFoot1_url());
                break;

            case "EVENT_WEBVIEW_CLEAR_COOKIE_LOCALSTORAGE":
                mCustCookieMgr.clearCookie();
                mCustLocalStorageMgr.clearLocalStorage(wvWebview);
                break;
            case "EVENT_Webview_ClearCache":
                // The data must be a non-null Boolean. The layout is rebuilt and both caches are
                // cleared. Foot1 reloads only when the flag is true and its URL is non-empty.
                boolean isNeedReload = (boolean) broadcastEvent.getData();
                initWebLayout();
                wvWebview.clearCache(true);
                WebViewCacheInterceptorInst.getInstance().clearCache();

                if (!TextUtils.isEmpty(BaseConstants.mUrlData.getFoot1_url()) && isNeedReload) {
                    serWebViewUrl(BaseConstants.mUrlData.getFoot1_url());
                }
                break;

            case "EVENT_Webview_Seturl":
                serWebViewUrl((String) broadcastEvent.getData());
                break;

            case "EVENT_SaveScreenShot":
                // Without storage permission, only the permission request runs. The screenshot is
                // saved on a new thread, off the main thread.
                try {
                    //檢查權限
                    if ((ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) != PackageManager
                            .PERMISSION_GRANTED) {
                        checkPremission();
                    } else {
                        new Thread(() -> {
                            mainPresenter.saveImageToGallery(this, mainPresenter.getScreenShot());
                        }).start();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case "EVENT_Ad_PushURL":
                // The popup needs both its image and URL to be non-empty. The single & evaluates
                // both checks. The snackbar needs message, button and URL all non-empty.
                SetUrlEventBus event = (SetUrlEventBus) broadcastEvent.getData();

                //檢查廣告有效性
                boolean notNullPopup = ( !event.getPopup_image().equals("") & !event.getPopup_url().equals("")) ;
                if (notNullPopup ) {
                    Intent ad = new Intent(this, AdDialog.class);
                    ad.putExtra("ad_image", event.getPopup_image());
                    ad.putExtra("ad_url", event.getPopup_url());
                    ad.putExtra("ad_pagename", event.getPagename());
                    startActivity(ad);
                }
                //檢查廣告有效性
                if (!TextUtils.isEmpty(event.getSnackbar_msg())
                        && !TextUtils.isEmpty(event.getSnackbar_btn())
                        && !TextUtils.isEmpty(event.getSnackbar_url())) {

                        // runOnUiThread runs the snackbar at once when already on the main thread.
                        runOnUiThread(() -> {
                            ViewUtil.showSnackbar(clWeblayout,
                                    event.getSnackbar_msg(),
                                    event.getSnackbar_btn(),
                                    event.getSnackbar_url(),
                                    event.getPagename());
                        });
                }
                break;

            case "EVENT_WebUploadData":
                getUploadData(BaseConstants.mUrlData.getFoot1_url());
                break;
            default:
                break;
        }
    }

    /**
     * method:頁面載入
     */
    public void serWebViewUrl(final String url) {
        LogUtil.i("serWebViewUrl = " + url);
        // Stage "B" marks errors raised from here on as load-time errors.
        mErrorStatusStage = "B";
        if (Utils.isNetConnected(X5Activity.this)) {
            initWebLayout();
            // The client always gets the current data's foot1 URL, even when url is a foot2, foot3
            // or foot4 page.
            mWvClient.setFoot1_url(BaseConstants.mUrlData.getFoot1_url());
            mWvClient.setIsAlignOnline(mIsAlignOnline);
            wvWebview.loadUrl(url);

            //接管進入web流程
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP){
                    WebViewCacheInterceptorInst.getInstance().loadUrl(url, wvWebview.getSettings().getUserAgentString());

            }
        } else { // 沒有網路
            ShowErrorlayout(mMjMgr.createErrorCodeStr(BaseConstants.ErrorCode.ErrorCode_Network_Error), mMjMgr.createStatusStr(mErrorStatusStage, BaseConstants.mMjOrder, BaseConstants.mUrlOrder, BaseConstants.ErrorCode.HTTP_NO_NETWORK));
            GoneLoadingLayout();
        }
    }

    /**
     * method:確認是否載入特定關鍵字
     */

    public boolean checkWebKeywords() {
        // Scans the client's static loading list and returns true on the first URL that contains
        // either keyword. An empty list returns false.
        for (String url : CustWebviewClient.getmLoadingList()) {
            if (url.contains(BaseConstants.Keyword.AllPassWebKeyword) || url.contains(BaseConstants.Keyword.AllPassWebKeyword2)) {
                //有特定關鍵字
                return true;
            }
        }
        return false;
    }

    /*
    * method:PATCHVERSION 首次下載預載檔
    *
    * @param  Foot1Url
    */


    public void getUploadData(String Foot1Url) {
        LogUtil.i("PATCHVERSION getUploadData");

        //Foot1_Url若不是網址,就不做預載流程
        if (Utils.isUrl(Foot1Url) == false) {
            mLaunchManager.notifyFinish(LaunchManager.stageFinish.CheckUpload);
            return;
        }
        //獲取目前domain
        try {
            URL url = new URL(Foot1Url);
            // Keeps only protocol, "://" and authority plus "/", dropping path and query. On a
            // MalformedURLException, appPatchUrl keeps its previous value.
            BaseConstants.PreloadFile.appPatchUrl = url.getProtocol() + "://" + url.getAuthority() + "/";
        } catch (MalformedURLException e1) {
            e1.printStackTrace();
        }

        //檢查config
        DeviceBandwidthSampler.getInstance().startSampling();
        // The config is fetched from appPatchUrl plus the config name. Both callbacks stop the
        // bandwidth sampling.
        PreloadFileManager.getAppConfig(BaseConstants.PreloadFile.appPatchUrl + BaseConstants.PreloadFile.appConfig, new PreloadFileManager.IappConfigListener() {
            @Override
            public void onConfigInfo(String configinfo) {
                DeviceBandwidthSampler.getInstance().stopSampling();
                LogUtil.i("PATCHVERSION config = " + configinfo);
                LogUtil.i("APP_PATCHVERSION = " + BaseConstants.AppInfo.APP_PATCHVERSION);


                // A config without the download-resource marker counts as malformed and only
                // reports CheckUpload, on the UI thread.
                if (!configinfo.contains(BaseConstants.PreloadFile.downloadResource)) { //資料格式錯誤
                    runOnUiThread(() -> mLaunchManager.notifyFinish(LaunchManager.stageFinish.CheckUpload));
                    return;
                }

                //將資訊儲存
                String[] configLis = configinfo.split("\n");
                ArrayList<String> configArraylist = new ArrayList<>();

                // Plain string comparison, character by character. For example, stored "1.2"
                // against config "1.3" is negative, so the resources are downloaded.
                if (BaseConstants.AppInfo.APP_PATCHVERSION.compareTo(configLis[0]) < 0) {  //需更新

                    // The cached index page is deleted before the download starts.
                    Boolean deleteFile = FileUtil.deleteFile(new File(BaseConstants.PreloadFile.preloadFilePath, BaseConstants.PreloadFile.indexHtml).getAbsolutePath());
                    LogUtil.i("fileDownload PATCHVERSION deleteFile = " + deleteFile);

                    for (int i = 1; i < configLis.length; i++) {
                        // Rewrites each path's dist marker to the patch base URL, making it an
                        // absolute download URL.
                        String appResourceUrl = configLis[i].replace(BaseConstants.PreloadFile.dist, BaseConstants.PreloadFile.appPatchUrl);
                        configArraylist.add(appResourceUrl);
                    }

                    FileUtil.downloadFile(configArraylist);                         //start download
                    // Posts the new version. The EVENT_PatchVersion_Update handler stores it in
                    // AppInfo and persists it.
                    EventBus.getDefault().post(new BroadcastEvent<>("EVENT_PatchVersion_Update", configLis[0]));

                } else {  //不需更新

                    //download error list or upload file
                    BaseConstants.PreloadFile.downloadErrorList = Utils.fromJson((String) SharePreferenceUtils.get(SharePreferenceUtils.SHAREPRE_PATCHERRORLIST, ""), ArrayList.class);
                    LogUtil.i("fileDownload downloadErrorList = " + BaseConstants.PreloadFile.downloadErrorList.size());
                    if (BaseConstants.PreloadFile.downloadErrorList.size() > 0) { //下載錯誤的list

                        for (int i = 0; i < BaseConstants.PreloadFile.downloadErrorList.size(); i++) {
                            // Re-queues each recorded failed URL.
                            String appResourceUrl = BaseConstants.PreloadFile.downloadErrorList.get(i);
                            LogUtil.i("appResourceUrl = " + appResourceUrl);
                            configArraylist.add(appResourceUrl);
                        }
                        LogUtil.i("configArraylist = " + configArraylist.size());
                        BaseConstants.PreloadFile.downloadErrorList.clear();

                        FileUtil.downloadFile(configArraylist);                      //start download
                    } else {  //下載成功的list,不做任何動作
                        // Nothing to download, so the stage finishes at once.
                        runOnUiThread(() -> mLaunchManager.notifyFinish(LaunchManager.stageFinish.CheckUpload));
                        return;
                    }
                }
            }

            @Override
            public void onConfigError() {
                DeviceBandwidthSampler.getInstance().stopSampling();
                LogUtil.i("fileDownload getAppConfig Error");
                // A config fetch error still reports CheckUpload, so the launch continues.
                runOnUiThread(() -> mLaunchManager.notifyFinish(LaunchManager.stageFinish.CheckUpload));
                return;
            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
        }
    }

    /**
     * 程式執行開始事件
     */
    @Override
    public void onStart() {
        super.onStart();


    }

    /**
     * 程式執行事件
     */
    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * 程式暫停事件
     */
    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * 程式停止事件
     */
    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * 程式最後結束事件
     */
    @Override
    public void onDestroy() {
        // Cleanup runs after super.onDestroy. Disposing the click pipeline stops its buffer timer.
        // An exception from any step skips the remaining steps in the try block and is only
        // printed.
        super.onDestroy();
        try {
            EventBus.getDefault().unregister(this);
            if (mDisposable != null) {
                mDisposable.dispose();
            }
            ConnectionClassManager.getInstance().remove(connectionStateChangeListener);
        } catch (Exception e) {
            e.printStackTrace();

        }
    }


    /**
     * onClick
     */
    @Override
    public void onClick(View v) {
    }

}
