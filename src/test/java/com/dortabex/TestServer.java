package com.dortabex;

import android.os.Looper;

import com.dortabex.Util.BaseConstants;

import java.io.File;
import java.util.function.BooleanSupplier;

import standin.SiteServer;

import static org.robolectric.Shadows.shadowOf;

/** Starts the server stand-in once and points the config and export-DNS URLs at it. */
public class TestServer {
    private static SiteServer sServer;

    public static synchronized String start() {
        if (sServer == null) {
            sServer = SiteServer.start(new File("stubs/server/data"));
        }
        BaseConstants.API.MULTI_MJ_URLS = new String[]{sServer.url()};
        BaseConstants.API.ExportDns_URL = sServer.url() + "/exportdns/";
        BaseConstants.API.DUMMY_URL = sServer.url();
        return sServer.url();
    }

    /** Runs the main looper until done holds (10 s at most). */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
