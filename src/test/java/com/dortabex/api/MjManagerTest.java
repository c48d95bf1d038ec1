/*
 * Checks MjManager.getjson and TraceManager.uploadError against the SiteServer. The listener
 * records the first passing route with its orders, and adds each failure as its code, status and
 * no-URL flag. That one list of strings holds the whole failure history, which each test reads
 * after TestServer.waitFor. unblock reopens every path after each test.
 */
package com.dortabex.api;

import com.dortabex.TestServer;
import com.dortabex.Util.BaseConstants;
import com.dortabex.api.response.UrlData;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import standin.SiteServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MjManagerTest {
    private final List<String> fails = new ArrayList<>();
    private UrlData success;
    private String successOrder;

    private final MjManager.IMjCheckListener listener = new MjManager.IMjCheckListener() {
        @Override
        public void onUrlCheckSuccess(UrlData urlData, String mjOrder, String dnsOrder) {
            success = urlData;
            // Joined as mjOrder/dnsOrder, for example 01/02.
            successOrder = mjOrder + "/" + dnsOrder;
        }

        @Override
        public void onUrlCheckFail(String mjOrder, String dnsHost, int errorCode, String statusStr, String statusException, boolean isNoReturnedUrl) {
            // For example "201 B-01-01(w)-404 false" for a route whose page answered 404.
            fails.add(errorCode + " " + statusStr + " " + isNoReturnedUrl);
        }
    };

    @After
    public void unblock() {
        SiteServer.block();
    }

    @Test
    public void getjsonAppliesFirstPassingRoute() throws Exception {
        String base = TestServer.start();
        // Blocking /r1/ makes route 01 fail with 404, so route 02 passes.
        SiteServer.block("/r1/");
        MjManager.getInstance().getjson(RuntimeEnvironment.getApplication(), "com.statusplatform.timope", listener, true);
        // Both a success and a failure must arrive, because route 01's failure and route 02's
        // success are reported separately.
        TestServer.waitFor(() -> success != null && !fails.isEmpty());

        assertEquals("01/02", successOrder);
        assertEquals(base + "/r2/", success.getFoot1_url());
        assertEquals("Promotion", success.getFoot2());
        assertEquals("[201 B-01-01(w)-404 false]", fails.toString());
    }

    @Test
    public void configServerAnswering404FailsAtStageA() throws Exception {
        TestServer.start();
        // A second server on an empty folder answers 404 to the config request and becomes the
        // only config source; it is stopped after the wait.
        SiteServer empty = SiteServer.start(new File("target/standin-empty"));
        BaseConstants.API.MULTI_MJ_URLS = new String[]{empty.url()};
        MjManager.getInstance().getjson(RuntimeEnvironment.getApplication(), "com.statusplatform.timope", listener, true);
        TestServer.waitFor(() -> !fails.isEmpty());
        empty.stop();

        // Code 101 with the flag true marks a fetch that returned no route at all.
        assertEquals("[101 A-01-00-404 true]", fails.toString());
    }

    @Test
    public void errorReportReachesServer() throws Exception {
        String base = TestServer.start();
        // The count is taken first so that the new report is found at that index.
        int before = SiteServer.errors().size();
        TraceManager.uploadError(base, "app", 201, "B-01-02-404", "", "", "127.0.0.1", "now", "",
                base + "/r2/", "[]", "[]", "127.0.0.1", "GOOD", "127.0.0.1");
        // Also waits for isErrorTransmit to clear, so the upload has finished before the report is
        // read.
        TestServer.waitFor(() -> SiteServer.errors().size() > before && !TraceManager.isErrorTransmit.get());

        String report = SiteServer.errors().get(before);
        assertTrue(report.contains("\"statusStr\":\"B-01-02-404\""));
        assertTrue(report.contains("\"DNSHost\":\"" + base + "/r2/\""));
    }
}
