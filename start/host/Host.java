package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.view.View;
import android.webkit.WebResourceResponse;
import android.webkit.WebViewClient;

import com.dortabex.R;

import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The host's part that Robolectric lacks: creates the manifest's content providers at start, and plays the web engine (page started, each resource through the client, errors, page finished)
 * for every URL the app's web view loads, while the main looper runs.
 */
public final class Host {
    private static final Pattern RESOURCE = Pattern.compile("(?:src|href)=\"([^\"]+)\"");
    private static final Map<android.webkit.WebView, String> handled = new WeakHashMap<>();

    private Host() {
    }

    /** What Android does when the app's process starts: creates each content provider the manifest declares. */
    public static void startProviders(Context context) {
        ProviderInfo[] providers;
        try {
            providers = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_PROVIDERS).providers;
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        if (providers == null) return;
        for (ProviderInfo provider : providers) {
            context.getContentResolver().acquireContentProviderClient(provider.authority).close();
        }
    }

    /** Runs the main looper and the web engine for about the given time. */
    public static void run(Activity activity, long millis) {
        run(activity, () -> false, millis);
    }

    /** Runs the main looper and the web engine until done holds or the time is up; gives done. */
    public static boolean run(Activity activity, BooleanSupplier done, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) return false;
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            View view = activity.findViewById(R.id.wv_webview);
            if (view instanceof com.tencent.smtt.sdk.WebView) {
                playEngine((android.webkit.WebView) ((com.tencent.smtt.sdk.WebView) view).getView());
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return true;
    }

    /** Loads the view's newest URL as a web engine would, through the view's own client. */
    public static void playEngine(android.webkit.WebView sys) {
        ShadowWebView shadow = shadowOf(sys);
        String url = shadow.getLastLoadedUrl();
        String key = url + "#" + sys.copyBackForwardList().getSize() + "#" + shadow.getReloadInvocations();
        if (url == null || key.equals(handled.get(sys))) return;
        handled.put(sys, key);
        WebViewClient client = shadow.getWebViewClient();
        client.onPageStarted(sys, url, null);
        String page = fetch(sys, client, url);
        if (page == null) {
            client.onReceivedError(sys, WebViewClient.ERROR_FILE_NOT_FOUND, "not found", url);
        } else {
            Matcher m = RESOURCE.matcher(page);
            while (m.find()) {
                try {
                    fetch(sys, client, new URL(new URL(url), m.group(1)).toString());
                } catch (IOException ignored) {
                }
            }
        }
        client.onPageFinished(sys, url);
    }

    /** One request: the client's answer when it gives one, else the network; null on failure. */
    private static String fetch(android.webkit.WebView sys, WebViewClient client, String url) {
        try {
            WebResourceResponse answer = client.shouldInterceptRequest(sys, url);
            if (answer != null && answer.getData() != null) {
                return answer.getStatusCode() < 400 ? read(answer.getData()) : null;
            }
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            return c.getResponseCode() < 400 ? read(c.getInputStream()) : null;
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] b = new byte[8192];
        for (int n; (n = in.read(b)) > 0; ) out.write(b, 0, n);
        in.close();
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
