/*
 * Checks that CustWebviewClient's request interception serves a script from the site, then from
 * its cache once the site refuses the path, and answers an empty 404 after
 * EVENT_Webview_ClearCache. The test calls the system view's client directly with a hand-built GET
 * request and compares each body with the file the server serves.
 */
package com.dortabex.webview;

import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebViewClient;

import com.dortabex.EventBus.bridge.BroadcastEvent;
import com.dortabex.Main.X5Activity;
import com.dortabex.TestServer;
import com.tencent.smtt.sdk.WebView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import de.greenrobot.event.EventBus;
import standin.SiteServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebCacheTest {

    @After
    public void tearDown() {
        SiteServer.block();
    }

    @Test
    public void resourceComesFromSiteThenFromCacheUntilClearCache() throws Exception {
        String url = TestServer.start() + "/js/chunk-vendors.js";
        // Expected body: the same file the server sends for /js/chunk-vendors.js.
        String file = new String(Files.readAllBytes(new File("stubs/server/data/site/js/chunk-vendors.js").toPath()));
        X5Activity activity = Robolectric.buildActivity(X5Activity.class).setup().get();
        // a page web view with the app's client (offline mode, as after a passing maintenance ping);
        // the web engine calls the system view's client, which X5 hands to CustWebviewClient
        WebView x5 = new WebView(activity);
        x5.setWebViewClient(new CustWebviewClient());
        android.webkit.WebView sys = (android.webkit.WebView) x5.getView();
        // Robolectric records the client that the X5 view installed on its system view; that
        // client is the one the engine would call.
        WebViewClient engine = shadowOf(sys).getWebViewClient();

        assertEquals(file, body(engine.shouldInterceptRequest(sys, get(url)), 200));
        // With /js/ refused by the server, a matching body here must come from the cache.
        SiteServer.block("/js/");
        assertEquals(file, body(engine.shouldInterceptRequest(sys, get(url)), 200));
        EventBus.getDefault().post(new BroadcastEvent<>("EVENT_Webview_ClearCache", false));
        // After the clear, neither the cache nor the blocked site has the file, so the answer is a
        // 404 with an empty body.
        assertEquals("", body(engine.shouldInterceptRequest(sys, get(url)), 404));
    }

    /**
     * Asserts the status before reading, then reads the whole stream; try-with-resources closes
     * it.
     */
    private static String body(WebResourceResponse response, int status) throws Exception {
        assertEquals(status, response.getStatusCode());
        try (InputStream in = response.getData()) {
            return new String(in.readAllBytes());
        }
    }

    /**
     * A plain GET for a sub-resource: not the main frame, not a redirect, no gesture, no headers.
     */
    private static WebResourceRequest get(String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return false; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return new HashMap<>(); }
        };
    }
}
