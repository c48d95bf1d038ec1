/*
 * Tests how X5Activity's web view handles what pages do. Site links load inside the view, while
 * payment links and downloads go to other apps through ACTION_VIEW. A download with no app to open
 * it starts nothing. Mixed content is refused, alerts show as dialogs, and a new window is closed
 * by Back. A second test sends the file chooser's camera, gallery and cancel results back to the
 * page.
 */
package com.dortabex.webview;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.view.KeyEvent;

import com.dortabex.Launch;
import com.dortabex.R;
import com.dortabex.TestServer;
import com.dortabex.Main.X5Activity;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.sdk.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebNavigationTest {

    /** A gallery that takes no pictures: each insert gives no URI. */
    public static class FullGallery extends ContentProvider {
        public boolean onCreate() { return true; }
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) { return null; }
        public String getType(Uri uri) { return null; }
        /**
         * Insert returns no URI, which the last file-chooser case relies on.
         */
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String selection, String[] args) { return 0; }
        public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /** The launched screen, past the activities it started at launch (permission request). */
    private static X5Activity open() {
        // Drains the activities started at launch, so later getNextStartedActivity calls see only
        // what the test causes.
        X5Activity a = Launch.open();
        while (shadowOf(a).getNextStartedActivity() != null) ;
        return a;
    }

    @Test
    public void linksLoadInsidePaymentsAndDownloadsOpenOutsideAlertsAndNewWindowsShow() {
        X5Activity a = open();
        String base = TestServer.start();
        WebView x5 = a.findViewById(R.id.wv_webview);
        android.webkit.WebView sys = (android.webkit.WebView) x5.getView();
        android.webkit.WebViewClient client = shadowOf(sys).getWebViewClient();

        // true means the app handles the link itself; the view's URL only changes once the main
        // looper has run.
        assertTrue(client.shouldOverrideUrlLoading(sys, base + "/r2/?tab=news"));
        ShadowLooper.idleMainLooper();
        assertEquals(base + "/r2/?tab=news", x5.getUrl());

        // A /cashier/ URL opens in another activity and leaves the view's URL where it was.
        client.shouldOverrideUrlLoading(sys, base + "/cashier/pay");
        assertEquals(Uri.parse(base + "/cashier/pay"), shadowOf(a).getNextStartedActivity().getData());
        assertEquals(base + "/r2/?tab=news", x5.getUrl());

        shadowOf(sys).getDownloadListener().onDownloadStart(base + "/app.apk", "", "", "application/vnd.android.package-archive", 1);
        Intent download = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals(Uri.parse(base + "/app.apk"), download.getData());
        // with no app to open it, the download starts nothing and the app goes on
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        shadowOf(sys).getDownloadListener().onDownloadStart(base + "/app.apk", "", "", "application/vnd.android.package-archive", 1);
        // Turned back off so activity checks do not affect the rest of the test.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
        assertNull(shadowOf(a).getNextStartedActivity());
        // a secure page loads no plain-http content
        assertEquals(android.webkit.WebSettings.MIXED_CONTENT_NEVER_ALLOW, sys.getSettings().getMixedContentMode());

        CustChromeClient chrome = (CustChromeClient) x5.getWebChromeClient();
        boolean[] confirmed = {false};
        // The message appears in a dialog, and the result is confirmed without a click.
        chrome.onJsAlert(x5, base, "Hello", new JsResult() {
            public void cancel() {
            }

            public void confirm() {
                confirmed[0] = true;
            }
        });
        assertEquals("Hello", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertTrue(confirmed[0]);

        WebView.WebViewTransport transport = x5.new WebViewTransport();
        // The transport reaches the client in a Message on the main looper; the child view it
        // returns must already be attached.
        chrome.onCreateWindow(x5, false, true, Message.obtain(new Handler(Looper.getMainLooper()), 0, transport));
        WebView child = transport.getWebView();
        assertNotNull(child.getParent());
        // Back closes the child window first and leaves the main page's URL as it was.
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(chrome.isChildWebExist());
        assertNull(child.getParent());
        assertEquals(base + "/r2/?tab=news", x5.getUrl());
    }

    @Test
    public void fileChooserAnswersThePageForCameraGalleryAndCancel() {
        X5Activity a = open();
        WebView x5 = a.findViewById(R.id.wv_webview);
        CustChromeClient chrome = (CustChromeClient) x5.getWebChromeClient();
        List<String> answers = new ArrayList<>();

        // The camera reply carries a 4x4 bitmap in the "data" extra.
        Intent photo = new Intent().putExtra("data", Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        Intent picked = new Intent().setData(Uri.parse("content://media/7"));
        // Chooser items in order: 0 camera, 1 gallery, 2 no result delivered.
        Intent[] results = {photo, picked, null};
        for (int item = 0; item < 3; item++) {
            chrome.onShowFileChooser(x5, uris -> answers.add(Arrays.toString(uris)), null);
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
            if (results[item] != null) {
                shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK, results[item]);
            }
        }
        // The older single-URI chooser; a cancelled gallery pick answers null.
        chrome.openFileChooser(uri -> answers.add(String.valueOf(uri)), "image/*", "");
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_CANCELED, null);

        // a photo the gallery could not take answers the page with nothing
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new FullGallery());
        chrome.onShowFileChooser(x5, uris -> answers.add(Arrays.toString(uris)), null);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK, photo);

        assertEquals(5, answers.size());
        assertTrue(answers.get(0), answers.get(0).startsWith("[content://media/"));
        assertEquals("[content://media/7]", answers.get(1));
        assertEquals("[]", answers.get(2));
        assertEquals("null", answers.get(3));
        assertEquals("null", answers.get(4));
    }
}
