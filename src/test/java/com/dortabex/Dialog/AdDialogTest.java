/*
 * End-to-end test: tapping a footer tab that has a popup ad starts AdDialog. Once the ad image
 * loads from the test server, tapping it closes the dialog and loads the ad URL in the main
 * WebView.
 */
package com.dortabex.Dialog;

import android.content.Intent;
import android.widget.ImageView;

import com.dortabex.Launch;
import com.dortabex.Main.X5Activity;
import com.dortabex.R;
import com.dortabex.TestServer;
import com.tencent.smtt.sdk.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AdDialogTest {

    @Test
    public void footTabWithPopupOpensAdAndItsTapLoadsAdUrl() throws Exception {
        String base = TestServer.start();
        X5Activity a = Launch.open();
        ShadowActivity shadow = shadowOf(a);
        while (shadow.getNextStartedActivity() != null) ;

        a.findViewById(R.id.tv_tab2_foot1).performClick();
        // The ad starts asynchronously, so the test polls until an activity is queued.
        TestServer.waitFor(() -> shadow.peekNextStartedActivity() != null);
        Intent intent = shadow.getNextStartedActivity();
        assertEquals(AdDialog.class.getName(), intent.getComponent().getClassName());

        // Built from the captured intent, so it carries the same ad_image and ad_url extras.
        AdDialog ad = Robolectric.buildActivity(AdDialog.class, intent).setup().get();
        ImageView image = ad.findViewById(R.id.iv_ad_image);
        // The image is set from a network callback, so the test waits before tapping it.
        TestServer.waitFor(() -> image.getDrawable() != null);
        image.performClick();

        assertTrue(ad.isFinishing());
        assertEquals(base + "/r1/?tab=ad", ((WebView) a.findViewById(R.id.wv_webview)).getUrl());
    }
}
