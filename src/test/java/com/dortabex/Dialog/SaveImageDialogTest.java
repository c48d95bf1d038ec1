/*
 * Robolectric test covering a long press on the main layout, which opens the save dialog. Choosing
 * save should write exactly one non-empty screenshot into a folder named after the app under files
 * dir, with a Save toast once done.
 */
package com.dortabex.Dialog;

import android.Manifest;
import android.app.AlertDialog;

import com.dortabex.Main.X5Activity;
import com.dortabex.R;
import com.dortabex.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // MediaStore.insertImage decodes the saved JPEG
public class SaveImageDialogTest {

    @Test
    public void longPressThenSaveWritesScreenshot() throws Exception {
        TestServer.start();
        // Storage permission is granted beforehand, so saving isn't held up by a permission
        // request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityController<X5Activity> controller = Robolectric.buildActivity(X5Activity.class).setup();
        X5Activity a = controller.get();
        a.findViewById(R.id.ll_fulllayout).performLongClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // The test takes the Save toast as the sign that the file has been written.
        TestServer.waitFor(() -> "Save".equals(ShadowToast.getTextOfLatestToast()));
        // listFiles returns null if the folder was never created, which fails the length check.
        File[] saved = new File(a.getFilesDir(), a.getString(R.string.app_name)).listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].length() > 0);
        // Runs the activity through pause, stop and destroy to finish its lifecycle.
        controller.pause().stop().destroy();
    }
}
