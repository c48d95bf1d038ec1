/*
 * Static helpers shared across the app: JSON conversion through one shared Gson, URL and host
 * parsing, network and timing checks, and two lookups that call a caller-given base URL on an I/O
 * thread and report to a listener on the main thread. WebView history is read newest first and
 * reduced to an ordered set of origins through getDomain. acquire and release share the single
 * static wake lock field, so they are meant to be called in pairs with the same kind of context.
 * The color helpers build pressed and normal gradient backgrounds from hex strings and fall back
 * to app color resources.
 */
package com.dortabex.Util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.PowerManager;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Patterns;

import com.dortabex.R;
import com.dortabex.Util.activityManager.ActivityMgr;
import com.dortabex.api.ApiInstManager;
import com.dortabex.api.interfaces.IGetIp;
import com.dortabex.api.interfaces.IMj;
import com.dortabex.api.interfaces.ITrace;
import com.dortabex.api.response.ExportDnsData;
import com.dortabex.api.response.GetIpInfoData;
import com.google.gson.Gson;
import com.tencent.smtt.sdk.WebBackForwardList;
import com.tencent.smtt.sdk.WebHistoryItem;
import com.tencent.smtt.sdk.WebView;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.lang.reflect.Type;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;

import retrofit2.Response;

public class Utils {
    public interface IExportDnsListener{
        void onExportDns(ExportDnsData exportDnsData, Throwable err);
    }
    public interface IIpInfoListener{
        void onNotifyIpInfo(GetIpInfoData infoData, Throwable err);
    }
    /**
     * One Gson instance serves every fromJson and toJson call.
     */
    private static Gson sGson = new Gson();

    /**
     * Shared by acquire and release. It stays null until acquire needs a wake lock, and release
     * sets it back to null after letting it go.
     */
    private static PowerManager.WakeLock sWakelock = null;

    /**
     * The whole string must match Android's web URL pattern, so a URL with other text around it
     * fails.
     */
    public static boolean isUrl(String url) {
        return Patterns.WEB_URL.matcher(url).matches();
    }

    /**
     * This overload takes a Type so generic targets, such as a list of a data class, can be read;
     * a Class cannot express those.
     */
    public static <T> T fromJson(String jsonStr, Type type) {
        return sGson.fromJson(jsonStr, type);
    }

    public static <T> T fromJson(String jsonStr, Class<T> type) {
        return sGson.fromJson(jsonStr, type);
    }

    public static <T> String toJson(T obj){
        return sGson.toJson(obj);
    }

    /**
     * Formats the gap as seconds with three-digit milliseconds. For start 1000 and end 3045 the
     * gap is 2045 ms, which gives "2" and "045", so the result is "2.045".
     */
    public static String getElaspeTimeStr(long startTime, long endTime){
        long elapseTime = endTime - startTime;
        String sec = String.valueOf(elapseTime/1000);
        String millionSec = String.format("%03d", elapseTime%1000);
        return String.format("%s.%s", sec,millionSec);
    }

    /**
     * A network that is still connecting also counts as connected.
     */
    public static boolean isNetConnected(Context ctx) {
        ConnectivityManager cm =
                (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null &&
                activeNetwork.isConnectedOrConnecting();
        return isConnected;
    }

    /**
     * Does nothing when there is no listener. The request runs on the I/O scheduler and the
     * listener is called on the main thread, so it may update views.
     */
    public static void getExportDns(String url, IExportDnsListener listener){
        if(null != listener){
            ITrace iGetExportDns = ApiInstManager.getApiInstance(
                    url, ITrace.class
            );
            Observable<Response<ExportDnsData>> observable = iGetExportDns.getExportDns()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread());
            observable.subscribe(new Observer<Response<ExportDnsData>>() {
                @Override
                public void onSubscribe(Disposable d) {

                }

                @Override
                public void onNext(Response<ExportDnsData> response) {
                    // An HTTP error status still reaches onNext. The listener then gets a new
                    // empty ExportDnsData and a null error; only a failed call goes to onError.
                    ExportDnsData exportInfo = response.isSuccessful() ? response.body() : new ExportDnsData();
                    LogUtil.i("ExportDnsData response = " + response);
                    listener.onExportDns(exportInfo, null);
                }

                @Override
                public void onError(Throwable t) {
                    t.printStackTrace();
                    LogUtil.i("ExportDnsData error = " + t);
                    // On failure the listener still gets a non-null empty object, with the
                    // throwable as err.
                    ExportDnsData exportInfo = new ExportDnsData();
                    listener.onExportDns(exportInfo, t);
                }

                @Override
                public void onComplete() {

                }
            });
        }
    }

