/*
 * Chrome client that drives a progress bar, opens and closes popup windows as child WebViews,
 * shows JavaScript alerts as native dialogs and hands file-chooser requests to a listener.
 * onCreateWindow builds a child WebView configured by CustWebSetting and adds it to the parent.
 * The stored parent and child fields are then used by onCloseWindow, isChildWebExist and
 * doChildWebviewBack. The image listener is set through setClientCallback and cleared by
 * removeClientCallback.
 */
package com.dortabex.webview;

import android.app.AlertDialog;
import android.net.Uri;
import android.os.Message;
import android.util.Log;

import com.dortabex.R;
import com.dortabex.Util.ZProgressbar;
import com.dortabex.Util.activityManager.ActivityMgr;
import com.tencent.smtt.export.external.interfaces.ConsoleMessage;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

public class CustChromeClient extends WebChromeClient {
    ZProgressbar webLoading;
    private WebView mParentWebview;
    /**
     * Only one popup is tracked: a second onCreateWindow replaces this reference with the newer
     * child.
     */
    private WebView childWeb;

    //selectImage
    public CustSelectImageListener listener = null;

    public CustChromeClient(ZProgressbar WebLoading) {
        webLoading = WebLoading;
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        Log.i("console",
                "["+consoleMessage.messageLevel()+"] "+consoleMessage.message()+"("+consoleMessage.sourceId()+":"+consoleMessage.lineNumber()+")");
        return super.onConsoleMessage(consoleMessage);
    }

    /**
     * Empty override, so page titles are ignored.
     */
    @Override
    public void onReceivedTitle(WebView view, String title) {}

    @Override
    public void onCloseWindow(WebView window) {
        // Acts on the stored child rather than the window argument. Nulling it last makes
        // isChildWebExist return false afterwards.
        childWeb.destroy() ;
        this.mParentWebview.removeView(childWeb);
        childWeb = null ;
        super.onCloseWindow(window);

    }

    @Override
    public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        mParentWebview = view;
        // The child gets the same progress bar and image listener, so its loading and uploads
        // behave like the parent's.
        childWeb = new WebView(ActivityMgr.getTagActivity());
        new CustWebSetting(childWeb, this.webLoading, listener);
        view.addView(childWeb);
        // Handing the child to the transport and sending the message lets the page's window.open
        // target it. Returning true reports the window as created.
        WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
        transport.setWebView(childWeb);
        resultMsg.sendToTarget();
        return true;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        Log.i("Progress", "newProgress = "+newProgress);

        // newProgress runs from 0 to 100 and is passed straight to the bar.
        webLoading.setProgress(newProgress);
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message,
                             JsResult result) {
        // The split result is used only in the log line.
        String[] n = message.split(",");
        Log.d("LogTag", "message=" + message + "n[0].toString()" + n[0]);
        // The dialog does not block: the alert is confirmed right after, so the script resumes
        // before the user taps the button.
        showDialog(message);

        result.confirm();// 这里必须调用。否则页面会阻塞造成假死
        return true;
    }

    public void showDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(ActivityMgr.getTagActivity());

        builder.setMessage(message);

        builder.setPositiveButton(R.string.web_showDialog_check,
                (dialog, whichButton) -> dialog.dismiss());
        AlertDialog alert = builder.create();
        alert.show();
    }

    public boolean isChildWebExist() {
        return this.childWeb != null;
    }

    /**
     * Handles back inside a popup: it steps back through the child's history, and once that
     * history is empty it closes the popup.
     */
    public void doChildWebviewBack() {
        if(this.childWeb != null && this.childWeb.canGoBack()) {
            this.childWeb.goBack();
        } else {
            this.onCloseWindow(this.childWeb);
        }
    }

    //For上传照片
    public void openFileChooser(ValueCallback<Uri> valueCallback) {
        // Single-file picker entry point. It forwards to onSelectImage and does nothing when no
        // listener is set.
        if (listener != null) {
            listener.onSelectImage(valueCallback);
        }

    }

    /**
     * Same forwarding for callers that also pass an accept type, which is ignored.
     */
    public void openFileChooser( ValueCallback valueCallback, String acceptType ) {
        if (listener != null) {
            listener.onSelectImage(valueCallback);
        }
    }

    @Override
    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
        // The accept type and capture hint are ignored; only the callback reaches the listener.
        if (listener != null) {
            listener.onSelectImage(uploadMsg);
        }
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
        // Multi-file form. Returning false when no listener is set tells the WebView that this
        // client will not invoke the callback.
        if (listener != null) {
            listener.onLLSelectImage(filePathCallback);
        }
        return listener != null;
    }

    public void setClientCallback(CustSelectImageListener imageListener) {
        listener = imageListener;
    }

    public void removeClientCallback() {
        listener = null;
    }

    /*
         * chrome interface
         */
    public interface CustSelectImageListener {
        /**
         * Receives the single-Uri callback from the openFileChooser overloads.
         */
        public void   onSelectImage(ValueCallback<Uri> valueCallBack);
        /**
         * Receives the Uri array callback from onShowFileChooser.
         */
        public void   onLLSelectImage(ValueCallback<Uri[]> valueCallBack);
    }
}
