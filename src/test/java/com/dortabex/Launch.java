package com.dortabex;

import android.view.View;

import com.dortabex.Main.LaunchManager;
import com.dortabex.Main.X5Activity;
import com.dortabex.Util.BaseConstants;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import host.Host;

/** Opens X5Activity as the launcher does, against the server stand-in. */
public final class Launch {
    /** A first launch: no saved config, so it settles on the error page. */
    public static X5Activity first() {
        TestServer.start();
        // The launch stages live in a singleton: a second launch in one JVM starts them afresh.
        ReflectionHelpers.setStaticField(LaunchManager.class, "sInstance", null);
        LaunchManager.checkMj = false;
        Host.startProviders(RuntimeEnvironment.getApplication());
        X5Activity activity = Robolectric.buildActivity(X5Activity.class).setup().get();
        Host.run(activity, () -> activity.findViewById(R.id.ll_loadinglayout).getVisibility() != View.VISIBLE, 15000);
        return activity;
    }

    /** A first launch, then the error page's refresh, as a user does: runs until the site's foot1 page shows. */
    public static X5Activity open() {
        X5Activity activity = first();
        activity.findViewById(R.id.tv_errorlayout_reflash).performClick();
        Host.run(activity, () -> BaseConstants.mUrlData.getFoot1_url() != null
                && activity.findViewById(R.id.ll_errorlayout).getVisibility() != View.VISIBLE
                && activity.findViewById(R.id.ll_loadinglayout).getVisibility() != View.VISIBLE, 15000);
        return activity;
    }
}
