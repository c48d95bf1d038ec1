/*
 * Checks the patch download that EVENT_WebUploadData starts, and the local unzip done by
 * WebCacheMgr.resInit. open starts the SiteServer, empties the saved patch version, launches
 * X5Activity and points foot1 at base/r1/. It then returns the path where appResource.zip should
 * land. runPatch posts the event and waits for both the saved error list and the applied version.
 * A failed file is recorded in that list and fetched again on the next run.
 */
package com.dortabex;

import com.dortabex.EventBus.bridge.BroadcastEvent;
import com.dortabex.Main.X5Activity;
import com.dortabex.Util.BaseConstants;
import com.dortabex.Util.SharePreferenceUtils;
import com.dortabex.webview.WebCacheMgr;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import de.greenrobot.event.EventBus;
import standin.SiteServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PreloadPatchTest {
    private X5Activity activity;
    private String base;

    /** The screen with foot1 on the stand-in's site, nothing patched yet. */
    private File open() {
        base = TestServer.start();
        // An empty saved version lets the server's version count as newer, so a download takes
        // place.
        SharePreferenceUtils.put(SharePreferenceUtils.SHAREPRE_PATCHVERSION, "");
        activity = Robolectric.buildActivity(X5Activity.class).setup().get();
        // foot1 is set to the server's first route, whose domain the patch check uses.
        BaseConstants.mUrlData.setFoot1_url(base + "/r1/");
        return new File(BaseConstants.PreloadFile.preloadFilePath, "appResource.zip");
    }

    @After
    public void tearDown() {
        SiteServer.block();
        // activity is null when a test never called open, as in the unzip test.
        if (activity != null) EventBus.getDefault().unregister(activity);
    }

    /** EVENT_WebUploadData, then waits for the saved error list. */
    private void runPatch(String expectedErrorList) throws Exception {
        EventBus.getDefault().post(new BroadcastEvent<>("EVENT_WebUploadData", null));
        // The error list is a JSON array of failed file URLs, and [] means every file downloaded.
        TestServer.waitFor(() -> expectedErrorList.equals(SharePreferenceUtils.get(SharePreferenceUtils.SHAREPRE_PATCHERRORLIST, "")));
        assertEquals(expectedErrorList, SharePreferenceUtils.get(SharePreferenceUtils.SHAREPRE_PATCHERRORLIST, ""));
        // A second wait covers the version being applied, which is checked apart from the error
        // list.
        TestServer.waitFor(() -> "20240101".equals(BaseConstants.AppInfo.APP_PATCHVERSION));
        assertEquals("20240101", SharePreferenceUtils.get(SharePreferenceUtils.SHAREPRE_PATCHVERSION, ""));
    }

    @Test
    public void newerPatchVersionDownloadsFilesAndSavesVersion() throws Exception {
        File patch = open();
        runPatch("[]");
        assertTrue(patch.isFile());
    }

    @Test
    public void failedFileIsKeptAndFetchedNextRun() throws Exception {
        File patch = open();
        SiteServer.block("/appResource.zip");
        // With the zip blocked, the run still saves the version but lists the zip's URL as failed
        // and leaves no file behind.
        runPatch("[\"" + base + "/appResource.zip\"]");
        assertFalse(patch.exists());
        SiteServer.block();
        // The second run, now unblocked, fetches the listed file and empties the list.
        runPatch("[]");
        assertTrue(patch.isFile());
    }

    @Test
    public void resInitUnzipsDistZipAndReadsPatchVersion() throws Exception {
        File dir = BaseConstants.PreloadFile.preloadFilePath;
        dir.mkdirs();
        // The zip holds appConfig.txt, whose first line is the version that resInit is expected to
        // read, plus an index.html.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(dir, "dist.zip")))) {
            zip.putNextEntry(new ZipEntry("appConfig.txt"));
            zip.write("20230505\ndist/index.html".getBytes("UTF-8"));
            zip.putNextEntry(new ZipEntry("index.html"));
            zip.write("<html></html>".getBytes("UTF-8"));
        }
        // resInit gets a null first argument and the path of appConfig.txt inside the preload
        // folder. It unzips dist.zip there and reads the version from that file.
        WebCacheMgr.resInit(null, new File(dir, "appConfig.txt"));
        assertTrue(new File(dir, "index.html").isFile());
        assertEquals("20230505", BaseConstants.AppInfo.APP_PATCHVERSION);
        assertEquals("20230505", SharePreferenceUtils.get(SharePreferenceUtils.SHAREPRE_PATCHVERSION, ""));
    }
}
