/*
 * Retrofit service for the trace server: a GET of the base URL returns export DNS data, and two
 * form-encoded POSTs upload an error report and a page trace log.
 */
package com.dortabex.api.interfaces;

import com.dortabex.api.response.ExportDnsData;

import io.reactivex.Observable;
import retrofit2.Response;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;

/**
 * Export DNS lookup (answered at its base URL) and the error report / trace log uploads.
 */
public interface ITrace {
    /**
     * "." resolves to the base URL itself, which Retrofit requires to end with a slash.
     */
    @GET(".")
    Observable<Response<ExportDnsData>> getExportDns();

    @FormUrlEncoded
    @POST("error")
    Observable<String> pushError(@Field("os") String os,
                                 @Field("version") String version,
                                 @Field("errorCode") String errorCode,
                                 @Field("data") String data);

    /**
     * Sends nine form fields, with the load time and IP passed as strings.
     */
    @FormUrlEncoded
    @POST("trace")
    Observable<String> uploadTraceLog(@Field("appid") String appid,
                                      @Field("version") String version,
                                      @Field("os") String os,
                                      @Field("osVersion") String osVersion,
                                      @Field("url") String url,
                                      @Field("loadTime") String loadTime,
                                      @Field("traceUrl") String traceUrl,
                                      @Field("provider") String provider,
                                      @Field("ip") String ip);
}
