package com.dortabex.api;

import android.content.Context;

import com.dortabex.Util.BaseConstants;
import com.readystatesoftware.chuck.ChuckInterceptor;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * OkHttp clients shared by every API instance: a 3 s one for the first pings and a 30 s one.
 */
public class Client {

    private static Context sContext;
    private static OkHttpClient s3s;
    private static OkHttpClient s30s;

    public static void init(Context con) {
        sContext = con;
        s3s = build(BaseConstants.TimeSetting.NETWORK_REQUEST_TIMEOUT_3s, false);
        s30s = build(BaseConstants.TimeSetting.NETWORK_REQUEST_TIMEOUT_30s, false);
    }

    public static OkHttpClient get_3s() {
        return s3s;
    }

    public static OkHttpClient get_30s() {
        return s30s;
    }

    /**
     * Debug on: the clients are rebuilt with Chuck so every later call, the config calls
     * included, keeps being recorded. Cached API instances hold the old clients, so they are
     * dropped.
     */
    public static void changeDebugStatus() {
        s3s = build(BaseConstants.TimeSetting.NETWORK_REQUEST_TIMEOUT_3s, true);
        s30s = build(BaseConstants.TimeSetting.NETWORK_REQUEST_TIMEOUT_30s, true);
        ApiInstManager.clear();
    }

    private static OkHttpClient build(int timeoutMs, boolean debug) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(timeoutMs, TimeUnit.MILLISECONDS)
                .readTimeout(timeoutMs, TimeUnit.MILLISECONDS)
                .writeTimeout(timeoutMs, TimeUnit.MILLISECONDS);
        if (debug) {
            builder.addInterceptor(new ChuckInterceptor(sContext));
        }
        return builder.build();
    }
}
