/*
 * Receives package broadcasts and logs one entry line plus a second line when the action is a
 * package being added, removed or replaced.
 */
package com.dortabex.Util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class CustActionReceiver extends BroadcastReceiver {

    /**
     * 記錄套件安裝、移除與更新的廣播
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtil.i("REPLACED onReceive");

        // Any other action matches none of these cases, so only the entry line above is logged for
        // it.
        switch (intent.getAction()) {
            case Intent.ACTION_PACKAGE_ADDED:
                LogUtil.i("ACTION_PACKAGE_ADDED");
                break;
            case Intent.ACTION_PACKAGE_REMOVED:
                LogUtil.i("ACTION_PACKAGE_REMOVED");
                break;
            case Intent.ACTION_PACKAGE_REPLACED:
                LogUtil.i("REPLACED ACTION_PACKAGE_REPLACED");
                break;
        }

    }

}
