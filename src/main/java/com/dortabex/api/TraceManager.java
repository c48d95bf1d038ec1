/*
 * Sends error reports and trace logs to endpoints the caller names, through ITrace requests run on
 * the io scheduler with results logged on the main thread. uploadError fills an ErrorPushData,
 * turns it into JSON with Gson and posts it, and lets only one such upload be pending at a time
 * through a static flag. uploadTraceLog posts its fields directly and is not gated.
 */
package com.dortabex.api;

import android.os.Build;
import android.text.TextUtils;

import com.dortabex.EventBus.ErrorPushData;
import com.dortabex.Util.BaseConstants;
import com.dortabex.Util.LogUtil;
import com.dortabex.api.interfaces.ITrace;
import com.google.gson.Gson;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Uploads error reports and trace logs
 */

public class TraceManager {

    /**
     * Set just before an error upload and cleared in onNext or onError; while it is set, further
     * uploadError calls return without sending.
     */
    public static AtomicBoolean isErrorTransmit = new AtomicBoolean(false);

    public static void uploadError(String ErrorPushUrl,
                                   String appid,
                                   int error_code,
                                   String statusStr,
                                   String statusExceptionStr,
                                   String ProviderName,
                                   String MyIp,
                                   String Now,
                                   String LoadTimeList,
                                   String DNSHost,
                                   String DomainList,
                                   String nav_hist,
                                   String DnsIP,
                                   String ConnectionState,
                                   String ExportDns
                                   ) {

        // statusStr must not be null; reports whose status string contains "440" are dropped, as
        // are all calls while an earlier upload is pending.
        if ( statusStr.contains("440") || isErrorTransmit.get())
            return;

        String errorCodeStr;
        // Same prefix rule as MjManager.createErrorCodeStr: only the two network error codes get
        // "00".
        if (error_code == BaseConstants.ErrorCode.ErrorCode_Network_Error || error_code == BaseConstants.ErrorCode.ErrorCode_Network_Unstable) {
            errorCodeStr = "00" + error_code;
        } else {
            errorCodeStr = ""  + error_code;
        }


        ErrorPushData errorData;
        errorData = new ErrorPushData();

        errorData.setOS("Android");
        errorData.setErrorcode(errorCodeStr);
        errorData.setStatusStr(statusStr);
        errorData.setStatusExceptionStr(statusExceptionStr);
        errorData.setAppID(appid);
        errorData.setAppVersion("20210119");
        errorData.setPhoneModel(Build.MODEL);
        errorData.setPhoneVersion(Build.VERSION.RELEASE);
        errorData.setProviderName(ProviderName);
        errorData.setNetworkIP(MyIp);
        errorData.setNowTime(Now);
        errorData.setLoadTimeList(LoadTimeList);
        errorData.setDNSHost(DNSHost);
        errorData.setNav_hist(nav_hist);
        errorData.setDomain_list(DomainList);
        errorData.setDnsIP(DnsIP);
        errorData.setConnectionState(ConnectionState);
        errorData.setExportDns(ExportDns);


        // The flag is raised only after the payload is built, so nothing before this point blocks
        // later reports.
        String errorJsonStr =  new Gson().toJson(errorData);
        isErrorTransmit.set(true);
        // The error code travels both as a request argument and inside the JSON payload.
        ApiInstManager.getApiInstance(ErrorPushUrl, ITrace.class).pushError("Android", "20210119", errorCodeStr, errorJsonStr)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(String message) {
                        LogUtil.d(message);
                        isErrorTransmit.set(false);
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        LogUtil.d(e.getMessage());
                        isErrorTransmit.set(false);
                    }

                    @Override
                    public void onComplete() {
                    }
                });

    }

    /**
     * Unlike uploadError, this call has no gate, so trace logs can be sent concurrently.
     */
    public static void uploadTraceLog(String appid,
                                      String url,
                                      String foot1_loadTime,
                                      String TraceUrl,
                                      String ProviderName,
                                      String MyIp
    ){

        ITrace traceApiInst = ApiInstManager.getApiInstance(TraceUrl, ITrace.class);
        // A null or empty provider name is sent as an empty string.
        if (TextUtils.isEmpty(ProviderName))
            ProviderName = "";

        traceApiInst.uploadTraceLog(
                appid,
                "20210119",
                "Android",
                Build.VERSION.RELEASE,
                url,
                foot1_loadTime,
                TraceUrl,
                ProviderName,
                MyIp)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(String message) {
                        LogUtil.d(message);
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        LogUtil.d(e.getMessage());
                    }

                    @Override
                    public void onComplete() {
                    }
                });

    }
}
