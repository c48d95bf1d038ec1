/*
 * UI helpers tied to the current activity: an indefinite Snackbar with an inflated custom layout
 * whose button posts a URL over EventBus, one shared progress dialog, and long toasts posted to
 * the main looper. The progress dialog lives in a static field: showProgressDialog creates it once
 * or shows it again, and dismissProgressDialog closes it and clears the field, so the two calls
 * are expected to alternate.
 */
package com.dortabex.Util;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Handler;
import android.os.Looper;
import android.support.design.widget.Snackbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dortabex.EventBus.bridge.BroadcastEvent;
import com.dortabex.R;
import com.dortabex.Util.activityManager.ActivityMgr;

import de.greenrobot.event.EventBus;

public class ViewUtil {
    /**
     * Bound to the main looper, so toast can be called from any thread.
     */
    public static Handler sHandler = new Handler(Looper.getMainLooper());
    /**
     * At most one dialog exists at a time, and it holds its owner activity until it is dismissed.
     */
    private static AlertDialog progressDialog;

    /**
     * Built with empty text, the snackbar stays up until the cancel view or the button closes it.
     * The custom layout is inserted before its views are looked up, so these ids must exist in
     * R.layout.snackbar_addview.
     */
    public static void showSnackbar(View dependView, String snackbar_message, String snackbar_btn, String snackbar_url, String snackbar_pagename){
        Snackbar snackbar = Snackbar.make(dependView,
                "", Snackbar.LENGTH_INDEFINITE);
        ViewUtil.SnackbarAddView(snackbar, R.layout.snackbar_addview, 0);
        View v = snackbar.getView();
        // Removing the padding lets the inserted layout fill the snackbar from edge to edge.
        v.setPadding(0, 0, 0, 0);

        v.findViewById(R.id.snackbar_cencel).setOnClickListener(view -> snackbar.dismiss());
        ((TextView)v.findViewById(R.id.snackbar_message)).setText(snackbar_message);
        ((TextView)v.findViewById(R.id.snackbar_btn)).setText(snackbar_btn);
        v.findViewById(R.id.snackbar_btn).setOnClickListener(view -> {
            // EventBus subscribers for "EVENT_Webview_Seturl" receive snackbar_url; the snackbar
            // closes after the post.
            EventBus.getDefault().post(
                    new BroadcastEvent<String>(
                            "EVENT_Webview_Seturl",
                            snackbar_url
                    )
            );
            snackbar.dismiss();
        });
        snackbar.show();
    }

    /**
     * The cast works only with design-library Snackbars. Inflating with a null root drops the XML
     * root's layout params, so full-width, vertically centered params are set here before
     * inserting at index.
     */
    public static void SnackbarAddView(Snackbar snackbar, int layoutId, int index) {
        View snackbarview = snackbar.getView();
        Snackbar.SnackbarLayout snackbarLayout = (Snackbar.SnackbarLayout) snackbarview;
        View add_view = LayoutInflater.from(snackbarview.getContext()).inflate(layoutId, null);
        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        p.gravity = Gravity.CENTER_VERTICAL;
        snackbarLayout.addView(add_view, index, p);
    }

    /**
     * The first call builds the dialog for this activity; later calls only show it again, even if
     * a different activity is passed. It cannot be cancelled, dims nothing and ignores outside
     * touches, so only dismissProgressDialog closes it.
     */
    public static void showProgressDialog(Activity activity) {
        if (progressDialog == null) {
            View loadView = LayoutInflater.from(activity).inflate(R.layout.dialog_progress, null);

            progressDialog =
                    new AlertDialog.Builder(activity, R.style.PorgressDialog).create();
            progressDialog.setOwnerActivity(activity);
            progressDialog.setView(loadView, 0, 0, 0, 0);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            progressDialog.setCancelable(false);
            progressDialog.show();
        } else if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    /**
     * The dialog is dismissed, its window with it, whether or not its owner is alive. The
     * reference is cleared in every case, so the next show builds a new dialog.
     */
    public static void dismissProgressDialog() {
        try {
            if (progressDialog == null) {
                return;
            }
            Activity activity = progressDialog.getOwnerActivity();
            if (activity == null || activity.isFinishing()) {
                progressDialog.dismiss();
            } else {
                progressDialog.dismiss();
            }
        }finally {
            progressDialog = null;
        }
    }

    /**
     * Posting to the main handler lets background threads show a toast. The activity from
     * ActivityMgr.getTagActivity() is read when the post runs, not when toast is called.
     */
    public static void toast(String msg){
        sHandler.post(() ->
                Toast.makeText(ActivityMgr.getTagActivity(),msg, Toast.LENGTH_LONG).show()

        );
    }
}
