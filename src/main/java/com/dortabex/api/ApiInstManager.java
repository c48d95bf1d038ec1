/*
 * Builds Retrofit service proxies for a server base URL, keeping one Retrofit per URL in a shared
 * static map so repeated calls reuse its client and converters. init must run first, since it
 * stores the context and sets up Client, which supplies the HTTP clients.
 */
package com.dortabex.api;

import android.content.Context;

import com.dortabex.Util.BaseConstants;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.readystatesoftware.chuck.Chuck;

import java.util.concurrent.ConcurrentHashMap;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * APi 封装
 */
public class ApiInstManager {

    /**
     * Keyed by the exact URL string, so URLs differing only by a trailing slash get separate
     * instances.
     */
    private static ConcurrentHashMap<String, Retrofit> sUrlRetroMap = new ConcurrentHashMap<>();
    private static Gson sGson = new GsonBuilder().create();
    private static  Context context;
    public static void init(Context con) {
        context = con;
        Client.init(con);
    }


    public static <T> T getApiInstance(String serverUrl, Class<T> apiInterfaceCls) {
        // 每个服务器地址缓存一个 Retrofit 实例
        if (!sUrlRetroMap.containsKey(serverUrl)) {
            // CDNFIRSTPING picks the 3s or 30s client only when an instance is built, so a later
            // flag change needs clear() first. Scalars is registered before Gson so String
            // responses go to it.
            final Retrofit retrofit =
                    new Retrofit.Builder()
                            .baseUrl(serverUrl)
                            .client(BaseConstants.AppInfo.CDNFIRSTPING? Client.get_3s(): Client.get_30s())
                            //Retrofit支持转String 默认不支持
                            .addConverterFactory(ScalarsConverterFactory.create())//转String
                            .addConverterFactory(GsonConverterFactory.create(sGson))//创建了一个Gson转换器
                            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())//支持Rxjava
                            .build();
            sUrlRetroMap.put(serverUrl, retrofit);
        }
        //网络监控
        Chuck.getLaunchIntent(context);
        return sUrlRetroMap.get(serverUrl).create(apiInterfaceCls);
    }

    /**
     * The next getApiInstance for each URL rebuilds its Retrofit with the current flag.
     */
    public static void clear() {
        sUrlRetroMap.clear();
    }

    /**
     * Only delegates to Client; no cached Retrofit is rebuilt here.
     */
    public static void changeDebugStatus(){
        Client.changeDebugStatus();
    }


}
