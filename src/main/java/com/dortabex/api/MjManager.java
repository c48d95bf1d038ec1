/*
 * Asks every mj server in parallel for a domain list, adopts the first reply that carries a
 * non-empty extra_url list, and then probes each listed domain by pinging its first foot url and
 * its CDN url together. Each domain's result goes into mUrlDataList, which is sorted once every
 * domain has reported, while the first domain whose two pings both return 200 is sent to
 * IMjCheckListener.onUrlCheckSuccess. Every failure goes through onError, which builds a status
 * string of the form stage-mjorder-urlorder-status and calls onUrlCheckFail. getjson starts the
 * chain; DNS codes set through setmUrlDataCode are kept in tempUrlDataList and reapplied to later
 * probe results.
 */
package com.dortabex.api;

import android.content.Context;
import android.text.TextUtils;

import com.dortabex.Util.BaseConstants;
import com.dortabex.Util.LogUtil;
import com.dortabex.Util.Utils;
import com.dortabex.api.interfaces.IMj;
import com.dortabex.api.response.UrlData;
import com.google.gson.reflect.TypeToken;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

/**
 * Maintains the CDN urls from mj server
 */

public class MjManager {
    /**
     * Domain list from the accepted mj reply, replaced as a whole by setDomainList; an entry's
     * position plus one is its two-digit url order in status strings.
     */
    private List<UrlData.extra_url> mExtraUrls = new ArrayList<>();
    /**
     * One result per domain probed in the current evaluation: cleared when evaluateMultiDnsHost
     * starts, filled as each ping pair ends, sorted once full, and reordered by setmUrlDataCode.
     */
    private List<UrlData> mUrlDataList = new ArrayList<>();
    /**
     * Entries whose DNS code was set through setmUrlDataCode; evaluateMultiDnsHost does not clear
     * it, so those codes are copied onto new results for the same foot1 url until clearUrlDataList
     * or getjson(..., true) empties it.
     */
    private List<UrlData> tempUrlDataList = new ArrayList<>();
    /**
     * CDN type from the mj reply, shown in parentheses in stage-B status strings; an empty value
     * leaves the parentheses out.
     */
    private String mCdnType = "";

    private static MjManager sInstance = null;

    /**
     * Callbacks for one check run; onUrlCheckFail can fire many times per run, and its last flag
     * is true only when the final reply has failed and nothing succeeded.
     */
    public interface IMjCheckListener {
        void onUrlCheckSuccess(UrlData urlData, String mjOrder, String dnsOrder);

        void onUrlCheckFail(String mjOrder, String dnsHost, int errorCode, String statusStr, String statusException, boolean isNoReturnedUrl);
    }

    /**
     * Monitor that is notified once every domain has a result and the list has been sorted.
     */
    private final Object mLock = new Object();

    /**
     * Creates the shared instance on the first call; every caller then works on the same lists and
     * CDN type.
     */
    public static MjManager getInstance() {
        if (sInstance == null) {
            sInstance = new MjManager();
        }
        return sInstance;
    }

    /**
     * Turns a two-digit order back into its mj url, e.g. "02" gives index 1 of MULTI_MJ_URLS;
     * stage "A" returns an empty string, and a non-numeric order throws NumberFormatException.
     */
    public String getMjUrl(String errorStage, String mjOrder) {
        String mjUrl = "";
        if (!TextUtils.equals(errorStage, "A")) {
            int order = Integer.parseInt(mjOrder);
            mjUrl = BaseConstants.API.MULTI_MJ_URLS[order - 1];
        }

        return mjUrl;
    }

    /**
     * Linear search on foot1 urls, returning "00" when nothing matches; the third entry gives "03"
     * and the twelfth gives "12".
     */
    public String getUrlOrder(String footUrl1) {
        String urlOrder = "00";
        int len = mExtraUrls.size();
        UrlData.extra_url targetExtraUrl;
        for (int j = 0; j < len; j++) {
            targetExtraUrl = mExtraUrls.get(j);
            String url = targetExtraUrl.getUrl_1();
            if (TextUtils.equals(footUrl1, url)) {
                int order = j + 1;
                urlOrder = (order < 10) ? "0" + order : "" + order;
                break;
            }
        }

        return urlOrder;
    }

