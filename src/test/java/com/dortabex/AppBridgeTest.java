/*
 * Robolectric tests of the JS bridge as the app's web settings install it. They cover running a
 * module method with its data and refusing unknown services or methods. They also cover refusing
 * pages outside the configured site and dismissing the progress dialog.
 */
package com.dortabex;

import android.app.Activity;
import android.app.Dialog;

import com.dortabex.Util.BaseConstants;
import com.dortabex.Util.SharePreferenceUtils;
import com.dortabex.webview.CustWebSetting;
import com.dortabex.webview.bridge.AppBridge;
import com.tencent.smtt.sdk.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppBridgeTest {
    /**
     * Asks CacheModule.get for the value stored under the key token.
     */
    private static final String CACHE_GET = "{\"service\":\"CacheModule\",\"method\":\"get\",\"data\":{\"key\":\"token\"}}";

    /** The bridge the app's web settings hand to the page's JS, once a page of the given URL started. */
    private static AppBridge bridgeOn(String page) {
        // Sets the site whose pages may invoke modules; the other-site test shows that pages
        // elsewhere are refused.
        BaseConstants.mUrlData.setFoot1_url("http://site.test/r1/");
        WebView x5 = new WebView(Robolectric.buildActivity(Activity.class).setup().get());
        // Built only for its effect on the WebView, where it installs the client and the AppBridge
        // interface.
        new CustWebSetting(x5, null, null);
        // Shadows work on the system WebView, so the X5 view is unwrapped to reach its client and
        // JS interfaces.
        android.webkit.WebView sys = (android.webkit.WebView) x5.getView();
        // Starting a page gives the bridge the URL it checks against the site.
        shadowOf(sys).getWebViewClient().onPageStarted(sys, page, null);
        return (AppBridge) shadowOf(sys).getJavascriptInterface("AppBridge");
    }

    @Test
    public void invokeCallsTheModuleMethodWithItsData() {
        SharePreferenceUtils.put("token", "abc");
        assertEquals("abc", bridgeOn("http://site.test/r1/?tab=mine").invoke(CACHE_GET));
    }

    @Test
    public void unknownServiceOrMethodCanNotInvoke() {
        AppBridge bridge = bridgeOn("http://site.test/r1/");
        // The refusal text names the service and method exactly as requested.
        assertEquals("Can not invoke JSBridge Nope.get", bridge.invoke("{\"service\":\"Nope\",\"method\":\"get\",\"data\":{}}"));
        assertEquals("Can not invoke JSBridge UiModule.nope", bridge.invoke("{\"service\":\"UiModule\",\"method\":\"nope\",\"data\":{}}"));
    }

    @Test
    public void pageOfAnotherSiteCanNotInvoke() {
        SharePreferenceUtils.put("token", "abc");
        // Same stored token and call as the first test, so only the page's site differs.
        assertEquals("Can not invoke JSBridge CacheModule.get", bridgeOn("http://other.test/r1/").invoke(CACHE_GET));
    }

    @Test
    public void closedProgressDialogIsDismissed() {
        AppBridge bridge = bridgeOn("http://site.test/r1/");
        bridge.invoke("{\"service\":\"UiModule\",\"method\":\"showProgress\",\"data\":{}}");
        // showProgress opens a dialog, which Robolectric reports as the latest one.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        bridge.invoke("{\"service\":\"UiModule\",\"method\":\"closeProgress\",\"data\":{}}");
        assertTrue(shadowOf(progress).hasBeenDismissed());
    }
}
