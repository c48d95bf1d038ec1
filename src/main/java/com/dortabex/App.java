/*
 * Application entry point that, on process start, sets up shared preferences, package info, API
 * instances, preload paths and the web cache, loads the preload config into that cache, starts
 * push, and then registers the activity tracker.
 */
package com.dortabex;

import android.app.Application;

import com.dortabex.JPush.JpushManager;
import com.dortabex.Util.BaseConstants;
import com.dortabex.Util.PackageMgr;
import com.dortabex.Util.SharePreferenceUtils;
import com.dortabex.Util.activityManager.ActivityMgr;
import com.dortabex.api.ApiInstManager;
import com.dortabex.webview.WebCacheMgr;

import java.io.File;

/**
 * 应用入口: 按各 init 注释要求的顺序初始化共享状态, 并登记 ActivityMgr.
 */
public class App extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        SharePreferenceUtils.getInstance(this, SharePreferenceUtils.SHAREPRE_NAME);
        PackageMgr.init(this);
        ApiInstManager.init(this);
        BaseConstants.PreloadFile.init(this);
        WebCacheMgr.init(this);
        // Reads preloadFilePath and appConfig, so it stays after PreloadFile.init(this) above.
        WebCacheMgr.resInit(this, new File(BaseConstants.PreloadFile.preloadFilePath, BaseConstants.PreloadFile.appConfig));
        JpushManager.init(this);
        // Registered last, so ActivityMgr's static state is kept only from this point on.
        registerActivityLifecycleCallbacks(new ActivityMgr());
    }
}
