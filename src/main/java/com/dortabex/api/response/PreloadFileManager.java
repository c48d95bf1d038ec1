/*
 * Fetches configuration text from a given address and passes it to a listener. The request is
 * subscribed on the io scheduler; the body goes to onConfigInfo and any error goes to
 * onConfigError.
 */
package com.dortabex.api.response;

import com.dortabex.api.ApiInstManager;
import com.dortabex.api.interfaces.IappConfig;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import retrofit2.Response;

public class PreloadFileManager {
    /**
     *
     * 获取到配置文件（单纯字符串）
     *
     */
    public static void getAppConfig(String Url, final IappConfigListener listener) {
        // With a null listener, no request is made at all.
        if (listener != null) {
            IappConfig config = ApiInstManager.getApiInstance(Url + "/", IappConfig.class);
            config.getAppConfig(Url)
                    .subscribeOn(Schedulers.io())
                    .subscribe(new Observer<Response<String>>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(Response<String> stringResponse) {
                            // Callbacks are not switched to the main thread. Retrofit's body() is
                            // null for a non-2xx response, and such a response arrives here rather
                            // than in onError.
                            listener.onConfigInfo(stringResponse.body());
                        }

                        @Override
                        public void onError(Throwable e) {
                            // The Throwable is dropped, so the listener learns only that the fetch
                            // failed.
                            listener.onConfigError();
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        }
    }

    public interface IappConfigListener {
        void onConfigInfo(String info);
        void onConfigError();
    }
}
