/*
 * Sets up web caching in two startup steps. init configures the shared cache interceptor that
 * CustWebviewClient uses when not in online mode, and resInit unpacks the preloaded resource
 * archive and records the patch version.
 */
package com.dortabex.webview;

import android.content.Context;

import com.dortabex.Util.BaseConstants;
import com.dortabex.Util.File.ApacheZipUtils;
import com.dortabex.Util.File.FileUtil;
import com.dortabex.Util.LogUtil;
import com.dortabex.Util.SharePreferenceUtils;

import java.io.File;
import java.io.IOException;

import net.lingala.zip4j.exception.ZipException;

import ren.yale.android.cachewebviewlib.CacheType;
import ren.yale.android.cachewebviewlib.WebViewCacheInterceptor;
import ren.yale.android.cachewebviewlib.WebViewCacheInterceptorInst;

public class WebCacheMgr {

    public static void init(Context context) {
        //初始化缓存
        WebViewCacheInterceptorInst.getInstance().
                init(new WebViewCacheInterceptor.
                        Builder(context)
                        .setCacheType(CacheType.NORMAL)
                        .setDebug(false));
        // 不强制离线读取缓存
        WebViewCacheInterceptorInst.getInstance().enableForce(false);
        LogUtil.i("fileDownload WebViewCache getCachePath = " + WebViewCacheInterceptorInst.getInstance().getCachePath());
    }

    public static void resInit(Context context, File preloadConfigFile) {
        //解压到预下载目录
        try {
            // Extracts the archive that sits inside the preload directory into that same
            // directory; a failure is only logged, so the version step below still runs.
            ApacheZipUtils.readByApacheZipFile(new File(BaseConstants.PreloadFile.preloadFilePath, BaseConstants.PreloadFile.assetsFile).getAbsolutePath(), BaseConstants.PreloadFile.preloadFilePath);
        } catch (ZipException | IOException e) {
            e.printStackTrace();
            LogUtil.i("fileDownload readByApacheZipFile error= " + e);
        }
        //取出配置文件首行的补丁版本号，存入sp
        if (preloadConfigFile.exists()) {
            String FileConfigStr = FileUtil.readTXT(preloadConfigFile);
            // The patch version is the text before the first newline, so "2.1.0\nmain.js" gives
            // "2.1.0", which is kept both in shared preferences and in APP_PATCHVERSION.
            String[] FileConfigLis = FileConfigStr.split("\n");
            LogUtil.i("FileConfigLis = " + FileConfigLis[0]);
            SharePreferenceUtils.put(SharePreferenceUtils.SHAREPRE_PATCHVERSION, FileConfigLis[0]);
            BaseConstants.AppInfo.APP_PATCHVERSION = FileConfigLis[0];
        }
    }
}
