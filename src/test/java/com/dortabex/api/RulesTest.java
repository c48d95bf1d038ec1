/*
 * Tests three parts of the launch logic: how MjManager builds status and error-code strings, how a
 * route marked bad is handled across later checks, and the order in which LaunchManager calls its
 * hub listener. The shared listener keeps the latest success as "mjOrder/dnsOrder" and adds each
 * failure as "errorCode statusStr". The route test polls TestServer until the records string, read
 * back as a JSON array, holds the expected entries. Every call goes to whatever
 * MjManager.getInstance returns, so marks set in one step are seen by the next.
 */
package com.dortabex.api;

import android.content.Context;

import com.dortabex.Main.LaunchManager;
import com.dortabex.TestServer;
import com.dortabex.api.response.UrlData;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    /**
     * Collects every failure callback in arrival order; the route test clears it before the
     * refetch phase.
     */
    private final List<String> fails = new ArrayList<>();
    /**
     * Stays null until a check succeeds, so resetting it makes the next waitFor wait for a fresh
     * result.
     */
    private String success;

    private final MjManager.IMjCheckListener listener = new MjManager.IMjCheckListener() {
        @Override
        public void onUrlCheckSuccess(UrlData urlData, String mjOrder, String dnsOrder) {
            success = mjOrder + "/" + dnsOrder;
        }

        @Override
        public void onUrlCheckFail(String mjOrder, String dnsHost, int errorCode, String statusStr, String statusException, boolean isNoReturnedUrl) {
            fails.add(errorCode + " " + statusStr);
        }
    };

    @Test
    public void statusAndErrorCodeStrings() {
        MjManager m = MjManager.getInstance();
        // The CDN type set here is the "(w)" tag expected in the status strings below.
        m.setCdnType("w");
        // stage A has no route yet, an unknown route ("00") has no CDN type
        assertEquals("A-04-00-404", m.createStatusStr("A", "04", "02", 404));
        // Known route in stage B: stage, order, route with CDN type in parentheses, then the code.
        assertEquals("B-01-02(w)-442", m.createStatusStr("B", "01", "02", 442));
        // Route "00" gets no CDN tag even in stage B.
        assertEquals("B-01-00-440", m.createStatusStr("B", "01", "00", 440));
        // Error codes are zero-padded to three digits: 1 gives "001", while 101 stays "101".
        assertEquals("001", m.createErrorCodeStr(1));
        assertEquals("002", m.createErrorCodeStr(2));
        assertEquals("101", m.createErrorCodeStr(101));
    }

    @Test
    public void routeMarkedBadSortsLastAndStaysBadUntilRefetched() throws Exception {
        String base = TestServer.start();
        Context ctx = RuntimeEnvironment.getApplication();
        MjManager m = MjManager.getInstance();
        // The last argument true fetches the route list; waiting for two records ensures both
        // routes exist before one is marked.
        m.getjson(ctx, "com.statusplatform.timope", listener, true);
        TestServer.waitFor(() -> success != null && records(m).length() == 2);

        // a page without the all-pass keyword marks its route 442 (X5Activity, EVENT_Webview_OnFinish)
        m.setmUrlDataCode(base + "/r1/", 442);
        // Cleared so the waitFor below sees this check's result and not the first one.
        success = null;
        // With false the stored records are checked without a refetch: r1, marked 442, fails with
        // 201 and "B-01-01(w)-442", then route 02 passes, giving "01/02".
        m.getjson(ctx, "com.statusplatform.timope", listener, false);
        TestServer.waitFor(() -> success != null && !fails.isEmpty() && records(m).length() == 2);
        assertEquals("01/02", success);
        assertEquals("[201 B-01-01(w)-442]", fails.toString());
        // The bad route sorts after the good one, with time "-1"; its url is the bare base.
        JSONArray r = records(m);
        assertEquals(base + "/cdn/r2.txt", r.getJSONObject(0).getString("cdn"));
        assertEquals(base + "/cdn/r1.txt", r.getJSONObject(1).getString("cdn"));
        assertEquals("-1", r.getJSONObject(1).getString("time"));
        assertEquals(base, r.getJSONObject(1).getString("url"));

        // Cleared so the final assertion shows that the refetch brings no failure.
        fails.clear();
        m.getjson(ctx, "com.statusplatform.timope", listener, true);
        // A record still timed "-1" would mean the bad mark survived the refetch.
        TestServer.waitFor(() -> records(m).length() == 2 && !records(m).toString().contains("\"-1\""));
        assertEquals("[]", fails.toString());
        assertEquals(2, records(m).length());
    }

    /**
     * A string that does not parse yields an empty array, so waitFor predicates keep polling
     * instead of throwing.
     */
    private static JSONArray records(MjManager m) {
        try {
            return new JSONArray(m.createCDNDetectRecordsStr());
        } catch (Exception e) {
            return new JSONArray();
        }
    }

    @Test
    public void launchStagesRunInOrderAndLoadTheSiteOncePerStart() {
        StringBuilder calls = new StringBuilder();
        // The flag is static, so it is set here rather than taken from an earlier test.
        LaunchManager.checkMj = false;
        LaunchManager launch = new LaunchManager();
        launch.addListener(new LaunchManager.IHubListener() {
            public void checkMj() {
                calls.append("mj ");
            }

            public void checkUploadData() {
                calls.append("upload ");
            }

            public void startWebLoad() {
                calls.append("web ");
            }

            public void initData() {
                calls.append("init ");
            }
        });
        // Trace: Other calls checkMj, CheckMj calls upload, CheckUpload calls init, and InitData
        // calls web. ReStart goes back to mj, and the second CheckMj goes straight to web without
        // upload or init.
        launch.notifyFinish(LaunchManager.stageFinish.Other);
        launch.notifyFinish(LaunchManager.stageFinish.CheckMj);
        launch.notifyFinish(LaunchManager.stageFinish.CheckUpload);
        launch.notifyFinish(LaunchManager.stageFinish.InitData);
        launch.notifyFinish(LaunchManager.stageFinish.ReStart);
        launch.notifyFinish(LaunchManager.stageFinish.CheckMj);
        assertEquals("mj upload init web mj web ", calls.toString());
    }
}
