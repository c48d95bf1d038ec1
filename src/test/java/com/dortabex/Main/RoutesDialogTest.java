/*
 * Checks the route list in the Features dialog. The test blocks the first route on the SiteServer
 * and forces a config fetch through the dialog's clear, so only the second route passes. It then
 * reopens the dialog and picks the other route by its row. The controller is kept in a field so
 * tearDown can unblock the server and take the activity through pause, stop and destroy.
 */
package com.dortabex.Main;

import android.app.AlertDialog;

import com.dortabex.TestServer;
import com.dortabex.api.MjManager;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.SiteServer;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class RoutesDialogTest {
    private ActivityController<X5Activity> controller;

    /** Launches X5Activity and has it fetch the stand-in's config through the Features dialog's clear. */
    private static X5Activity launchAndClear(ActivityController<X5Activity> controller) throws Exception {
        // setup runs create, start and resume, so the launch stages are already under way before
        // the dialog opens.
        X5Activity a = controller.setup().get();
        a.tvTabFeatures.performClick();
        TestServer.waitFor(() -> a.featureDialog != null);
        a.tvFeaturesClear.performClick();
        TestServer.waitFor(() -> a.featureDialog == null); // clear ran: route list emptied, launch restarted
        // Ends once the launch manager has finished its first pass and the detect records hold two
        // entries, one for each route. Text that fails to parse counts as 0, so the wait keeps
        // going.
        TestServer.waitFor(() -> LaunchManager.getInstance().firstInto
                && jsonLength(MjManager.getInstance().createCDNDetectRecordsStr()) == 2);
        return a;
    }

    private static int jsonLength(String json) {
        try {
            return new JSONArray(json).length();
        } catch (Exception e) {
            return 0;
        }
    }

    @After
    public void tearDown() {
        SiteServer.block();
        controller.pause().stop().destroy();
    }

    @Test
    public void featuresListsRoutesAndChoosingOneLoadsItsFoot1() throws Exception {
        String base = TestServer.start();
        // Blocking /r1/ makes the first route fail, so the second route passes and becomes
        // current.
        SiteServer.block("/r1/");
        controller = Robolectric.buildActivity(X5Activity.class);
        X5Activity a = launchAndClear(controller);
        // Unblocked again so that the route chosen below can load.
        SiteServer.block();

        a.tvTabFeatures.performClick();
        TestServer.waitFor(() -> a.rvFeaturesRecyclerview.getChildCount() == 3);
        // current route (r2, the one that passed), then the sorted candidates r2, r1
        assertEquals(base + "/r2/", a.mainPresenter.mainModel.routesList.get(0).getFoot1_url());
        assertEquals(base + "/r1/", a.mainPresenter.mainModel.routesList.get(2).getFoot1_url());

        // Row 2 holds r1. Its click opens a confirmation, and after the negative button the web
        // view must load base/r1/.
        a.rvFeaturesRecyclerview.getChildAt(2).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        TestServer.waitFor(() -> (base + "/r1/").equals(a.wvWebview.getUrl()));
        assertEquals(base + "/r1/", a.wvWebview.getUrl());
    }
}
