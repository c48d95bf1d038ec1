package com.dortabex.Main;

import android.view.View;

import com.dortabex.App;
import com.dortabex.TestServer;
import com.dortabex.Util.BaseConstants;
import com.dortabex.Util.SharePreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import host.Host;

import java.nio.file.Files;
import java.nio.file.Paths;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    /** A second open of the app: the config saved by the first is read and the stages (upload check included) reach startWebLoad. */
    @Test
    public void savedConfigLaunchLoadsFoot1AndCountsTheOpen() throws Exception {
        String base = TestServer.start();
        String saved = new String(Files.readAllBytes(Paths.get("stubs/server/data/config.json")), "UTF-8");
        SharePreferenceUtils.put("MjStringData", saved.replace("{BASE}", base));
        SharePreferenceUtils.put("OpenAppCount", 1);

        X5Activity a = Robolectric.buildActivity(X5Activity.class).setup().get();
        assertTrue(a.mlvLoadinglayoutMetroloading.isAnimating());
        Host.run(a, () -> a.llLoadinglayout.getVisibility() != View.VISIBLE, 15000);

        assertTrue(RuntimeEnvironment.getApplication() instanceof App);
        assertEquals(base + "/r1/", a.wvWebview.getUrl());
        assertFalse(a.mlvLoadinglayoutMetroloading.isAnimating());
        assertEquals(View.GONE, a.llLoadinglayout.getVisibility());
        assertEquals(View.VISIBLE, a.llFulllayout.getVisibility());
        assertEquals(View.GONE, a.llErrorlayout.getVisibility());
        assertEquals("Promotion", a.tvTab2Foot2.getText().toString());
        assertEquals("Mine", a.tvTab2Foot4.getText().toString());
        assertEquals(2, SharePreferenceUtils.get("OpenAppCount", 0));
        // the upload check ran: foot1's domain had a newer patch, whose version is saved
        assertEquals("20240101", SharePreferenceUtils.get(SharePreferenceUtils.SHAREPRE_PATCHVERSION, ""));
        // the even open count clears the web cache
        assertTrue(shadowOf((android.webkit.WebView) a.wvWebview.getView()).wasClearCacheCalled());

        // a colour keyword with fewer than five parts leaves the bars' colours alone
        BaseConstants.Keyword.btnColor = "1_#1565C0_#42A5F5".split("_");
        a.Notify_FootInfo();
        ShadowLooper.idleMainLooper();
        assertEquals("Promotion", a.tvTab2Foot2.getText().toString());
    }
}
