/*
 * Base activity that loads a cached remote configuration (UrlData) at startup, refreshes it
 * through MjManager.getjson and applies the result to the footer buttons, keywords, ad popups,
 * upgrade prompt, cache and reload flags and screen orientation. Each successful config is saved
 * to SharedPreferences, so the next launch starts from it through Read_MjInfo. When every check
 * fails, the activity either keeps running on the cached foot1 URL or shows the error layout.
 * Failures outside stage "A" start an error report that passes through a client IP lookup, an
 * export DNS lookup and TraceManager.uploadError. Shared state lives in static BaseConstants
 * fields (mUrlData, mMjOrder, mUrlOrder) and in AppInfo and Keyword statics.
 */
package com.dortabex.Main;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.dortabex.EventBus.SetUrlEventBus;
import com.dortabex.EventBus.bridge.BroadcastEvent;
import com.dortabex.R;
import com.dortabex.Util.BaseConstants;
import com.dortabex.Util.BaseConstants.AppInfo;
import com.dortabex.Util.BaseConstants.ErrorCode;
import com.dortabex.Util.BaseConstants.Keyword;
import com.dortabex.Util.BaseConstants.Network;
import com.dortabex.Util.BaseConstants.TimeSetting;
import com.dortabex.Util.DebugUtil;
import com.dortabex.Util.LogUtil;
import com.dortabex.Util.PackageMgr;
import com.dortabex.Util.SharePreferenceUtils;
import com.dortabex.Util.Utils;
import com.facebook.network.connectionclass.ConnectionClassManager;
import com.facebook.network.connectionclass.DeviceBandwidthSampler;
import com.dortabex.api.MjManager;
import com.dortabex.api.MjManager.IMjCheckListener;
import com.dortabex.api.TraceManager;
import com.dortabex.api.response.UrlData;
import com.dortabex.services.DomainEvaluateService;
import com.dortabex.webview.CustCookieManager;
import com.dortabex.webview.CustLocalStorageManager;
import com.yanzhenjie.permission.AndPermission;

import de.greenrobot.event.EventBus;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.concurrent.atomic.AtomicBoolean;

import static com.dortabex.Util.BaseConstants.mMjOrder;
import static com.dortabex.Util.BaseConstants.mUrlData;
import static com.dortabex.Util.BaseConstants.mUrlOrder;

/**
 * Abstract: it uses wvWebview, mainPresenter, mWvChromeClient, mIsAutoEvaluate, mErrorStatusStage
 * and the error and loading layout methods, none of which are declared here, so they are inherited
 * from UIActivity.
 */
public abstract class CoreActivity extends UIActivity {

    /**
     * Intent extra read by setInfo into AppInfo.CRASH_TORRENT_COUNT; a null intent or a missing
     * extra gives 0.
     */
    public static final String EXTRA_KEY_CRASH_TORRENT_COUNT = "crash_torrent_count";

    /**
     * One reusable instance; its two strings must be set before it is run, because run() only
     * shows what those fields already hold.
     */
    protected ErrorLayoutRunnable mErrorLayoutRunnable = new ErrorLayoutRunnable();

    /**
     * Request code passed to AndPermission in checkPremission.
     */
    public static final int REQUEST_CODE_PERMISSION = 100;

    protected MjManager mMjMgr;
    protected CustCookieManager mCustCookieMgr;
    protected CustLocalStorageManager mCustLocalStorageMgr;
    protected Disposable mDisposable;
    /**
     * Seed config for the next DomainEvaluateService round. getjson sets it from a clone, and each
     * successful evaluation replaces it, so every round starts from the latest result.
     */
    protected UrlData mNewEvalUrlData = null;
    protected IDelegateAction mModuleDelegate = new DelegateActionImpl();

    /**
     * CleanFlag and ReloadFlag hold the last applied flag values, taken from the cached config by
     * Read_MjInfo, so flag() only fires events when a fresh config brings different values.
     */
    protected String CleanFlag = "";
    protected String ReloadFlag = "";

