package com.dortabex.api.interfaces;

import com.dortabex.api.response.UrlData;

import io.reactivex.Observable;
import retrofit2.Response;
import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.Url;

/**
 * Config (MJ) server: the site config, and a plain GET of any full URL to time it.
 */
public interface IMj {
    @GET("/")
    Observable<Response<UrlData>> getUrlData(@Query("appName") String appName,
                                             @Query("os") String os,
                                             @Query("version") String version);

    @GET
    Observable<Response<String>> ping(@Url String url);
}
