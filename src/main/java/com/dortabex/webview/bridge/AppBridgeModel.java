/*
 * Gson target for a bridge call from JS: a module class name, a method name and an argument map,
 * read-only once parsed; keys missing from the JSON stay null.
 */
package com.dortabex.webview.bridge;

import java.util.Map;

/**
 * JS 呼叫參數: {"service": 模組類名, "method": 方法名, "data": {...}}
 */
public class AppBridgeModel {
    private String service;
    private String method;
    private Map<String, Object> data;

    public String getService() {
        return service;
    }

    public String getMethod() {
        return method;
    }

    public Map<String, Object> getData() {
        return data;
    }
}
