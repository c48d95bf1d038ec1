package com.dortabex.Util;

import android.content.Context;
import android.view.View;

import com.dortabex.api.ApiInstManager;
import com.dortabex.services.DomainEvaluateService;
import com.facebook.stetho.Stetho;
import com.jakewharton.rxbinding2.view.RxView;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.concurrent.TimeUnit;

public class DebugUtil {

    public static void registerDebugEnableView(Context context, View view, DebugListener debugListener) {
        // buffer emits a list after 1 second or after ENABLE_CLICK_COUNT clicks, whichever comes
        // first, so 5 quick clicks emit a full list at once. It ends when the view leaves its
        // window, which stops the timer and lets the view and context go.
        RxView.clicks(view)
                .takeUntil(RxView.detaches(view))
                .buffer(1L, TimeUnit.SECONDS, BaseConstants.AppInfo.ENABLE_CLICK_COUNT)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(clicks -> {
                    // If click count reaches 5 within a second, it's what we want.
                    if (clicks.size() == BaseConstants.AppInfo.ENABLE_CLICK_COUNT) {
                        // Clearing the list has no effect on later buffers, because each emission
                        // is a new list.
                        clicks.clear();

                        // stethoInit
                        Stetho.initializeWithDefaults(context);

                        // Setting this flag enables showDebugToast. Repeating the gesture runs
                        // this whole block again, including Stetho initialisation.
                        BaseConstants.AppInfo.IS_DEBUG_ENABLED = true;

                        // TimeSetting
                        BaseConstants.TimeSetting.REGULAR_REFRESH_DOMAIN_LIST_DURATION = (90 * 1000);
                        // Shortens domain refresh to 90 s and evaluation to 60 s, from 12 h and 5
                        // min; the evaluation service is rescheduled so the change takes effect
                        // now.
                        BaseConstants.TimeSetting.DOMAIN_EVALUATE_DELAY = (60 * 1000);
                        DomainEvaluateService.reSchedule(BaseConstants.TimeSetting.DOMAIN_EVALUATE_DELAY);

                        // toast
                        ViewUtil.toast("DEBUG ON\nEnv:Prod\nPatchVersion:" + BaseConstants.AppInfo.APP_PATCHVERSION);

                        // callback
                        if (debugListener != null) {
                            debugListener.callBack();
                        }

                        // 開放mj呼叫持續性回報, 可使log持續
                        ApiInstManager.changeDebugStatus();
                    }
                });
    }

    public static void showDebugToast(String error) {
        if (BaseConstants.AppInfo.IS_DEBUG_ENABLED) {
            ViewUtil.toast(error);
        }
    }

    public interface DebugListener {
        void callBack();
    }
}
