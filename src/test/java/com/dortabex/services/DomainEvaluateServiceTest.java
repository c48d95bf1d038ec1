/*
 * Tests DomainEvaluateService's two paths. When the saved refresh timestamp is older than 12
 * hours, onHandleIntent fetches the route list again and saves a new timestamp. Otherwise it
 * evaluates the routes and reports a route that has changed through the listener given to
 * schedule. schedule is called first with the package, the order "01" and the current route, so
 * the service has something to evaluate when it runs.
 */
package com.dortabex.services;

import com.dortabex.TestServer;
import com.dortabex.Util.SharePreferenceUtils;
import com.dortabex.api.MjManager;
import com.dortabex.api.response.UrlData;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import standin.SiteServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DomainEvaluateServiceTest {

    @After
    public void tearDown() {
        SiteServer.block();
    }

    @Test
    public void staleRouteListIsRefreshedElseRoutesAreEvaluated() throws Exception {
        String base = TestServer.start();
        // 13 hours is 46,800,000 ms, past the 12-hour limit, so the first run takes the refresh
        // path.
        long stale = System.currentTimeMillis() - 13 * 3600 * 1000L;
        SharePreferenceUtils.put("lastRefreshDomainListTimestamp", stale);
        List<UrlData> reported = new ArrayList<>();
        UrlData current = new UrlData();
        // The current route is r1, so blocking r1 later makes it the route that changes.
        current.setFoot1_url(base + "/r1/");
        DomainEvaluateService.schedule(RuntimeEnvironment.getApplication(), "com.statusplatform.timope", "01", current,
                60000, new MjManager.IMjCheckListener() {
                    public void onUrlCheckSuccess(UrlData urlData, String mjOrder, String dnsOrder) {
                        reported.add(urlData);
                    }

                    public void onUrlCheckFail(String mjOrder, String dnsHost, int errorCode, String statusStr, String e, boolean all) {
                    }
                });
        // create() gives a live service whose onHandleIntent the test calls directly, here with a
        // null intent.
        DomainEvaluateService service = Robolectric.buildService(DomainEvaluateService.class).create().get();

        // saved timestamp older than 12 h: the route list is fetched again and a new timestamp saved
        service.onHandleIntent(null);
        TestServer.waitFor(() -> routeCount() == 2);
        assertEquals(2, routeCount());
        // The refresh replaced the old timestamp with a newer one.
        assertTrue((long) SharePreferenceUtils.get("lastRefreshDomainListTimestamp", 0L) > stale);
        // The refresh path reports no route.
        assertTrue(reported.isEmpty());

        // within 12 h: the routes are evaluated and the changed route (r1 now fails) is reported
        SiteServer.block("/r1/");
        // The timestamp saved by the first run is now recent, so this run evaluates the routes
        // instead of refreshing.
        service.onHandleIntent(null);
        TestServer.waitFor(() -> !reported.isEmpty());
        assertEquals(base + "/r2/", reported.get(0).getFoot1_url());
    }

    /**
     * Gives 0 when the records string does not parse, so the wait keeps polling.
     */
    private static int routeCount() {
        try {
            return new JSONArray(MjManager.getInstance().createCDNDetectRecordsStr()).length();
        } catch (Exception e) {
            return 0;
        }
    }
}
