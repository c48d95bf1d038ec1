/*
 * Stand-in for the JPush SDK's cn.jpush.android.api.JPushInterface, the client of a remote push
 * service that is not rebuilt here: init and setDebugMode only. Pushes reach the app as the
 * broadcasts its JiguangReceiver handles.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.util.Log;

public class JPushInterface {
    private static boolean sDebug;

    public static void setDebugMode(boolean debug) {
        sDebug = debug;
    }

    public static void init(Context context) {
        if (sDebug) {
            Log.d("JPushInterface", "init " + context.getPackageName());
        }
    }
}
