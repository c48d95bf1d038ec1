/*
 * Drives X5Activity's About and Features dialogs after a full launch through Launch.open, which
 * first points the app's config URLs at the local SiteServer. The About test checks each info
 * field, the IP lookup and the five-tap debug switch, then that closing drops both the dialog and
 * its icon listener. The Features test checks the auto-route switch against the saved autoRoutes
 * preference and the DomainEvaluateService handler. It then checks that clear wipes cookies, saved
 * storage keys, localStorage and the interceptor's cache before the launch restarts on a fetched
 * route. Waits go through TestServer.waitFor or Host.run, which pump the main looper until a
 * condition holds.
 */
package com.dortabex.Main;

import android.app.AlertDialog;
import android.os.Build;
import android.os.Handler;
import android.view.View;

import com.dortabex.Launch;
import com.dortabex.R;
import com.dortabex.TestServer;
import com.dortabex.Util.BaseConstants;
import com.dortabex.Util.PackageMgr;
import com.dortabex.Util.SharePreferenceUtils;
import com.dortabex.services.DomainEvaluateService;
import com.tencent.smtt.sdk.CookieManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;

import host.Host;
import ren.yale.android.cachewebviewlib.WebViewCacheInterceptorInst;
import standin.SiteServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

    /**
     * Reads DomainEvaluateService's private static sHandler by reflection. A pending message with
     * what 0 counts as a scheduled route evaluation, so turning auto-route off must remove it.
     */
    private static boolean evaluationScheduled() {
        return ReflectionHelpers.<Handler>getStaticField(DomainEvaluateService.class, "sHandler").hasMessages(0);
    }

    /**
     * Counts files ending in .1 in the interceptor's cache directory. The tests read a nonzero
     * count as cached content and zero as a cleared cache.
     */
    private static int cachedFiles() {
        return WebViewCacheInterceptorInst.getInstance().getCachePath().list((dir, name) -> name.endsWith(".1")).length;
    }

    /** The About dialog shows and its IP call has answered (the click runs after a 100 ms buffer). */
    private static boolean ipShown(X5Activity a) {
        return a.aboutDialog != null && a.aboutDialog.isShowing() && a.pbAboutlayoutIpProgressbar.getVisibility() != View.VISIBLE;
    }

    @Test
    public void aboutShowsInfoAndIpAndFiveIconTapsTurnDebugOn() throws Exception {
        X5Activity a = Launch.open();
        a.tvTabVersion.performClick();
        TestServer.waitFor(() -> ipShown(a));
        // waitFor gives up silently after 10 s, so if the dialog never answered, this assertion is
        // what fails the test.
        assertTrue(a.aboutDialog.isShowing());
        String name = a.getString(R.string.app_name);
        // The expected text is the app_name string twice, with the second copy in parentheses: for
        // a name X it reads "X (X)".
        assertEquals(name + " (" + name + ")", a.tvAboutlayoutAppname.getText().toString());
        assertEquals(PackageMgr.getVersionName(), a.tvAboutlayoutAppVersion.getText().toString());
        assertEquals(Build.VERSION.RELEASE, a.tvAboutlayoutMobileVersion.getText().toString());
        assertEquals(Build.MODEL, a.tvAboutlayoutPhoneModel.getText().toString());
        assertEquals(PackageMgr.getFirstInstallTime(), a.tvAboutlayoutFirstInstallTime.getText().toString());
        assertEquals(PackageMgr.getLastUpdateTime(), a.tvAboutlayoutLastUpdateTime.getText().toString());
        assertTrue(a.tvAboutlayoutCurrentTime.length() > 0);
        // The time list is the model's recorded times joined with a comma and a space.
        assertEquals(String.join(", ", a.mainPresenter.mainModel.list), a.tvAboutlayoutTimeList.getText().toString());
        assertEquals("127.0.0.1(" + BaseConstants.AppInfo.AppOpenCount + ")", a.tvAboutlayoutIP.getText().toString());

        // Five taps in a row on the icon flip the debug flag, and waitFor lets the posted handling
        // run before the flag is read.
        for (int i = 0; i < 5; i++) a.ivAboutlayoutAppicon.performClick();
        TestServer.waitFor(() -> BaseConstants.AppInfo.IS_DEBUG_ENABLED);
        assertTrue(BaseConstants.AppInfo.IS_DEBUG_ENABLED);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("DEBUG ON"));

        // The dialog and icon are kept before closing, because closing sets aboutDialog to null
        // and the checks below still need them.
        AlertDialog about = a.aboutDialog;
        View icon = a.ivAboutlayoutAppicon;
        a.tvAboutlayoutClose.performClick();
        TestServer.waitFor(() -> a.aboutDialog == null);
        assertNull(a.aboutDialog);
        // closed is gone: its window dismissed, its icon's tap counting ended
        assertTrue(shadowOf(about).hasBeenDismissed());
        assertFalse(icon.hasOnClickListeners());

        // the calls now go through the debug clients, which log each one to Chuck's provider
        a.tvTabVersion.performClick();
        // The second open must give the same IP text as the first, so debug mode changes how calls
        // are logged but not what the dialog shows.
        TestServer.waitFor(() -> ipShown(a));
        assertEquals("127.0.0.1(" + BaseConstants.AppInfo.AppOpenCount + ")", a.tvAboutlayoutIP.getText().toString());
    }

    @Test
    public void featuresAutoSwitchAndClear() throws Exception {
        X5Activity a = Launch.open();
        // Launch.open already started the server, so this call only reassigns the same config URLs
        // and returns the base URL.
        String base = TestServer.start();
        // the open's refresh found a route where there was none (a DNS change) and loaded
        // the main page, so a trace log went up
        Host.run(a, () -> !SiteServer.traces().isEmpty(), 15000);
        // Exactly one trace is expected from the open's refresh, and it names the base URL of the
        // route that loaded.
        assertEquals(1, SiteServer.traces().size());
        assertTrue(SiteServer.traces().get(0).contains(base));

        a.tvTabFeatures.performClick();
        TestServer.waitFor(() -> a.featureDialog != null && a.featureDialog.isShowing());
        // Auto-route starts switched on, with an evaluation already pending on the handler.
        assertTrue(a.swFeaturesAutoSwitch.isChecked());
        assertTrue(evaluationScheduled());

        // auto-route off: saved, evaluation stopped; on again: saved, evaluation scheduled
        a.swFeaturesAutoSwitch.performClick();
        // The default passed to get is true here and false in the later wait, so each wait ends
        // only once the value was really written the opposite way, not merely because the key is
        // absent.
        TestServer.waitFor(() -> !(boolean) SharePreferenceUtils.get("autoRoutes", true));
        assertFalse((boolean) SharePreferenceUtils.get("autoRoutes", true));
        assertFalse(evaluationScheduled());
        a.swFeaturesAutoSwitch.performClick();
        TestServer.waitFor(() -> (boolean) SharePreferenceUtils.get("autoRoutes", false));
        assertTrue(evaluationScheduled());

        // clear wipes cookies, localStorage and cache, then restarts on the fetched route
        CookieManager.getInstance().setCookie(base, "sid=42");
        // A saved storage_keys value gives the clear something to reset, and afterwards it must
        // read as empty.
        SharePreferenceUtils.put("storage_keys", "sid");
        // A script is fetched through the cache interceptor and read to the end, so the cache
        // directory holds at least one file before the clear; try-with-resources closes the
        // stream.
        try (InputStream in = WebViewCacheInterceptorInst.getInstance().interceptRequest(base + "/js/chunk-vendors.js").getData()) {
            in.readAllBytes();
        }
        assertTrue(cachedFiles() > 0);
        // The system WebView behind the engine's wrapper is taken before the clear, because its
        // shadow records the last evaluated JavaScript that is checked afterwards.
        android.webkit.WebView sys = (android.webkit.WebView) a.wvWebview.getView();
        // The dialog is kept because the clear sets featureDialog to null.
        AlertDialog features = a.featureDialog;
        a.tvFeaturesClear.performClick();
        TestServer.waitFor(() -> a.featureDialog == null);
        assertTrue(shadowOf(features).hasBeenDismissed());
        assertNull(CookieManager.getInstance().getCookie(base));
        assertEquals("", SharePreferenceUtils.get("storage_keys", ""));
        assertTrue(shadowOf(sys).getLastEvaluatedJavascript().contains("localStorage.clear()"));
        assertEquals(0, cachedFiles());
        // the restart fetched the config again (the clear emptied foot1's name) and loads its route
        Host.run(a, () -> BaseConstants.mUrlData.getFoot1() != null
                && BaseConstants.mUrlData.getFoot1_url().equals(a.wvWebview.getUrl()), 15000);
        // Route URLs on the server sit under the base followed by /r, such as base/r1/ or
        // base/r2/.
        assertTrue(a.wvWebview.getUrl().startsWith(base + "/r"));
        assertEquals(BaseConstants.mUrlData.getFoot1_url(), a.wvWebview.getUrl());
    }
}