    /**
     * Stage "A" ignores urlOrder, so ("A", "02", any, 404) gives "A-02-00-404"; in stage B with
     * mCdnType "w", ("B", "01", "03", 408) gives "B-01-03(w)-408", and url order "00" never gets
     * the type.
     */
    public String createStatusStr(String errorStatusStage, String mjOrder, String urlOrder, int httpStatusCode) {
        String statusStr;
        String statusStrHead;
        String statusStrTail;

        statusStrHead = errorStatusStage + "-" + mjOrder + "-";
        if (TextUtils.equals(errorStatusStage, "A")) {
            statusStrTail = "00-" + httpStatusCode;
        } else {
            // CDN Type is sent on MJ return, type = w/h/t
            // statusStr format = errorstage-mjorder-cdn(type)-statuscode
            if (!TextUtils.isEmpty(mCdnType) && !TextUtils.equals(urlOrder, "00")) {
                statusStrTail = urlOrder + "(" + mCdnType + ")-" + httpStatusCode;
            } else {
                statusStrTail = urlOrder + "-" + httpStatusCode;
            }
        }

        statusStr = statusStrHead + statusStrTail;
        return statusStr;
    }

    /**
     * Builds one JSON record per entry, in the current order of mUrlDataList, so a sorted list
     * yields sorted records.
     */
    public String createCDNDetectRecordsStr() {
        // cdn_detect_recordes stuff
        JSONArray cdnDetectRecords = new JSONArray();
        for (UrlData urlData : mUrlDataList) {
                JSONObject cdnDetectRecord;
                cdnDetectRecord = new JSONObject();
                try {
                    // Need to send domain name
                    cdnDetectRecord.put("url", Utils.getDomain(urlData.getFoot1_url()));
                    cdnDetectRecord.put("cdn", urlData.getCdnUrl());
                    String totalTimeStr = "-1";
                    // time stays -1 unless both dns and cdn ping succeeded
                    if (urlData.getCDNStatusCode() == 200 && urlData.getDNSStatusCode() == 200) {
                        // Total time is in milliseconds and is written as seconds with three
                        // decimals, e.g. 1234 gives "1.234".
                        totalTimeStr = String.format("%.3f", ((double) urlData.getTotalResponseTime()/1000));
                    }

                    cdnDetectRecord.put("time", totalTimeStr);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                cdnDetectRecords.put(cdnDetectRecord);
        }
        return cdnDetectRecords.toString();
    }

    /**
     * Only the two network error codes get a "00" prefix; every other code is written as is.
     */
    public String createErrorCodeStr(int errorCode) {
        String errorCodeStr = "";
        if (errorCode == BaseConstants.ErrorCode.ErrorCode_Network_Error || errorCode == BaseConstants.ErrorCode.ErrorCode_Network_Unstable) {
            errorCodeStr = "00" + errorCode;
        } else {
            errorCodeStr = ""  + errorCode;
        }

        return errorCodeStr;
    }

    /**
     * Get url data list as observable for rx framework
     *
     * @return observable object
     */
    public Observable<List<UrlData>> getSortedUrlData() {
        // The callable hands back the list field itself, not a snapshot, on a new thread and
        // delivers it on the main thread; it is sorted only if an evaluation has already finished.
        return Observable.fromCallable(() -> {
            return mUrlDataList;
        }).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread());
    }


    /**
     * Copies the domain's four foot urls and the chosen CDN url onto the object returned by clone;
     * that object is the one the pings for this domain write into.
     */
    private UrlData setUrlDataSet(UrlData urlData, UrlData.extra_url targetExtraUrl, String urlCdn) {
        UrlData clonedData = urlData.clone();
        clonedData.setFoot1_url(targetExtraUrl.getUrl_1());
        clonedData.setFoot2_url(targetExtraUrl.getUrl_2());
        clonedData.setFoot3_url(targetExtraUrl.getUrl_3());
        clonedData.setFoot4_url(targetExtraUrl.getUrl_4());
        clonedData.setCdnUrl(urlCdn);

        return clonedData;
    }

    /**
     * A JSON round trip turns the untyped extra_url value from the reply into a typed list, which
     * replaces the previous list.
     */
    public void setDomainList(Object extraUrl) {
        mExtraUrls = Utils.fromJson(Utils.toJson(extraUrl),
                new TypeToken<ArrayList<UrlData.extra_url>>() {}.getType());
    }

    public void setCdnType(String cdnType) {
        mCdnType = cdnType;
    }

