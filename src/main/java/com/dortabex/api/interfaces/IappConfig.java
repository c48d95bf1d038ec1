package com.dortabex.api.interfaces;

import io.reactivex.Observable;
import retrofit2.Response;
import retrofit2.http.GET;
import retrofit2.http.Url;

/**
 * The preload patch list (appConfig.txt) as plain text.
 */
public interface IappConfig {
    @GET
    Observable<Response<String>> getAppConfig(@Url String url);
}
