/*
 * Opens X5Activity with a launcher intent against TestServer, after creating the manifest's
 * content providers, and lets Host run the looper and web engine for start.millis milliseconds
 * (8000 by default). It then prints whether the loading, main and error layouts are shown, with
 * their texts, the labels of visible footer buttons and the loaded URL. Finally it draws the
 * window into a PNG.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dortabex.R;
import com.dortabex.TestServer;
import com.dortabex.Main.X5Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start (no test): opens the app in its host, Robolectric, as a launcher would, against the
 * server stand-in, lets the launch run, then prints what the screen shows and writes
 * target/start-screen.png. Run: mvn -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        TestServer.start();
        // Providers must exist before the activity starts, as they would in a real process.
        Host.startProviders(RuntimeEnvironment.getApplication());
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        X5Activity activity = Robolectric.buildActivity(X5Activity.class, launch).setup().get();
        // Long.getLong reads the start.millis system property and falls back to 8000.
        Host.run(activity, Long.getLong("start.millis", 8000));

        StringBuilder out = new StringBuilder("== screen of " + activity.getClass().getSimpleName() + " ==\n");
        out.append("loading layout: ").append(shown(activity.findViewById(R.id.ll_loadinglayout)))
                .append(" (").append(text(activity, R.id.tv_loadinglayout_misstext)).append(")\n");
        out.append("main layout:    ").append(shown(activity.findViewById(R.id.ll_fulllayout))).append('\n');
        out.append("error page:     ").append(shown(activity.findViewById(R.id.ll_errorlayout)))
                .append(" code=").append(text(activity, R.id.tv_errorlayout_errorCode))
                .append(" status=").append(text(activity, R.id.tv_errorlayout_status)).append('\n');
        // Each footer bar is skipped when it is missing or not visible.
        for (int bar : new int[]{R.id.ll_footbtnlayout, R.id.ll_footbtn2layout}) {
            ViewGroup group = activity.findViewById(bar);
            if (group == null || group.getVisibility() != View.VISIBLE) continue;
            out.append("footer:");
            for (int i = 0; i < group.getChildCount(); i++) {
                // Only visible TextView children count as buttons.
                if (group.getChildAt(i) instanceof TextView && group.getChildAt(i).getVisibility() == View.VISIBLE) {
                    out.append(" [").append(((TextView) group.getChildAt(i)).getText()).append(']');
                }
            }
            out.append('\n');
        }
        View web = activity.findViewById(R.id.wv_webview);
        // "-" when no web view was inflated.
        out.append("loaded URL:     ").append(web == null ? "-"
                : ((com.tencent.smtt.sdk.WebView) web).getUrl()).append('\n');
        System.out.print(out);

        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size; NATIVE graphics mode makes draw produce
        // real pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/start-screen.png");
        try (FileOutputStream stream = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("screenshot:     " + png.getAbsolutePath());
        // Runs the tasks still queued on the main looper before the test ends.
        shadowOf(activity.getMainLooper()).idle();
    }

    /**
     * isShown is false if the view or any ancestor is not visible, so "hidden" covers both cases.
     */
    private static String shown(View view) {
        return view == null ? "not inflated" : view.isShown() ? "visible" : "hidden";
    }

    /**
     * "-" when the view is missing or is not a TextView.
     */
    private static String text(X5Activity activity, int id) {
        View view = activity.findViewById(id);
        return view instanceof TextView ? ((TextView) view).getText().toString() : "-";
    }
}