    /**
     * Follows the same flow as getExportDns, but for the IP-info endpoint: I/O thread for the
     * call, main thread for the listener.
     */
    public static void getIP(String url, IIpInfoListener listener){
        if(null != listener){
            IGetIp iGetIpApiInst = ApiInstManager.getApiInstance(
                    url, IGetIp.class
            );
            Observable<Response<GetIpInfoData>> observable = iGetIpApiInst.getIpInfo()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread());
            observable.subscribe(new Observer<Response<GetIpInfoData>>() {
                @Override
                public void onSubscribe(Disposable d) {

                }

                @Override
                public void onNext(Response<GetIpInfoData> response) {
                    // An error status yields an empty GetIpInfoData with a null error, just as in
                    // getExportDns.
                    GetIpInfoData infoData = response.isSuccessful() ? response.body() : new GetIpInfoData();
                    listener.onNotifyIpInfo(infoData, null);
                }

                @Override
                public void onError(Throwable t) {
                    t.printStackTrace();

                    GetIpInfoData infoData = new GetIpInfoData();
                    listener.onNotifyIpInfo(infoData, t);
                }

                @Override
                public void onComplete() {

                }
            });
        }
    }


    public static String getDomain(String urlStr) {
        String domain = "";
        try {
            URI myUri = new URI(urlStr);
            domain = myUri.getScheme() + "://" + myUri.getHost() + (myUri.getPort() == -1 ? "" : ":" + myUri.getPort());
        } catch (URISyntaxException e) {
            e.printStackTrace();

        }
        return domain;
    }

    /**
     * Takes a full URL, not a bare host, and does a DNS lookup on its host, which can block the
     * calling thread.
     */
    public static String getDomainIP(String domain){
        String ip = null;
        String temp = "";
        try{
             URL url = new URL(domain);
        InetAddress address = InetAddress.getByName(url.getHost());

            if (address != null) {
                ip = address.toString();
                // temp stays "" when parsing or lookup throws, so the fallback below is used.
                temp = ip;
            }else{
                temp = "";
            }
        }catch (MalformedURLException | UnknownHostException e) {
            e.printStackTrace();
        }
        // InetAddress.toString() is "hostname/address"
        ip = temp.substring(temp.indexOf("/") + 1);
        if(TextUtils.isEmpty(ip)){
            ip = BaseConstants.Network.IPnull;
        }
        return ip;
    }

    /**
     * Returns at most limit URLs, newest first; a limit of zero or less means no limit. The
     * WebView's current URL is added when it differs from the last history entry, so the page on
     * screen is always included.
     */
    public static ArrayList<String> getNavigationHistory(int limit, WebView webView) {
        WebBackForwardList webBackForwardList = webView.copyBackForwardList();
        ArrayList<String> navHistUrlList = new ArrayList<>();
        String curLoadingUrl = webView.getUrl();
        int startIndex = 0;
        int endIndex = webBackForwardList.getSize();
        // With 10 entries and a limit of 3, startIndex is 7, so indexes 7 to 9 are read.
        if(0 < limit && endIndex > limit){
            startIndex = endIndex - limit;
        }
        for(int i= startIndex; i< endIndex; i++){
            WebHistoryItem item = webBackForwardList.getItemAtIndex(i);
            if(item != null){
                navHistUrlList.add(item.getUrl());
            }
        }
        if(!TextUtils.isEmpty(curLoadingUrl) &&
                (0 == navHistUrlList.size() ||
                        !TextUtils.equals(curLoadingUrl, navHistUrlList.get(navHistUrlList.size() - 1) ))){
            navHistUrlList.add(curLoadingUrl);
        }
        Collections.reverse(navHistUrlList);
        // The added current URL can make the list one longer than limit. Trimming from the end
        // drops the oldest: for limit 3, [cur, 9, 8, 7] becomes [cur, 9, 8].
        while(0 < limit && navHistUrlList.size() > limit){
            navHistUrlList.remove(navHistUrlList.size() - 1);
        }
        return navHistUrlList;
    }

    /**
     * Reads the full history with limit -1. The LinkedHashSet keeps first-seen order, so origins
     * come newest first with duplicates removed. Entries that fail to parse add "".
     */
    public static LinkedHashSet<String> getDomainList(WebView webView){
        LinkedHashSet<String> domainSet = new LinkedHashSet<>();
        ArrayList<String> allNavHist = getNavigationHistory(-1, webView);
        for(String url:allNavHist){
            domainSet.add(getDomain(url));
        }
        return domainSet;
    }

    /**
     * Nothing is sent until the caller subscribes. The API instance is built on
     * BaseConstants.API.DUMMY_URL, and the url argument is passed to IMj.ping.
     */
    public static Observable<Response<String>> ping(String url){
        IMj mjApiInst = ApiInstManager.getApiInstance(BaseConstants.API.DUMMY_URL,IMj.class);
        Observable<Response<String>> task = mjApiInst.ping(url)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
        return  task;
    }

    /**
     * On Android N or later, when sustained performance mode is supported and ctx is an Activity,
     * it turns that window mode on. Otherwise it creates the shared partial wake lock once, which
     * keeps the CPU running.
     */
    public static void acquire(Context ctx, long timeoutMillis){
        PowerManager pm = (PowerManager)ctx.getApplicationContext().getSystemService(Context.POWER_SERVICE);
        if(null != pm){
            if((Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) &&
                    pm.isSustainedPerformanceModeSupported() && (ctx instanceof Activity)){
                ((Activity)ctx).getWindow().setSustainedPerformanceMode(true);
            }else if(null == sWakelock){
                sWakelock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "com.statusplatform.timope:lock");
            }
        }
        // A lock that is already held is not acquired again, so repeated calls need only one
        // release. The timeout lets the lock end on its own after timeoutMillis.
        if(null != sWakelock && !sWakelock.isHeld()){
            sWakelock.acquire(timeoutMillis);
        }
    }

    /**
     * Uses the same branch test as acquire, so pass the same kind of context. On the wake lock
     * path it clears the field, so the next acquire creates a new lock.
     */
    public static void release(Context ctx){
        PowerManager pm = (PowerManager)ctx.getApplicationContext().getSystemService(Context.POWER_SERVICE);
        if((Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) &&
                pm.isSustainedPerformanceModeSupported() && (ctx instanceof Activity)){
            ((Activity)ctx).getWindow().setSustainedPerformanceMode(false);
        }else if (null != sWakelock && sWakelock.isHeld()){
            sWakelock.release();
            sWakelock = null;
        }
    }

    /**
     * Reads colorArr[1] and colorArr[2] as the start and end colors, so the array needs at least
     * three entries. The pressed state is added first because a StateListDrawable uses the first
     * matching state, and the empty state set matches every state. Pressing reverses the
     * gradient's direction.
     */
    public static Drawable getGradientDrawable(String[] colorArr){
        int colors[] = {Utils.inspectColor(colorArr[1], R.color.tab_bg_start),
                Utils.inspectColor(colorArr[2],R.color.tab_bg_end)};

        StateListDrawable background = new StateListDrawable();
        background.addState(new int[]{android.R.attr.state_pressed}, new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, colors));
        background.addState(new int[] {}, new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors));
        return background;
    }

    /**
     * A string starting with "#" goes to Color.parseColor, which throws on a malformed value. Any
     * other string uses the resource color, resolved against ActivityMgr.getTagActivity(). A
     * leading space makes the "#" test fail.
     */
    public static int inspectColor(String color, int defaultColorResId) {
        int colorResult;
        if (color.startsWith("#")) { // if #XXXXXXXX color
            colorResult = Color.parseColor(color.trim());
        } else {
            colorResult = ContextCompat.getColor(ActivityMgr.getTagActivity(), defaultColorResId);
        }
        return colorResult;
    }
}
