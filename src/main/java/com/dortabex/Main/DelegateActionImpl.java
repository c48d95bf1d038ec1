/*
 * Implements IDelegateAction with a method that returns null for every action.
 */
package com.dortabex.Main;

import com.tencent.smtt.sdk.WebView;

public class DelegateActionImpl implements IDelegateAction {
    @Override
    public <T> T doAction(Action actionType, WebView mWebView) {
        return null;
    }
}