    /**
     * Requested at every onCreate through checkPremission.
     */
    protected String[] PremissionList = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
    };

    protected TelephonyManager telManager;
    /**
     * Read only by ReadTime, where 0 in either field means the time was not recorded.
     */
    protected long startTime = 0, endTime = 0;

    /**
     * True when the newest checked config names a foot1 URL different from the live mUrlData.
     */
    protected boolean mIsDnsChanged = false;
    /**
     * Set by checkMaintainWebRes: false when the maintenance-file ping succeeds and true when it
     * gets an unsuccessful response.
     */
    protected boolean mIsAlignOnline = true;
    /**
     * Set by the first evaluateDomain call and never cleared here; onResume uses it to restart
     * evaluation after onStop has released the service.
     */
    protected boolean mIsEvaluateDomainStarted = false;
    protected boolean mIsPageTimeOut = false;
    protected AtomicBoolean mIsDispOnRecvError = new AtomicBoolean(false);

    protected SetUrlEventBus foot1_AdEvent, foot2_AdEvent, foot3_AdEvent, foot4_AdEvent;

    /**
     * Receives the CheckMj stage-finish notice from checkMaintainWebRes; this class never assigns
     * it.
     */
    LaunchManager mLaunchManager;
    AtomicBoolean isPushTimeOver = new AtomicBoolean(false);

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // MAX_WAKE_LOCK_KEEP_DURATION (30000 ms) is the duration handed to Utils.acquire.
        Utils.acquire(this, TimeSetting.MAX_WAKE_LOCK_KEEP_DURATION);
        checkPremission();
        // The delegate gets ON_CREATE before setInfo runs, so the cached config is not loaded yet
        // at that point.
        mModuleDelegate.doAction(IDelegateAction.Action.ON_CREATE, wvWebview);

        // setInfo loads the cached config and keywords before Read_AppOpenCount bumps the launch
        // counter.
        setInfo();
        Read_AppOpenCount();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only resumes evaluation that had already started, because onStop releases
        // DomainEvaluateService and nothing else would reschedule it.
        if (mIsEvaluateDomainStarted) {
            evaluateDomain();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // 備份 cookies and localstorage
        EventBus.getDefault().post(new BroadcastEvent<>("EVENT_WEBVIEW_BACKUP_COOKIE_LOCALSTORAGE", null));
    }

    @Override
    protected void onStop() {
        super.onStop();

        // A release failure is printed and swallowed so it cannot break onStop.
        try {
            DomainEvaluateService.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    public void checkPremission() {
        AndPermission.with(this).requestCode(REQUEST_CODE_PERMISSION)
                .permission(PremissionList).start();
    }

    /**
     * Fills the managers and statics from local storage only; getjson later replaces them with the
     * remote data.
     */
    public void setInfo() {
        telManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
        mCustCookieMgr = CustCookieManager.getsInstance();
        mCustLocalStorageMgr = CustLocalStorageManager.getsInstance();

        mMjMgr = MjManager.getInstance();

        Intent it = getIntent();
        // With a null intent the extra cannot be read, so the count falls back to 0.
        AppInfo.CRASH_TORRENT_COUNT = (it != null) ? it.getIntExtra(EXTRA_KEY_CRASH_TORRENT_COUNT, 0) : 0;

        // Read_MjInfo must run before the footer layout line below, which reads mUrlData; with no
        // cached string, mUrlData keeps whatever BaseConstants already holds.
        Read_MjInfo();
        Read_appPatchVersion();
        Read_Keywords();
        Read_AutoRoutes();

        AppInfo.IS_USE_NEW_FOOT_LAYOUT = mUrlData.getIs_foot_4_btns();
        initFootbtnLayout(AppInfo.IS_USE_NEW_FOOT_LAYOUT);
    }

    /**
     * Starts bandwidth sampling and then runs the config check; both callbacks stop the sampling,
     * so the sampled window covers exactly one check.
     */
    protected void getjson() {
        DeviceBandwidthSampler.getInstance().startSampling();

        IMjCheckListener l = new IMjCheckListener() {
            @Override
            public void onUrlCheckSuccess(UrlData urlData, String mjOrderStr, String urlOrder) {
                DeviceBandwidthSampler.getInstance().stopSampling();
                mMjOrder = mjOrderStr;
                mUrlOrder = urlOrder;

                // Check dns was changed or not
                mIsDnsChanged = !TextUtils.equals(mUrlData.getFoot1_url(), urlData.getFoot1_url());
                // The comparison above must use the old mUrlData before this replacement. For
                // example, an old foot1 of host a and a new one of host b give mIsDnsChanged =
                // true.
                mUrlData = urlData;
                // The evaluation seed comes from clone() of the fresh config rather than from the
                // live reference itself.
                mNewEvalUrlData = mUrlData.clone();
                AppInfo.IS_USE_NEW_FOOT_LAYOUT = mUrlData.getIs_foot_4_btns();

                // force set dns available status
                mUrlData.setDnsAvailable(true);

                // The order matters: keywords and footer first, then the ad events, the upgrade
                // check and persistence. flag() may post clear-cache or reload events, and
                // checkMaintainWebRes finally notifies LaunchManager.
                SetKeyWord();
                Notify_FootInfo();
                initFootbtnLayout(AppInfo.IS_USE_NEW_FOOT_LAYOUT);
                setAdEvent();
                checkUpgrade();
                Write_MjInfo();
                // The flags are trimmed before flag() compares them with the stored CleanFlag and
                // ReloadFlag; getPhoneRotate picks the orientation.
                flag(mUrlData.getClean_flag().trim(), mUrlData.getReload_flag().trim(), mUrlData.getPhoneRotate());
                checkMaintainWebRes();

                // check if need to do domain check
                if (mIsAutoEvaluate) {
                    evaluateDomain();
                }
            }

            @Override
            public void onUrlCheckFail(String mjOrder, String dnsHost, int errorCode, String statusStr, String statusExceptionStr, boolean isAllCheckErr) {
                // The report starts on every failure, even a partial one; processErrorInfo itself
                // drops stage "A" and 440 statuses.
                processErrorInfo(mjOrder, errorCode, statusStr, statusExceptionStr, dnsHost);
                DeviceBandwidthSampler.getInstance().stopSampling();

                // The live host is marked unavailable only when the failing host is the one
                // currently in use.
                if (mUrlData != null && TextUtils.equals(dnsHost, mUrlData.getFoot1_url())) {
                    mUrlData.setDnsAvailable(false);
                }

                // Fallback decisions wait until every candidate has failed; partial failures only
                // update availability.
                if (isAllCheckErr) {
                    String curDnsHost;

                    if (mUrlData != null) {
                        curDnsHost = mUrlData.getFoot1_url();
                    } else {
                        curDnsHost = null;
                    }

                    // The stage letter is "A" when statusStr starts with "A" and "B" otherwise;
                    // onKeyDown reuses it to build the offline status string.
                    mErrorStatusStage = statusStr.startsWith("A") ? "A" : "B";
                    mMjOrder = mjOrder;
                    mUrlOrder = mMjMgr.getUrlOrder(curDnsHost);
                    mIsDnsChanged = false;
                    mNewEvalUrlData = mUrlData.clone();

                    // A non-empty cached foot1 URL lets the app keep running on the last good
                    // config; otherwise the error layout replaces the loading screen.
                    if (!TextUtils.isEmpty(curDnsHost)) {
                        LogUtil.i("has pass");
                        Notify_FootInfo();
                        checkMaintainWebRes();

                        // check if need to do domain check
                        if (mIsAutoEvaluate) {
                            evaluateDomain();
                        }
                    } else {
                        LogUtil.i("not has pass");
                        String str = mMjMgr.createErrorCodeStr(errorCode);
                        ShowErrorlayout(str, statusStr);
                        GoneLoadingLayout();
                    }
                }
            }
        };

        // Any evaluation still scheduled from an earlier check is released before this check
        // starts.
        DomainEvaluateService.release();

        // Every new check restarts at stage "A".
        mErrorStatusStage = "A";
        mMjMgr.getjson(this, "com.statusplatform.timope", l, false);
    }

    /**
     * Schedules one DomainEvaluateService round after TimeSetting.DOMAIN_EVALUATE_DELAY, seeded
     * with mMjOrder and mNewEvalUrlData. A success, or a failure of all candidates, calls
     * evaluateDomain again, so rounds repeat until release(). A partial failure does not
     * reschedule.
     */
    protected void evaluateDomain() {
        LogUtil.d(">>> evaluateDomain");
        mIsEvaluateDomainStarted = true;
        DomainEvaluateService.schedule(getApplicationContext(), "com.statusplatform.timope", mMjOrder,
                mNewEvalUrlData, TimeSetting.DOMAIN_EVALUATE_DELAY, new IMjCheckListener() {
                    @Override
                    public void onUrlCheckSuccess(UrlData urlData, String mjOrder, String urlOrder) {
                        // Only the evaluation seed is replaced here; mUrlData stays as it is, and
                        // a different host is only recorded in mIsDnsChanged.
                        mNewEvalUrlData = urlData;

                        // Check dns was changed or not
                        mIsDnsChanged = !TextUtils.equals(mUrlData.getFoot1_url(), mNewEvalUrlData.getFoot1_url());

                        // The live host is marked available again only when the evaluation
                        // confirmed the same foot1 URL.
                        if (!mIsDnsChanged) {
                            mUrlData.setDnsAvailable(true);
                        }

                        DebugUtil.showDebugToast("foot1 url = " + mUrlData.getFoot1_url() + "\n" +
                                                "New foot1 url = " + urlData.getFoot1_url());

                        LogUtil.d("<<< evaluateDomain");
                        LogUtil.d(">>> evaluateDomain");

                        // Starts the next round.
                        evaluateDomain();
                    }

                    @Override
                    public void onUrlCheckFail(String mjOrder, String dnsHost, int errorCode, String statusStr, String statusExceptionStr, boolean isAllCheckErr) {
                        // A failure on the live host marks it unavailable even when other
                        // candidates may still pass.
                        if (TextUtils.equals(dnsHost, mUrlData.getFoot1_url())) {
                            mUrlData.setDnsAvailable(false);
                        }

                        if (isAllCheckErr) {
                            mIsDnsChanged = false;

                            // A total failure also reschedules, so evaluation keeps retrying.
                            evaluateDomain();

                            LogUtil.d("<<< evaluateDomain");
                        }
                    }
                });
    }

    /**
     * Pings the maintenance file on the foot1 domain. A successful response sets mIsAlignOnline to
     * false and an unsuccessful one sets it to true; a thrown error is only printed and leaves the
     * flag unchanged. doFinally notifies LaunchManager in every case, so the CheckMj stage always
     * completes.
     */
    public void checkMaintainWebRes() {

        String mmjurl = Utils.getDomain(mUrlData.getFoot1_url());

        // AppInfo.CDNFIRSTPING is cleared before each ping.
        AppInfo.CDNFIRSTPING = false;
        Utils.ping(mmjurl + "/" + Keyword.EVALUATE_MAINTAIN_WEB_RES_FILE_NAME)
                .doFinally(() -> mLaunchManager.notifyFinish(LaunchManager.stageFinish.CheckMj))
                .subscribe(e -> { mIsAlignOnline = !e.isSuccessful(); },
                        throwable -> { throwable.printStackTrace(); });
    }

    /**
     * Rebuilds the static keyword state from the config. Payment entries are collected into a new
     * list, and a BtnColor value is split on "_", so "red_blue" gives ["red","blue"]. When several
     * BtnColor entries appear, the last one wins. A null keyword list leaves the statics and
     * stored values untouched.
     */
    public void SetKeyWord() {
        if ((mUrlData.getKeywords() != null)) {
            ArrayList<String> pass = new ArrayList();
            boolean hasBtnColor = false;

            int len = mUrlData.getKeywords().size();
            for (int i = 0; i < len; i++) {
                UrlData.keyword keyword1 = (UrlData.keyword) mUrlData.getKeywords().get(i);
                if (keyword1.getName().equals(Keyword.Payment_Keyword)) {
                    pass.add(keyword1.getValue());
                } else if (keyword1.getName().equals(Keyword.BtnColor_Keyword)) {
                    Keyword.btnColor = keyword1.getValue().split("_");
                    hasBtnColor = true;
                }
            }

            // update static fields
            Keyword.keywords = pass;

            // With no BtnColor entry, colors reset to an empty array instead of keeping the
            // previous ones.
            if (!hasBtnColor) {
                Keyword.btnColor = new String[0];
            }

            // Both lists are stored comma-joined, which is the separator Read_Keywords splits on
            // at the next launch.
            Write_Keywords(SharePreferenceUtils.SHAREPRE_PAYMENTSKEYWORDS, pass);
            Write_Keywords(SharePreferenceUtils.SHAREPRE_BTNCOLOREYWORDS, Keyword.btnColor);
        }
    }

    /**
     * Joins the entries with commas and no trailing separator, so ["a","b","c"] is stored as
     * "a,b,c".
     */
    private void Write_Keywords(String mapKey, ArrayList<String> arr) {
        StringBuilder Keywords = new StringBuilder();
        for (int i = 0; i < arr.size(); i++) {
            Keywords.append(arr.get(i));
            if (i < arr.size() - 1) {
                Keywords.append(",");
            }
        }

        SharePreferenceUtils.put(mapKey, Keywords.toString());
    }

    /**
     * Same join as the list overload, for the color array.
     */
    private void Write_Keywords(String mapKey, String[] keywords) {
        StringBuilder Keywords = new StringBuilder();
        for (int i = 0; i < keywords.length; i++) {
            Keywords.append(keywords[i]);
            if (i < keywords.length - 1) {
                Keywords.append(",");
            }
        }

        SharePreferenceUtils.put(mapKey, Keywords.toString());
    }

    /**
     * Reports a check failure unless the status contains "440", a report is already being sent
     * (TraceManager.isErrorTransmit) or the stage is "A". Otherwise it resolves the client IP
     * through the MJ URL for the status stage and then the DNS host IP, and passes both on.
     */
    protected void processErrorInfo(String mjOrder, int errorCode, String statusStr, String statusExceptionStr, String DnsHost) {

        if (statusStr.contains("440") || TraceManager.isErrorTransmit.get() ||
                statusStr.startsWith("A"))
            return;

        // The first character of statusStr selects the URL; "B123", for example, gives "B".
        String url = mMjMgr.getMjUrl(statusStr.substring(0, 1), mjOrder);

        Utils.getIP(url, (ipInfo, t) -> {
                    String cIp = ipInfo.getIp();
                    if (!TextUtils.equals(cIp, Network.IPnull)) {
                        // The host IP lookup runs on the io scheduler, and its result is delivered
                        // on the main thread.
                        Observable.create(emitter -> {
                            String hostIp = Utils.getDomainIP(DnsHost);
                            emitter.onNext(hostIp);
                        }).subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe((hostIp) -> {
                                    processErrorInfo_exportDns(mjOrder, errorCode, statusStr, statusExceptionStr, cIp, DnsHost, hostIp.toString());
                        });
                    } else {
                        processErrorInfo_exportDns(mjOrder, errorCode, statusStr, statusExceptionStr, Network.IPnull, DnsHost, Network.IPnull);
                    }
        });
    }

    private void processErrorInfo_exportDns(String mjOrder, int errorCode, String statusStr, String statusExceptionStr, String Ip, String DnsHost, String DnsIP) {
        if (statusStr.contains("440") || TraceManager.isErrorTransmit.get() ||
                statusStr.startsWith("A"))
            return;

        Utils.getExportDns(BaseConstants.API.ExportDns_URL, (ExportInfo, t) -> {
            if ((ExportInfo.getExportDnsip() == null) || (ExportInfo.getExportDnsip().size() <= 0)) {
                prepareUploadError(mjOrder, errorCode, statusStr, statusExceptionStr, Ip, DnsHost, DnsIP, Network.IPnull);
                return;
            }

            String exportDns = (String) ExportInfo.getExportDnsip().get(0);

            if (!TextUtils.equals(exportDns, Network.IPnull)) {
                LogUtil.i("exportDns = " + exportDns);
                prepareUploadError(mjOrder, errorCode, statusStr, statusExceptionStr, Ip, DnsHost, DnsIP, exportDns);
            } else {
                prepareUploadError(mjOrder, errorCode, statusStr, statusExceptionStr, Ip, DnsHost, DnsIP, Network.IPnull);
            }
        });
    }

    /**
     * Guards once more and then assembles the upload: the presenter's recorded times joined by
     * commas, up to AppInfo.MAX_NAV_URL_HIST_COUNT navigation history URLs, the webview's domain
     * set, the network operator name, the current time and the bandwidth quality class.
     */
    private void prepareUploadError(String mjOrder, int errorCode, String statusStr, String statusExceptionStr, String Ip, String DnsHost, String DnsIP, String exportDns) {
        if (statusStr.contains("440") || TraceManager.isErrorTransmit.get() ||
                statusStr.startsWith("A"))
            return;

        StringBuilder timeList = new StringBuilder();
        for (int i = 0; i < mainPresenter.mainModel.list.size(); i++) {
            timeList.append(mainPresenter.mainModel.list.get(i));
            if (i != mainPresenter.mainModel.list.size() - 1)
                timeList.append(",");
        }

        // initWebLayout runs before the webview history and domains are read below.
        initWebLayout();

        String statusPushUrl;
        statusPushUrl = mMjMgr.getMjUrl(statusStr.substring(0, 1), mjOrder);

        ArrayList<String> navHist = Utils.getNavigationHistory(AppInfo.MAX_NAV_URL_HIST_COUNT, wvWebview);
        LinkedHashSet<String> domainSet = Utils.getDomainList(wvWebview);

        TraceManager.uploadError(statusPushUrl,
                getString(R.string.app_name),
                errorCode,
                statusStr,
                statusExceptionStr,
                telManager.getNetworkOperatorName(),
                Ip,
                PackageMgr.getNowTime(),
                timeList.toString(),
                DnsHost,
                domainSet.toString(),
                navHist.toString(),
                DnsIP,
                ConnectionClassManager.getInstance().getCurrentBandwidthQuality().toString(),
                exportDns);
    }

    /**
     * Shows the upgrade dialog only when the version and URL are both non-empty, the URL passes
     * Utils.isUrl and the version parses as a float above 20210120. The && chain stops at the
     * first false, so parseFloat runs only after the earlier tests pass. For example, "20210122"
     * with a valid URL shows the dialog.
     */
    public void checkUpgrade() {
        boolean check = false;

        // check version string
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
            check = !mUrlData.getUpgrade_version().isEmpty();

        LogUtil.i("checkUpgrade upgrade_version isEmpty = " + check);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
            check = check && !mUrlData.getUpgrade_url().isEmpty();

        LogUtil.i("checkUpgrade upgrade_url isEmpty = " + check);

        check = check && Utils.isUrl(mUrlData.getUpgrade_url());

        LogUtil.i("checkUpgrade upgrade_url is url  = " + check);

        check = check && Float.parseFloat(mUrlData.getUpgrade_version()) > 20210120;

        LogUtil.i("checkUpgrade upgrade version is highter  = " + check);

        // show Dialog
        if (check) {
            showUpgradeDialog(mUrlData.getUpgrade_url());
        }

    }

    /**
     * Fills one event per footer page, foot1 to foot4, each with the popup image and URL and the
     * snackbar message, button and URL from the config getters of the same number.
     */
    public void setAdEvent() {

        if (foot1_AdEvent == null) {
            foot1_AdEvent = new SetUrlEventBus();
        }
        foot1_AdEvent.setPagename("foot1");
        foot1_AdEvent.setPopup_image(mUrlData.getPopup_1_image());
        foot1_AdEvent.setPopup_url(mUrlData.getPopup_1_url());
        foot1_AdEvent.setSnackbar_msg(mUrlData.getSnack_1_msg());
        foot1_AdEvent.setSnackbar_btn(mUrlData.getSnack_1_btn());
        foot1_AdEvent.setSnackbar_url(mUrlData.getSnack_1_url());

        if (foot2_AdEvent == null) {
            foot2_AdEvent = new SetUrlEventBus();
        }
        foot2_AdEvent = new SetUrlEventBus();
        foot2_AdEvent.setPagename("foot2");
        foot2_AdEvent.setPopup_image(mUrlData.getPopup_2_image());
        foot2_AdEvent.setPopup_url(mUrlData.getPopup_2_url());
        foot2_AdEvent.setSnackbar_msg(mUrlData.getSnack_2_msg());
        foot2_AdEvent.setSnackbar_btn(mUrlData.getSnack_2_btn());
        foot2_AdEvent.setSnackbar_url(mUrlData.getSnack_2_url());

        if (foot3_AdEvent == null) {
            foot3_AdEvent = new SetUrlEventBus();
        }
        foot3_AdEvent = new SetUrlEventBus();
        foot3_AdEvent.setPagename("foot3");
        foot3_AdEvent.setPopup_image(mUrlData.getPopup_3_image());
        foot3_AdEvent.setPopup_url(mUrlData.getPopup_3_url());
        foot3_AdEvent.setSnackbar_msg(mUrlData.getSnack_3_msg());
        foot3_AdEvent.setSnackbar_btn(mUrlData.getSnack_3_btn());
        foot3_AdEvent.setSnackbar_url(mUrlData.getSnack_3_url());

        if (foot4_AdEvent == null) {
            foot4_AdEvent = new SetUrlEventBus();
        }
        foot4_AdEvent = new SetUrlEventBus();
        foot4_AdEvent.setPagename("foot4");
        foot4_AdEvent.setPopup_image(mUrlData.getPopup_4_image());
        foot4_AdEvent.setPopup_url(mUrlData.getPopup_4_url());
        foot4_AdEvent.setSnackbar_msg(mUrlData.getSnack_4_msg());
        foot4_AdEvent.setSnackbar_btn(mUrlData.getSnack_4_btn());
        foot4_AdEvent.setSnackbar_url(mUrlData.getSnack_4_url());
    }

    /**
     * Reads the value that Write_appPatchVersion stores under "patchVersion".
     */
    public void Read_appPatchVersion() {
        AppInfo.APP_PATCHVERSION = (String) SharePreferenceUtils.get(SharePreferenceUtils.SHAREPRE_PATCHVERSION, "");
    }

    public void Write_appPatchVersion(String patchVersion) {
        SharePreferenceUtils.put(SharePreferenceUtils.SHAREPRE_PATCHVERSION, patchVersion);
    }

    /**
     * Increments and saves the launch counter. On every even count a clear-cache event with false
     * is posted; a stored 3, for example, becomes 4 and clears the cache.
     */
    public void Read_AppOpenCount() {
        AppInfo.AppOpenCount = (int) SharePreferenceUtils.get(SharePreferenceUtils.SHAREPRE_OPENAPPCOUNT, 0);

        AppInfo.AppOpenCount++;

        LogUtil.i("AppOpenCount = " + AppInfo.AppOpenCount);
        SharePreferenceUtils.put(SharePreferenceUtils.SHAREPRE_OPENAPPCOUNT, AppInfo.AppOpenCount);

        if (AppInfo.AppOpenCount % 2 == 0) {
            EventBus.getDefault().post(new BroadcastEvent<>("EVENT_Webview_ClearCache", false));
        }
    }

    /**
     * Restores the config saved by Write_MjInfo. A JSON string that parses to null is replaced by
     * a new UrlData. The cached flags seed CleanFlag and ReloadFlag.
     */
    public void Read_MjInfo() {
        String datastr = (String) SharePreferenceUtils.get(SharePreferenceUtils.SHAREPRE_MJSTRINGDATA, "");

        if (!TextUtils.isEmpty(datastr)) {
            mUrlData = Utils.fromJson(datastr, UrlData.class);
            mUrlData = (mUrlData == null) ? new UrlData() : mUrlData;

            LogUtil.i("Foot1_url = " + mUrlData.getFoot1_url());
            LogUtil.i("Popup_1_url = " + mUrlData.getPopup_1_url());

            //判斷是否有輸入快取Flag & 清除快取Flag
            CleanFlag = mUrlData.getClean_flag();
            ReloadFlag = mUrlData.getReload_flag();
        }
    }

    /**
     * Pushes the four footer values from the current mUrlData to updateFootBtns.
     */
    public void Notify_FootInfo() {
        updateFootBtns(mUrlData.getFoot1(),
                mUrlData.getFoot2(),
                mUrlData.getFoot3(),
                mUrlData.getFoot4());
    }

    /**
     * Posts a clear-cache or reload event only when the incoming flag differs from the stored one,
     * then stores the new value. For example, a stored clean flag "a" and an incoming "b" post one
     * clear-cache event and store "b". Orientation 1 lets the device choose; any other value locks
     * the screen to portrait.
     */
    public void flag(String new_data_clean, String new_data_reload, final int screenOrientation) {

        if (!new_data_clean.equals(CleanFlag)) {
            EventBus.getDefault().post(new BroadcastEvent<>("EVENT_Webview_ClearCache", false));
            CleanFlag = new_data_clean;
        }

        if (!new_data_reload.equals(ReloadFlag)) {
            EventBus.getDefault().post(new BroadcastEvent<>("EVENT_Webview_Reload", null));
            ReloadFlag = new_data_reload;
        }

        LogUtil.i("screenOrientation = " + screenOrientation);

        //螢幕翻轉
        switch (screenOrientation) {
            case 1:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                break;
            default:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;
        }
    }

    /**
     * Serializes the whole current config so Read_MjInfo can restore it at the next launch.
     */
    public void Write_MjInfo() {
        SharePreferenceUtils.put(SharePreferenceUtils.SHAREPRE_MJSTRINGDATA, Utils.toJson(mUrlData));
    }

    public void Read_Keywords() {
        String Keywords, Btnwords;

        Keywords = (String) SharePreferenceUtils.get(SharePreferenceUtils.SHAREPRE_PAYMENTSKEYWORDS, "");
        Btnwords = (String) SharePreferenceUtils.get(SharePreferenceUtils.SHAREPRE_BTNCOLOREYWORDS, "");

        String[] KeywordArray = Keywords.split(",");

        // Replaces the list's entries, as SetKeyWord replaces the list, so a recreated screen adds
        // no duplicates.
        Keyword.keywords.clear();
        Collections.addAll(Keyword.keywords, KeywordArray);

        Keyword.btnColor = Btnwords.split(",");
    }

    public void Read_AutoRoutes() {
        // Defaults to true when nothing has been stored yet.
        mIsAutoEvaluate = (boolean) SharePreferenceUtils.get(SharePreferenceUtils.SHAREPRE_AUTOROUTES, true);
    }

    public void Write_AutoRoutes(Boolean auto) {
        SharePreferenceUtils.put(SharePreferenceUtils.SHAREPRE_AUTOROUTES, auto);
    }

    // Hands the time between startTime and endTime to the presenter
    public void ReadTime() {

        // When either timestamp is unset, 0 is sent; a start of 1000 and an end of 1600 send 600.
        long t = 0;
        if (startTime != 0 && endTime != 0) {
            t = endTime - startTime;
        }

        // The copy into finalT is needed because the lambda can only capture an effectively final
        // local.
        long finalT = t;
        runOnUiThread(() -> mainPresenter.addNewTime(finalT));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // While online, the back key first closes a child webview and otherwise goes back in
        // history. When the current URL is contained in the foot1 URL, the task moves to the
        // background instead. In these cases the key is consumed unless an exception occurs.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            if (Utils.isNetConnected(this)) {
                try {

                    if (mWvChromeClient.isChildWebExist()) {
                        mWvChromeClient.doChildWebviewBack();
                    } else if ((wvWebview != null) && wvWebview.canGoBack()) {

                        String nowurl = wvWebview.getUrl();

                        if (!mUrlData.getFoot1_url().contains(nowurl)) {
                            wvWebview.goBack(); // goBack()表示返回WebView的上一頁面
                            return true;
                        } else {
                            this.moveTaskToBack(true);
                        }
                    }
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // Offline uses error code 1 and status 440. processErrorInfo skips 440 statuses,
                // so this error is never uploaded.
                ShowErrorlayout(
                        mMjMgr.createErrorCodeStr(ErrorCode.ErrorCode_Network_Error),
                        mMjMgr.createStatusStr(mErrorStatusStage,
                                mMjOrder,
                                mUrlOrder,
                                ErrorCode.HTTP_NO_NETWORK));
                GoneLoadingLayout();
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Callers set mErrorCodeStr and mStatusInfoStr before posting the runnable; run() marks
     * mIsDispOnRecvError and then shows those strings.
     */
    class ErrorLayoutRunnable implements Runnable {
        String mErrorCodeStr;
        String mStatusInfoStr;

        public void run() {
            mIsDispOnRecvError.set(true);
            ShowErrorlayout(mErrorCodeStr, mStatusInfoStr);
        }
    }
}
