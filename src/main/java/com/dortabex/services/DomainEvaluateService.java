/*
 * Periodically refreshes a domain list and evaluates hosts in the background, but only while the
 * app is in the foreground. schedule saves its arguments in static fields and posts a delayed task
 * on a low-priority handler thread. That task starts this IntentService. onHandleIntent then
 * either refreshes the list and schedules the next run, or evaluates hosts with the saved
 * arguments. All runs share this static state, so schedule must have succeeded once before the
 * service or reSchedule can use it.
 */
package com.dortabex.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.dortabex.Util.BaseConstants;
import com.dortabex.Util.LogUtil;
import com.dortabex.Util.SharePreferenceUtils;
import com.dortabex.Util.activityManager.ActivityMgr;
import com.dortabex.api.MjManager;
import com.dortabex.api.response.UrlData;

/**
 * 定时刷新毫秒框网址相关逻辑
 * 先刷新域名列表，针对这次刷新的新域名列表，估测丁香毫秒框站点
 */
public class DomainEvaluateService extends IntentService {
    private static final Handler sHandler;
    private static Context sCtx;
    private static String sMjOrderStr;
    private static String sTagName;
    private static UrlData sUrlData;
    private static long sDelay;
    private static long sLastUpdateTime;
    private static MjManager.IMjCheckListener sListener;

    static {
        // One shared background thread holds every pending delayed start, and release empties its
        // queue.
        HandlerThread handlerThread = new HandlerThread("DomainEvaluateService");
        handlerThread.start();
        handlerThread.setPriority(Thread.MIN_PRIORITY);
        sHandler = new Handler(handlerThread.getLooper());
        // Restores the last refresh time. With the default 0, the elapsed time on the first run
        // equals the current epoch millis, so that run normally takes the refresh branch.
        sLastUpdateTime = (long) SharePreferenceUtils.get(SharePreferenceUtils.SHAREPRE_LAST_REFRESH_DOMAIN_LIST_TIMESTAMP, 0l);
    }

    /**
     * Android creates the service through this no-argument constructor, and the empty name is
     * passed on to IntentService.
     */
    public DomainEvaluateService() {
        this("");
    }

    public DomainEvaluateService(String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        long currTime = System.currentTimeMillis();
        long duration = currTime - sLastUpdateTime;
        MjManager mjManager = MjManager.getInstance();
        // Example: a last refresh at 1,000,000 and a current time of 1,600,000 give a duration of
        // 600,000 ms, which refreshes only if it reaches the configured interval.
        if(duration >= BaseConstants.TimeSetting.REGULAR_REFRESH_DOMAIN_LIST_DURATION) {
            sLastUpdateTime = currTime;
            // The time is stored at once so that the interval survives a restart of the process.
            SharePreferenceUtils.put(SharePreferenceUtils.SHAREPRE_LAST_REFRESH_DOMAIN_LIST_TIMESTAMP, sLastUpdateTime);
            mjManager.getjson(this, sTagName,null,true);
            // Re-posts a run after the same saved delay, reusing the arguments of the last
            // successful schedule call.
            schedule(sCtx, sTagName, sMjOrderStr, sUrlData, sDelay, sListener);
            LogUtil.d("DomainEvaluateService - Refresh domain list, duration = " + duration + ", lastUpdateTime = " + sLastUpdateTime);
        } else {
            // Evaluates with the arguments saved by the last successful schedule call.
            mjManager.evaluateMultiDnsHost(sCtx, sMjOrderStr, sUrlData, sListener);
            LogUtil.d("DomainEvaluateService - evaluateMultiDnsHost");
        }
    }

    public static void release() {
        // Persists the timestamp only when appIsFont reports false, then cancels every pending
        // start.
        if(false == ActivityMgr.appIsFont())
            SharePreferenceUtils.put(SharePreferenceUtils.SHAREPRE_LAST_REFRESH_DOMAIN_LIST_TIMESTAMP, sLastUpdateTime);
        sHandler.removeCallbacksAndMessages(null);
    }

    public static void reSchedule(long delay) {
        // The new delay is stored even if schedule then returns early because the saved order
        // string, data or listener is missing.
        sDelay = delay;
        release();
        DomainEvaluateService.schedule(sCtx, sTagName, sMjOrderStr, sUrlData, delay, sListener);
    }

    public static void schedule(Context ctx, String tagName,
                                String mjOrderStr,
                                UrlData urlData,
                                long delayInMilliSec, MjManager.IMjCheckListener listener) {
        if(TextUtils.isEmpty(mjOrderStr)
                || urlData == null
                || listener == null)
            return;

        sCtx = ctx;
        sTagName = tagName;
        sMjOrderStr = mjOrderStr;
        sUrlData = urlData;
        sListener = listener;
        sDelay = delayInMilliSec;

        // Clearing earlier posts first keeps at most one pending start on the handler.
        release();
        sHandler.postDelayed(() -> {
            // The check runs when the delay expires, not when the task is posted. In the
            // background the start is skipped and nothing is re-posted here.
            if(ActivityMgr.appIsFont()) {  //前台的时候才进行刷新检测
                ctx.startService(new Intent(ctx, DomainEvaluateService.class));
            }
        }, delayInMilliSec);
    }
}
