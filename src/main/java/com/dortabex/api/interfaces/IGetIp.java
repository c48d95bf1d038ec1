package com.dortabex.api.interfaces;

import com.dortabex.api.response.GetIpInfoData;

import io.reactivex.Observable;
import retrofit2.Response;
import retrofit2.http.GET;

/**
 * The client's IP as the config server sees it.
 */
public interface IGetIp {
    @GET("ip")
    Observable<Response<GetIpInfoData>> getIpInfo();
}
