/*
 * Follows user paths through X5Activity on a live launch. These are a tab with a snackbar, back
 * navigation, an offline error page and its refresh countdown, web errors and route changes, and a
 * newer-version config that clears the cache, reloads and unlocks rotation. Each test calls open,
 * which wipes the saved config so Launch.open starts from nothing, and keeps the activity in a
 * field. tearDown unblocks every path on the SiteServer and takes that activity off the default
 * EventBus, so events posted in later tests do not reach it.
 */
package com.dortabex.Main;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import com.dortabex.EventBus.bridge.BroadcastEvent;
import com.dortabex.Launch;
import com.dortabex.R;
import com.dortabex.TestServer;
import com.dortabex.Util.BaseConstants;
import com.dortabex.Util.SharePreferenceUtils;
import com.dortabex.api.MjManager;
import com.dortabex.api.response.UrlData;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.concurrent.TimeUnit;
import java.util.List;

import de.greenrobot.event.EventBus;
import host.Host;
import ren.yale.android.cachewebviewlib.WebViewCacheInterceptorInst;
import standin.SiteServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScreenFlowTest {
    private X5Activity a;

    /** The app as a user first opens it: no config saved by an earlier test; their activities leave the event bus. */
    private X5Activity open() {
        // A fresh UrlData and an empty MjStringData undo whatever an earlier test in the same
        // process left in the static config and in preferences.
        BaseConstants.mUrlData = new UrlData();
        SharePreferenceUtils.put("MjStringData", "");
        return a = Launch.open();
    }

    @After
    public void tearDown() {
        SiteServer.block();
        EventBus.getDefault().unregister(a);
    }

    private static void back(X5Activity a) {
        // Sends only the key-down half of a back press, through dispatchKeyEvent as a real key
        // would arrive.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    /**
     * True when the error layout is visible with the given code text, such as (001), and a status
     * ending in the given suffix, such as -440.
     */
    private static boolean errorShows(X5Activity a, String code, String statusEnd) {
        return a.llErrorlayout.getVisibility() == View.VISIBLE && a.tvErrorlayoutErrorCode.getText().toString().equals(code)
                && a.tvErrorlayoutStatus.getText().toString().endsWith(statusEnd);
    }

    @Test
    public void footTabWithSnackShowsItAndItsButtonLoadsItsUrl() {
        String base = TestServer.start();
        X5Activity a = open();
        a.tvTab2Foot2.performClick();
        // Host.run returns whether the condition came true, so the assert fails if no snackbar
        // button appears within 5 s.
        assertTrue(Host.run(a, () -> a.clWeblayout.findViewById(R.id.snackbar_btn) != null, 5000));
        // The tab has loaded foot2's URL before the snackbar's button is pressed.
        assertEquals(BaseConstants.mUrlData.getFoot2_url(), a.wvWebview.getUrl());

        a.clWeblayout.findViewById(R.id.snackbar_btn).performClick();
        assertEquals(base + "/r1/?tab=news", a.wvWebview.getUrl());
    }

    @Test
    public void backGoesBackThenMovesTaskToBackAndOfflineShowsError440() {
        X5Activity a = open();
        // the Host keeps no web history: the test records each load as the engine would
        ShadowWebView engine = shadowOf((WebView) a.wvWebview.getView());
        String foot1 = a.wvWebview.getUrl(), foot3 = BaseConstants.mUrlData.getFoot3_url();
        // The starting page is pushed first so that one back has an entry to return to.
        engine.pushEntryToHistory(foot1);
        a.tvTab2Foot3.performClick();
        Host.run(a, () -> foot3.equals(engine.getLastLoadedUrl()), 5000);
        engine.pushEntryToHistory(foot3);
        // With foot3 on top, back returns to foot1 instead of leaving the app.
        back(a);
        assertEquals(foot1, a.wvWebview.getUrl());
        a.tvTab2Foot1.performClick();
        Host.run(a, () -> foot1.equals(engine.getLastLoadedUrl()), 5000);
        engine.pushEntryToHistory(foot1);
        // On foot1 reached through its tab, back moves the task to the back rather than
        // navigating, even though the history still holds earlier entries.
        back(a);
        assertTrue(shadowOf(a).isTaskMovedToBack());

        ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clearing the active network makes the device look offline, and the next back then shows
        // code (001) with a status ending in -440.
        shadowOf(cm).setActiveNetworkInfo(null);
        back(a);
        assertTrue(errorShows(a, "(001)", "-440"));

        // the error page's refresh waits 5 s, counting down, and offline shows 001/440 again
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS); // the launch's own refresh countdown ends first
        assertTrue(a.tvErrorlayoutReflash.isEnabled());
        a.tvErrorlayoutReflash.performClick();
        // A press disables the button while its countdown runs. The text shows the seconds left,
        // one to five, in parentheses.
        assertTrue(Host.run(a, () -> !a.tvErrorlayoutReflash.isEnabled(), 3000));
        assertTrue(a.tvErrorlayoutReflash.getText().toString().matches(".*\\([1-5]\\).*"));
        assertTrue(errorShows(a, "(001)", "-440"));
        // Five seconds of looper time end the countdown, which re-enables the button and removes
        // the bracketed number.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertTrue(a.tvErrorlayoutReflash.isEnabled());
        assertFalse(a.tvErrorlayoutReflash.getText().toString().contains("("));
    }

    @Test
    public void webError404ShowsErrorPageAndPageWithoutKeywordGives442() {
        String base = TestServer.start();
        // no maintenance file: pages load past the cache interceptor, so the engine sees their HTTP status
        SiteServer.block("/myConfig.js");
        X5Activity a = open();
        // With both route paths blocked, foot3's page answers 404, shown as code (201) with status
        // -404.
        SiteServer.block("/r1/", "/r2/");
        a.tvTab2Foot3.performClick();
        assertTrue(Host.run(a, () -> errorShows(a, "(201)", "-404"), 5000));
        SiteServer.block();

        // a route whose page finishes without the all-pass keyword: the other route passed, so it is offered
        List<UrlData> routes = ReflectionHelpers.getField(MjManager.getInstance(), "mUrlDataList");
        String other = routes.get(1).getFoot1_url();
        // A text file under /cdn/ becomes foot1, giving a page that loads but lacks the keyword.
        routes.get(0).setFoot1_url(base + "/cdn/r1.txt");
        // Posting EVENT_ChangeRoutes with the edited route starts the check. Because the other
        // route passed, a change dialog offers it, and its negative button switches to it.
        EventBus.getDefault().post(new BroadcastEvent<>("EVENT_ChangeRoutes", routes.get(0)));
        assertTrue(Host.run(a, () -> a.changeDialog != null && a.changeDialog.isShowing(), 5000));
        a.changeDialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Host.run(a, () -> a.llErrorlayout.getVisibility() != View.VISIBLE, 5000);
        assertEquals(other, a.wvWebview.getUrl());

        // no passing route left: the error page shows 442
        routes.get(0).setFoot1_url(base + "/cdn/r2.txt");
        EventBus.getDefault().post(new BroadcastEvent<>("EVENT_ChangeRoutes", routes.get(0)));
        assertTrue(Host.run(a, () -> errorShows(a, "(201)", "-442"), 5000));
    }

    @Test
    public void newerUpgradeShowsFixedDialogAndChangedFlagsClearReloadAndRotate() {
        String base = TestServer.start();
        X5Activity a = open();
        WebView sys = (WebView) a.wvWebview.getView();
        // The reload count is read first so the check below can expect exactly one more.
        int reloads = shadowOf(sys).getReloadInvocations();
        File cache = WebViewCacheInterceptorInst.getInstance().getCachePath();
        // Cache files exist after the launch, so a count of zero afterwards shows that the clean
        // flag emptied them.
        assertTrue(cache.list((d, n) -> n.endsWith(".1")).length > 0);
        BaseConstants.mUrlData.setUpgrade_version("20990101");
        BaseConstants.mUrlData.setUpgrade_url(base + "/app.apk");
        BaseConstants.mUrlData.setClean_flag("2");
        BaseConstants.mUrlData.setReload_flag("2");
        BaseConstants.mUrlData.setPhoneRotate(1);
        // initData reapplies the edited config, and its effects are checked right after with no
        // looper pumping.
        a.iHubListener.initData();

        assertEquals(0, cache.list((d, n) -> n.endsWith(".1")).length);
        assertEquals(reloads + 1, shadowOf(sys).getReloadInvocations());
        // A phoneRotate of 1 is expected to lift the orientation lock, leaving
        // SCREEN_ORIENTATION_UNSPECIFIED.
        assertEquals(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, a.getRequestedOrientation());
        AlertDialog up = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(up.isShowing());
        // The upgrade dialog cannot be cancelled, so its button is the only way out.
        assertFalse(shadowOf(up).isCancelable());
        while (shadowOf(a).getNextStartedActivity() != null) ;
        up.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        // The button opens the upgrade URL with ACTION_VIEW and finishes the activity.
        Intent view = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(base + "/app.apk", view.getDataString());
        assertTrue(a.isFinishing());

        // with no app to open the URL, the button still finishes
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        a.showUpgradeDialog(base + "/app.apk");
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(a).getNextStartedActivity());
    }
}
