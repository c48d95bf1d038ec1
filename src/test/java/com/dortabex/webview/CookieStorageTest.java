/*
 * Drives X5Activity's backup, restore and clear of cookies and localStorage through EventBus
 * broadcast events, with no payload. It checks both the cookie store and the last script the web
 * view ran. A restore after a clear must bring back nothing.
 */
package com.dortabex.webview;

import com.dortabex.EventBus.bridge.BroadcastEvent;
import com.dortabex.Launch;
import com.dortabex.R;
import com.dortabex.TestServer;
import com.dortabex.Util.BaseConstants;
import com.dortabex.Main.X5Activity;
import com.tencent.smtt.sdk.CookieManager;

import de.greenrobot.event.EventBus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CookieStorageTest {

    private static void post(String event) {
        EventBus.getDefault().post(new BroadcastEvent<>(event, null));
    }

    @Test
    public void backupRestoresRemovedCookieAndClearLeavesNothingToRestore() {
        X5Activity a = Launch.open();
        String domain = TestServer.start();
        // The cookie is set on the base URL that this current route lives under.
        BaseConstants.mUrlData.setFoot1_url(domain + "/r1/");
        // The shadow of the system view inside the custom web view records the evaluated scripts
        // and their callbacks.
        ShadowWebView web = shadowOf((android.webkit.WebView) ((CustWebView) a.findViewById(R.id.wv_webview)).getView());
        CookieManager cookies = CookieManager.getInstance();
        cookies.setCookie(domain, "sid=42");

        post("EVENT_WEBVIEW_BACKUP_COOKIE_LOCALSTORAGE");
        // the page answers the backup script with its localStorage
        web.getLastEvaluatedJavascriptCallback().onReceiveValue("{\"storage_keys\":\"sid\",\"storage_vals\":\"42\"}");
        // Every cookie is removed, so the cookie found after the restore can only come from the
        // backup.
        cookies.removeAllCookies(null);
        post("EVENT_WEBVIEW_RESTORE_COOKIE_LOCALSTORAGE");
        assertEquals("sid=42", cookies.getCookie(domain));
        assertTrue(web.getLastEvaluatedJavascript().contains("localStorage.setItem"));

        // Clearing removes the cookie and runs localStorage.clear().
        post("EVENT_WEBVIEW_CLEAR_COOKIE_LOCALSTORAGE");
        assertNull(cookies.getCookie(domain));
        assertTrue(web.getLastEvaluatedJavascript().contains("localStorage.clear()"));
        // After the clear the restore sets no cookie, and the last script is still the clear one,
        // so no setItem script ran.
        post("EVENT_WEBVIEW_RESTORE_COOKIE_LOCALSTORAGE");
        assertNull(cookies.getCookie(domain));
        assertTrue(web.getLastEvaluatedJavascript().contains("localStorage.clear()"));
    }
}
