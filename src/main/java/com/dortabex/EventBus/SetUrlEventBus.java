/*
 * Event payload for a footer page's ads: a page name, a popup image and link, and a snackbar
 * message, button text and link, all held as plain strings.
 */
package com.dortabex.EventBus;

/**
 * Footer 頁面的廣告事件 (popup 與 snackbar), 未設定的字串為 ""
 */
public class SetUrlEventBus {
    /**
     * Every field starts as "", so a getter returns null only after a setter was given null, and
     * an unset ad can be detected with isEmpty().
     */
    private String pagename = "";
    private String popup_image = "";
    private String popup_url = "";
    private String snackbar_msg = "";
    private String snackbar_btn = "";
    private String snackbar_url = "";

    public String getPagename() {
        return pagename;
    }

    public void setPagename(String pagename) {
        this.pagename = pagename;
    }

    public String getPopup_image() {
        return popup_image;
    }

    public void setPopup_image(String popup_image) {
        this.popup_image = popup_image;
    }

    public String getPopup_url() {
        return popup_url;
    }

    public void setPopup_url(String popup_url) {
        this.popup_url = popup_url;
    }

    public String getSnackbar_msg() {
        return snackbar_msg;
    }

    public void setSnackbar_msg(String snackbar_msg) {
        this.snackbar_msg = snackbar_msg;
    }

    public String getSnackbar_btn() {
        return snackbar_btn;
    }

    public void setSnackbar_btn(String snackbar_btn) {
        this.snackbar_btn = snackbar_btn;
    }

    public String getSnackbar_url() {
        return snackbar_url;
    }

    public void setSnackbar_url(String snackbar_url) {
        this.snackbar_url = snackbar_url;
    }
}
