package com.dortabex;

import android.view.View;

import com.dortabex.Main.LaunchManager;
import com.dortabex.Main.X5Activity;

import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import host.Host;

/** Opens X5Activity as the launcher does, against the server stand-in, until its first page shows. */
public final class Launch {
    public static X5Activity open() {
        TestServer.start();
        // The launch stages live in a singleton: a second launch in one JVM starts them afresh.
        ReflectionHelpers.setStaticField(LaunchManager.class, "sInstance", null);
        LaunchManager.checkMj = false;
        X5Activity activity = Robolectric.buildActivity(X5Activity.class).setup().get();
        Host.run(activity, () -> activity.findViewById(R.id.ll_loadinglayout).getVisibility() != View.VISIBLE, 15000);
        return activity;
    }
}
