package com.dortabex;

import com.dortabex.EventBus.bridge.BroadcastEvent;
import com.dortabex.Main.X5Activity;
import com.dortabex.Util.BaseConstants;
import com.dortabex.Util.SharePreferenceUtils;
import com.dortabex.webview.WebCacheMgr;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import de.greenrobot.event.EventBus;
import standin.SiteServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PreloadPatchTest {
    private ActivityController<X5Activity> controller;
    private File patchFile;

    @Before
    public void setUp() throws Exception {
        // getUploadData keeps only scheme and host of foot1 (port 80), so plain HTTP goes through the stand-in as proxy
        System.setProperty("http.proxyHost", "127.0.0.1");
        String base = TestServer.start();
        System.setProperty("http.proxyPort", String.valueOf(new URL(base).getPort()));
        System.setProperty("http.nonProxyHosts", "");
        SharePreferenceUtils.put(SharePreferenceUtils.SHAREPRE_PATCHVERSION, "");
        SharePreferenceUtils.put(SharePreferenceUtils.SHAREPRE_PATCHERRORLIST, "");
        BaseConstants.PreloadFile.downloadErrorList.clear();
        controller = Robolectric.buildActivity(X5Activity.class).setup();
        BaseConstants.mUrlData.setFoot1_url(base + "/r1/");
        patchFile = new File(BaseConstants.PreloadFile.preloadFilePath, "appResource.zip");
    }

    @After
    public void tearDown() {
        SiteServer.block();
        controller.pause().stop().destroy();
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        System.clearProperty("http.nonProxyHosts");
    }

    private void runPatch(String expectedErrorList) throws Exception {
        EventBus.getDefault().post(new BroadcastEvent<>("EVENT_WebUploadData", null));
        TestServer.waitFor(() -> expectedErrorList.equals(SharePreferenceUtils.get(SharePreferenceUtils.SHAREPRE_PATCHERRORLIST, "")));
        assertEquals(expectedErrorList, SharePreferenceUtils.get(SharePreferenceUtils.SHAREPRE_PATCHERRORLIST, ""));
    }

    @Test
    public void newerPatchVersionDownloadsFilesAndSavesVersion() throws Exception {
        runPatch("[]");
        assertTrue(patchFile.isFile());
        TestServer.waitFor(() -> "20240101".equals(BaseConstants.AppInfo.APP_PATCHVERSION));
        assertEquals("20240101", SharePreferenceUtils.get(SharePreferenceUtils.SHAREPRE_PATCHVERSION, ""));
    }

    @Test
    public void failedFileIsKeptAndFetchedNextRun() throws Exception {
        SiteServer.block("/appResource.zip");
        runPatch("[\"http://127.0.0.1/appResource.zip\"]");
        assertTrue(!patchFile.exists());
        TestServer.waitFor(() -> "20240101".equals(BaseConstants.AppInfo.APP_PATCHVERSION));
        SiteServer.block();
        runPatch("[]");
        assertTrue(patchFile.isFile());
    }

    @Test
    public void resInitUnzipsDistZipAndReadsPatchVersion() throws Exception {
        File dir = BaseConstants.PreloadFile.preloadFilePath;
        dir.mkdirs();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(dir, "dist.zip")))) {
            zip.putNextEntry(new ZipEntry("appConfig.txt"));
            zip.write("20230505\ndist/index.html".getBytes("UTF-8"));
            zip.putNextEntry(new ZipEntry("index.html"));
            zip.write("<html></html>".getBytes("UTF-8"));
        }
        WebCacheMgr.resInit(null, new File(dir, "appConfig.txt"));
        assertTrue(new File(dir, "index.html").isFile());
        assertEquals("20230505", BaseConstants.AppInfo.APP_PATCHVERSION);
        assertEquals("20230505", SharePreferenceUtils.get(SharePreferenceUtils.SHAREPRE_PATCHVERSION, ""));
    }
}
