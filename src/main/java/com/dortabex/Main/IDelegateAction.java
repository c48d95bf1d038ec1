/*
 * Hook run at page create or page finish, returning a type the caller chooses.
 */
package com.dortabex.Main;

import com.tencent.smtt.sdk.WebView;

/**
 * 頁面生命週期的委派動作
 */
public interface IDelegateAction {
    enum Action {
        ON_CREATE,
        ON_PAGE_FINISH
    }

    <T> T doAction(Action actionType, WebView mWebView);
}