    /**
     * Reads the text after the last '-', so "B-00-00-408" gives 408; any parse failure leaves the
     * default 400.
     */
    private int getStatusCodeFromStatusStr(String statusStr) {
        int statusCode = 400;
        try {
            statusCode = Integer.parseInt(statusStr.substring(statusStr.lastIndexOf("-") + 1));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return statusCode;
    }

    /**
     * Calls onError with a null listener only to map the exception to a status code, then wraps
     * that code in an error Response so the ping chain carries on with a normal value.
     */
    private Response<String> getErrResponseByException(Context ctx, Throwable e) {
        String statusStr = onError(ctx, null, null, "B", "00", "00", -1, e, false);
        int code = getStatusCodeFromStatusStr(statusStr);
        Response<String>  errResponse = Response.error(code, ResponseBody.create(null, ""));

        return errResponse;
    }

    /**
     * Sets the DNS code on the first entry with this foot1 url, records it for reuse, and moves it
     * to the end: for [a,b,c] and url b, add gives [a,b,c,b] and remove(1) gives [a,c,b].
     */
    public void setmUrlDataCode(String url, int statusCode) {
        for (UrlData urlData : mUrlDataList) {
            if (urlData.getFoot1_url().equals(url)) {
                int indexof = mUrlDataList.indexOf(urlData);
                LogUtil.i("mUrlDataList.indexOf = "+indexof);
                mUrlDataList.get(indexof).setDNSStatusCode(statusCode);
                if (!tempUrlDataList.contains(mUrlDataList.get(indexof)))
                    tempUrlDataList.add(mUrlDataList.get(indexof));

                // move the updated entry to the end of the list
                mUrlDataList.add(mUrlDataList.get(indexof));
                mUrlDataList.remove(indexof);

                // The list was changed inside the for-each, so going on would make the iterator
                // throw ConcurrentModificationException.
                break;
            }
        }   
    }
    /**
     * Also drops the DNS codes kept from setmUrlDataCode.
     */
    public void clearUrlDataList()
    {
        tempUrlDataList.clear();
        mUrlDataList.clear();
    }

    /**
     * For each domain, pings foot1 and CDN concurrently, merges both results into one object,
     * records it, and reports success or failure per domain.
     */
    public void evaluateMultiDnsHost(final Context ctx, String mjOrder, UrlData urlData, IMjCheckListener listener) {
        // Shared by every domain pipeline of this call: the first flag marks that a success has
        // been reported, the counter counts domains seen in onNext.
        AtomicBoolean isWebUrlChecked = new AtomicBoolean(false);
        AtomicInteger wbCheckCount = new AtomicInteger(0);

        boolean isAnyCDNMiss = false;
        // Any failed pair clears this flag, which switches the final sort to DNS time only.
        BaseConstants.AppInfo.mIsCDNUsable = true;

        // Check whether any CDN url is missing
        for (UrlData.extra_url extraUrl : mExtraUrls) {
            if (TextUtils.isEmpty(extraUrl.getCdn())) {
                isAnyCDNMiss = true;
                break;
            }
        }

        // Cleared before any ping starts, since the completion check compares this list's size
        // with the domain count.
        mUrlDataList.clear();

        int len = mExtraUrls.size();
        UrlData.extra_url targetExtraUrl;

        for (int j = 0; j < len; j++) {

            targetExtraUrl = mExtraUrls.get(j);
            String footUrl1 = targetExtraUrl.getUrl_1();

            String urlCdn = isAnyCDNMiss ? footUrl1 : targetExtraUrl.getCdn();

            // urlOrder for DNS host order
            int order = j + 1;
            final String urlOrderStr = (order < 10)? "0" + order : "" + order;
            final UrlData newUrlData = setUrlDataSet(urlData, targetExtraUrl, urlCdn);

            // Both response times count from here, before the pings are subscribed.
            long startTime = System.currentTimeMillis();

            // Errors become an error Response, so zip still emits and the failed domain is still
            // recorded; the exception is kept for the failure message.
            Observable<UrlData> pingDNSObservable =  Utils.ping(footUrl1).onErrorReturn(new Function<Throwable, Response<String>>() {
                @Override
                public Response<String> apply(Throwable throwable) throws Exception {
                    newUrlData.setDNSException(throwable);

                    return getErrResponseByException(ctx, throwable);
                }

            }).map(new Function<Response<String>, UrlData>() {
                @Override
                public UrlData apply(Response<String> dnsResponse) throws Exception {

                    newUrlData.setDNSStatusCode(dnsResponse.code());
                    newUrlData.setDNSResponseTime((System.currentTimeMillis() - startTime));

                    return newUrlData;
                }
            });

            LogUtil.i("CDNFIRSTPING = " + BaseConstants.AppInfo.CDNFIRSTPING);

            Observable<UrlData> pingCDNObservable =  Utils.ping(urlCdn).onErrorReturn(new Function<Throwable, Response<String>>() {
                @Override
                public Response<String> apply(Throwable throwable) throws Exception {
                    newUrlData.setCDNException(throwable);
                    return getErrResponseByException(ctx, throwable);
                }
            }).map(new Function<Response<String>, UrlData>() {
                @Override
                public UrlData apply(Response<String> cdnResponse) throws Exception {
                    newUrlData.setCDNStatusCode(cdnResponse.code());
                    newUrlData.setCDNResponseTime((System.currentTimeMillis() - startTime));
                    return newUrlData;
                }
            });

            // Both sides map to the same newUrlData, so returning the first one already holds the
            // DNS and CDN fields.
            Observable.zip(pingDNSObservable, pingCDNObservable, new BiFunction<UrlData, UrlData, UrlData>() {
                @Override
                public UrlData apply(UrlData urlData, UrlData urlData2) throws Exception {
                    return urlData;
                }
            }).doFinally(new Action() {
                @Override
                public void run() throws Exception {
                    if (!mUrlDataList.contains(newUrlData)) {
                        mUrlDataList.add(newUrlData);
                    }

                    // check if response from all sites already be checked?
                    if (mUrlDataList.size() >= mExtraUrls.size()) {
                        // all is done
                        if (BaseConstants.AppInfo.mIsCDNUsable){
                            // Comparator for when every pair so far passed. Entries with both
                            // pings at 200 come first, ordered by DNS time plus CDN time; failed
                            // entries keep their order among themselves.
                            Collections.sort(mUrlDataList, (data1, data2) -> {

                                return (data1.getDNSStatusCode() == 200 && data1.getCDNStatusCode() == 200 && data2.getDNSStatusCode() == 200 && data2.getCDNStatusCode() == 200)?
                                        Long.valueOf(data1.getTotalResponseTime()).compareTo(Long.valueOf(data2.getTotalResponseTime())) :
                                        (data1.getDNSStatusCode() == 200 && data1.getCDNStatusCode() == 200) ? -1 :
                                        (data2.getDNSStatusCode() == 200 && data2.getCDNStatusCode() == 200) ? 1 : 0;
                            });
                        }
                        else
                        {
                            // A CDN failure was seen, so passing entries are ordered by DNS time
                            // only, ahead of the entries whose DNS failed.
                            Collections.sort(mUrlDataList, (data1, data2) -> {
                                return (data1.getDNSStatusCode() == 200 && data2.getDNSStatusCode() == 200)?
                                        Long.valueOf(data1.getDNSResponseTime()).compareTo(Long.valueOf(data2.getDNSResponseTime())) :
                                        data1.getDNSStatusCode() == 200 ? -1 : data2.getDNSStatusCode() == 200 ? 1 : 0;
                            });
                        }

                        synchronized (mLock) {
                            mLock.notifyAll();
                        }
                    }
                }
            })
            .subscribe(new Observer<UrlData>() {
                @Override
                public void onSubscribe(Disposable d) {

                }

                @Override
                public void onNext(UrlData urlData) {
                    boolean isNoReturnedUrl = false;

                    // Counts domains that have delivered a result, successful or not.
                    wbCheckCount.set(wbCheckCount.get() + 1);
                    LogUtil.d("wbCheckCount = " + String.valueOf(wbCheckCount));
                    // Applies a DNS code set through setmUrlDataCode to this result before success
                    // is judged.
                    for(UrlData tempUrlData : tempUrlDataList)
                    {
                        if(urlData.getFoot1_url().equals(tempUrlData.getFoot1_url()))
                        {
                            urlData.setDNSStatusCode(tempUrlData.getDNSStatusCode());
                            newUrlData.setDNSStatusCode(tempUrlData.getDNSStatusCode());
                            break;
                        }

                    }
                    // Success needs both pings at 200; total time is their sum, e.g. DNS 120 ms
                    // plus CDN 340 ms gives 460.
                    if (urlData.getDNSStatusCode() == 200 && urlData.getCDNStatusCode() == 200) {
                        newUrlData.setTotalResponseTime(newUrlData.getDNSResponseTime() + newUrlData.getCDNResponseTime());

                        // Only the first domain to finish with success is reported, chosen by
                        // finishing order, not sorted order.
                        if (isWebUrlChecked.get()) {
                            LogUtil.d("<<< Foot1 Url = " + footUrl1 + ". URL is decided. CDN time = " + urlData.getCDNResponseTime() + ", DNS time = " + urlData.getDNSResponseTime());
                        } else {
                            LogUtil.d("Foot1 Url = " + footUrl1 + ", CDN time = " + urlData.getCDNResponseTime() + ", DNS time = " + urlData.getDNSResponseTime());
                            // first successful url is reported
                            isWebUrlChecked.set(true);
                            if (listener != null) {
                                listener.onUrlCheckSuccess(newUrlData, mjOrder, urlOrderStr);
                            }
                        }
                    } else {
                        LogUtil.d(" <<< ping foot1 getUrl " + footUrl1 + ", status code = " + urlData.getDNSStatusCode() + ". CDN time = " + urlData.getCDNResponseTime() + ", DNS time = " + urlData.getDNSResponseTime());
                        // Check if all already be checked ?
                        isNoReturnedUrl = (wbCheckCount.get() >= mExtraUrls.size()) && !isWebUrlChecked.get();
                        // -1 marks the failure, and clearing the flag below makes the final sort
                        // use DNS time only.
                        newUrlData.setTotalResponseTime(-1);
                        BaseConstants.AppInfo.mIsCDNUsable = false;

                        // DNS and CDN failures are reported separately with the same url order, so
                        // one domain can cause two calls.
                        if (urlData.getDNSStatusCode() != 200) {
                            MjManager.this.onError(ctx, listener, footUrl1, "B", mjOrder, urlOrderStr, urlData.getDNSStatusCode(), urlData.getDNSException(), isNoReturnedUrl);
                        }

                        if (urlData.getCDNStatusCode() != 200) {
                            MjManager.this.onError(ctx, listener, urlCdn, "B", mjOrder, urlOrderStr, urlData.getCDNStatusCode(), urlData.getCDNException(), isNoReturnedUrl);
                        }
                    }

                }

                @Override
                public void onError(Throwable e) {

                }

                @Override
                public void onComplete() {
                }
            });
        }
    }


    /**
     * get url data from multi mj server
     */
    private void getDataFromMultiMj(final Context ctx, final String tagName, IMjCheckListener listener) {
        // Shared by all mj requests of this call: whether a reply has been adopted, and how many
        // replies or errors have arrived.
        AtomicBoolean isMjUrlChecked = new AtomicBoolean(false);
        AtomicInteger mjCheckCount = new AtomicInteger(0);

        int len = BaseConstants.API.MULTI_MJ_URLS.length;
        String mjUrl = "";
        for (int i = 0; i < len; i++) {
            mjUrl = BaseConstants.API.MULTI_MJ_URLS[i];
            IMj iMjApiInst = ApiInstManager.getApiInstance(mjUrl, IMj.class);

            int order = i + 1;
            final String mjOrderStr = (order < 10)? "0" + order : "" + order;

            LogUtil.d(">>> MJ URL = " + mjUrl);

            final String checkMjUrl = mjUrl;
            // Every mj url is requested at once on the io scheduler, with results handled on the
            // main thread.
            iMjApiInst.getUrlData(tagName, "Android", "20210119")
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<Response<UrlData>>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(Response<UrlData> response) {
                            boolean isLastUrlFail = false;

                            mjCheckCount.set(mjCheckCount.get() + 1);
                            LogUtil.d("mjCheckCount = " + String.valueOf(mjCheckCount));
                            if (response.isSuccessful()) {
                                // Only the first usable reply starts the domain evaluation; later
                                // successful replies are only logged.
                                if (isMjUrlChecked.get()) {
                                    LogUtil.d("<<< MJ getUrl = " + checkMjUrl + ". MJ URL is decided. ");
                                } else {
                                    UrlData<List<UrlData.extra_url>> urlData = response.body();
                                    List<UrlData.extra_url> urls = urlData.getExtra_url();

                                    // A successful reply with a missing or empty list is handled
                                    // as a failure with HTTP_NO_MAIN_URL.
                                    if (urls != null && urls.size() > 0) {
                                        // MJ is ok, set the flag
                                        isMjUrlChecked.set(true);
                                        LogUtil.d("MJ URL = " + checkMjUrl);

                                        setCdnType(urlData.getCdn());
                                        setDomainList(urlData.getExtra_url());

                                        evaluateMultiDnsHost(ctx, mjOrderStr, urlData, listener);

                                    } else {
                                        // True only when this is the last mj reply and none was
                                        // adopted, e.g. with three mj urls a count of 3 and no
                                        // adopted reply.
                                        isLastUrlFail = mjCheckCount.get() < BaseConstants.API.MULTI_MJ_URLS.length || isMjUrlChecked.get() ? false : true;
                                        LogUtil.d("<<< MJ is error, getUrl = " + checkMjUrl + ", status code = " + BaseConstants.ErrorCode.HTTP_NO_MAIN_URL);
                                        MjManager.this.onError(ctx, listener, checkMjUrl + "/?appName=" + tagName, "A", mjOrderStr, "00", BaseConstants.ErrorCode.HTTP_NO_MAIN_URL, null, isLastUrlFail);
                                    }
                                }

                            } else {
                                isLastUrlFail = mjCheckCount.get() < BaseConstants.API.MULTI_MJ_URLS.length || isMjUrlChecked.get() ? false : true;
                                LogUtil.d("<<< MJ is error, getUrl = " + checkMjUrl + ", status code = " + response.code());
                                MjManager.this.onError(ctx, listener, checkMjUrl + "/?appName=" + tagName, "A", mjOrderStr, "00", response.code(), null, isLastUrlFail);
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            boolean isLastUrlFail = false;

                            mjCheckCount.set(mjCheckCount.get() + 1);
                            LogUtil.d("mjCheckCount = " + String.valueOf(mjCheckCount));

                            LogUtil.d("<<< MJ is error, getUrl = " + checkMjUrl + ", error = " + e.getMessage());
                            // check fail in one mj site, try to go on
                            // Check if all is done?
                            isLastUrlFail = mjCheckCount.get() >= BaseConstants.API.MULTI_MJ_URLS.length && !isMjUrlChecked.get();
                            MjManager.this.onError(ctx, listener, checkMjUrl + "/?appName=" + tagName, "A", mjOrderStr, "00", -1, e, isLastUrlFail);
                        }

                        @Override
                        public void onComplete() {
                        }
                    });
        }
    }



