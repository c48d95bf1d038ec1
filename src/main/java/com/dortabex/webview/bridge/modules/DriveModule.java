package com.dortabex.webview.bridge.modules;

import java.util.Map;

/**
 * Drive
 */
public class DriveModule {

    /**
     * 判断是否是自家web，精确到二级域名即可
     */
    public String isOurselfWeb(Map<String, Object> paramFromJS) {
        //TODO返回是否是自家域名
        return "";
    }

    /**
     * 判断是否加载完毕
     */
    public String isWebFinish(Map<String, Object> paramFromJS) {
        //TODO H5页面加载完毕后自发调用
        return "";
    }
}
