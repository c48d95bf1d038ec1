/*
 * Exposes one JavaScript entry point that dispatches a JSON call to a module class by reflection.
 * The service name picks a class in the modules package, the method name picks its public method
 * taking a Map, and the data map is passed in.
 */
package com.dortabex.webview.bridge;

import android.webkit.JavascriptInterface;

import com.dortabex.Util.BaseConstants;
import com.dortabex.Util.Utils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

public class AppBridge {

    private static final String PACKAGE_PATH = "com.dortabex.webview.bridge.modules.";
    private volatile String pageUrl = "";

    /** The page now in the web view, told by its client when the page starts. */
    public void setPageUrl(String url) {
        pageUrl = url;
    }

    @JavascriptInterface
    public String invoke(String paramFromJS) {
        AppBridgeModel appBridgeModel = Utils.fromJson(paramFromJS, AppBridgeModel.class);
        // Only pages of the site's own domain (foot1's) may call the app's modules.
        if (!Utils.getDomain(pageUrl).equals(Utils.getDomain(BaseConstants.mUrlData.getFoot1_url()))) {
            return "Can not invoke JSBridge " + appBridgeModel.getService() + "." + appBridgeModel.getMethod();
        }
        try {
            // For example, service "UiModule" and method "toast" load
            // com.dortabex.webview.bridge.modules.UiModule, make a new instance through its
            // no-argument constructor and call toast(data).
            Class<?> className = Class.forName(PACKAGE_PATH +appBridgeModel.getService());
            Method m = className.getMethod(appBridgeModel.getMethod(), Map.class);
            m.setAccessible(true);
            return (String) m.invoke(className.newInstance(), appBridgeModel.getData());
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        // Any reflective failure, including an exception thrown inside the module, ends here with
        // the same message as the domain refusal.
        return "Can not invoke JSBridge " + appBridgeModel.getService() + "." + appBridgeModel.getMethod();
    }
}