    /**
     * No network overrides everything with the network error code. Otherwise stage "A" selects mj
     * error codes and others the rent website ones, and an exception replaces the status:
     * UnknownHostException gives 404, SocketTimeoutException gives 408 with timeout codes, and
     * anything else gives 400. Without an exception the given status is kept; the status string is
     * returned even when there is no listener.
     */
    private String onError(Context ctx, IMjCheckListener listener, String dnsHost, String errorStage, String mjOrder, String urlOrder, int statusCode, Throwable e, boolean isAllCheckFail) {
        int errorCode;
        String statusExceptionStr = "";
        if (!Utils.isNetConnected(ctx)) {  //没网
            statusCode = BaseConstants.ErrorCode.HTTP_NO_NETWORK;
            errorCode = BaseConstants.ErrorCode.ErrorCode_Network_Error;
        } else {
            errorCode = errorStage.startsWith("A")? BaseConstants.ErrorCode.ErrorCode_MJ_Error : BaseConstants.ErrorCode.ErrorCode_RentWebsite_Error;

            if (e != null) {
                e.printStackTrace();
                statusExceptionStr = e.getMessage();

                if (e instanceof UnknownHostException) {
                    statusCode = 404;
                } else if (e instanceof SocketTimeoutException) {
                    errorCode = errorStage.startsWith("A")? BaseConstants.ErrorCode.ErrorCode_MJ_TimeOut : BaseConstants.ErrorCode.ErrorCode_RentWebsite_TimeOut;
                    statusCode = 408;
                } else {
                    statusCode = 400;
                }
            }

        }

        String statusStr = createStatusStr(errorStage, mjOrder, urlOrder, statusCode);

        if (listener != null) {
            listener.onUrlCheckFail(mjOrder, dnsHost, errorCode, statusStr, statusExceptionStr, isAllCheckFail);
        }

        return statusStr;
    }

    /**
     * Starts a full run; clearTempList must not be null, and true discards the DNS codes kept from
     * setmUrlDataCode first.
     */
    public void getjson(final Context ctx, String appName, IMjCheckListener listener, Boolean clearTempList)
    {
        if(clearTempList)
            tempUrlDataList.clear();
        getDataFromMultiMj(ctx, appName, listener);
    }
}
