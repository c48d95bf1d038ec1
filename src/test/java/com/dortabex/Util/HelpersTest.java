/*
 * Calls several utility helpers once each against Robolectric's system services. It covers the
 * process name, background kill with usage stats, web history, date formatting, preference logging
 * and clearing, and the web client's lookup of cached files in the preload folder.
 */
package com.dortabex.Util;

import android.app.usage.UsageStatsManager;
import android.content.Context;

import com.dortabex.webview.CustWebviewClient;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowUsageStatsManager;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

    @Test
    public void helpersWorkWhenCalled() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        // Under Robolectric the current process name equals the package name.
        assertEquals(ctx.getPackageName(), ProcessUtil.getCurrentProcessName(ctx));
        long now = System.currentTimeMillis();
        // Usage stats for another package, last used 500 ms ago, give killAllBackgroundProcesses a
        // candidate to kill and return.
        shadowOf(ctx.getSystemService(UsageStatsManager.class)).addUsageStats(UsageStatsManager.INTERVAL_BEST,
                ShadowUsageStatsManager.UsageStatsBuilder.newBuilder().setPackageName("other.app")
                        .setFirstTimeStamp(now - 1000).setLastTimeStamp(now - 500).build());
        // killed, and not used since: it is in the returned set
        assertEquals(Collections.singleton("other.app"), ProcessUtil.killAllBackgroundProcesses(ctx));
        assertEquals("other.app", shadowOf(ctx.getSystemService(android.app.ActivityManager.class)).getBackgroundPackage());

        // limit 0 reads the whole history, newest first
        com.tencent.smtt.sdk.WebView web = new com.tencent.smtt.sdk.WebView(ctx);
        shadowOf((android.webkit.WebView) web.getView()).pushEntryToHistory("http://site.test/1");
        shadowOf((android.webkit.WebView) web.getView()).pushEntryToHistory("http://site.test/2");
        // The two pushed entries come back newest first, 2 then 1.
        assertEquals(Arrays.asList("http://site.test/2", "http://site.test/1"), Utils.getNavigationHistory(0, web));

        // The Date overload and the millisecond-string overload must format the same instant
        // identically.
        assertEquals(PackageMgr.setFormater(new Date(now)), PackageMgr.setFormater(String.valueOf(now)));

        SharePreferenceUtils.put("k", "v");
        // logList writes each preference as "key : value" under the dortabex tag.
        new SharePreferenceUtils().logList();
        assertTrue(ShadowLog.getLogsForTag("dortabex").stream().anyMatch(l -> l.msg.equals("k : v")));
        SharePreferenceUtils.clear();
        // After clear, the key is gone and the default comes back.
        assertEquals("", SharePreferenceUtils.get("k", ""));

        File cached = new File(BaseConstants.PreloadFile.preloadFilePath, "js/app.js");
        cached.getParentFile().mkdirs();
        Files.write(cached.toPath(), "ok".getBytes());
        // A request URL's path maps into the preload folder, so /js/app.js is served from the file
        // written above, and a path with no file gives null.
        WebResourceResponse res = new CustWebviewClient().getWebResourceResponse("http://site.test/js/app.js");
        assertEquals("ok", new String(res.getData().readAllBytes()));
        assertNull(new CustWebviewClient().getWebResourceResponse("http://site.test/js/none.js"));
    }
}
