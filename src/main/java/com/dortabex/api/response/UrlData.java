/*
 * Models a configuration response parsed by Gson: footer labels and links, popup and snack slots,
 * upgrade info, text flags, a keyword list and a generic extra payload T, each read from the JSON
 * key named in its annotation. Alongside these it carries DNS and CDN results (availability,
 * status codes, response times, exceptions and a CDN url) that callers record through setters
 * after parsing. isUrlDataAvailable decides whether a parsed result is usable, equals treats two
 * results as the same when their main url matches, and clone copies everything into a fresh
 * object.
 */
package com.dortabex.api.response;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson runs the implicit no-arg constructor, so the initializers apply and a key missing from the
 * JSON reads as "" rather than null. messages, keywords and extra_url have no initializer and stay
 * null when their keys are absent, and status stays 0.
 */
public class UrlData<T> {
    @SerializedName("status")
    int status;
    /**
     * Filled from the JSON key "rotate", not "phoneRotate"; 0 when absent.
     */
    @SerializedName("rotate")
    int phoneRotate = 0;
    @SerializedName("messages")
    String messages;
    @SerializedName("version")
    String version = "";

    @SerializedName("cdn")
    String cdn = "";

    /**
     * Here the JSON keys differ from the field names: "url" fills foot1_url, "promotion" fills
     * foot2_url and "payment" fills foot3_url. Renaming a field leaves parsing unchanged, but
     * editing a key string changes what is read. foot1_url is also the only value that
     * isUrlDataAvailable and equals look at.
     */
    @SerializedName("url")
    String foot1_url = "";
    @SerializedName("promotion")
    String foot2_url = "";
    @SerializedName("payment")
    String foot3_url = "";
    @SerializedName("foot4_url")
    String foot4_url = "";

    @SerializedName("foot1")
    String foot1 = "";
    @SerializedName("foot2")
    String foot2 = "";
    @SerializedName("foot3")
    String foot3 = "";
    @SerializedName("foot4")
    String foot4 = "";
    /**
     * Four numbered popup slots, each an image string and a url string, all "" when their keys are
     * absent.
     */
    @SerializedName("popup_1_image")
    String popup_1_image = "";
    @SerializedName("popup_1_url")
    String popup_1_url = "";
    @SerializedName("popup_2_image")
    String popup_2_image = "";
    @SerializedName("popup_2_url")
    String popup_2_url = "";
    @SerializedName("popup_3_image")
    String popup_3_image = "";
    @SerializedName("popup_3_url")
    String popup_3_url = "";
    @SerializedName("popup_4_image")
    String popup_4_image = "";
    @SerializedName("popup_4_url")
    String popup_4_url = "";

    /**
     * Four numbered snack slots, each a message, a button text and a url, all "" by default.
     */
    @SerializedName("snack_1_msg")
    String snack_1_msg = "";
    @SerializedName("snack_1_btn")
    String snack_1_btn = "";
    @SerializedName("snack_1_url")
    String snack_1_url = "";
    @SerializedName("snack_2_msg")
    String snack_2_msg = "";
    @SerializedName("snack_2_btn")
    String snack_2_btn = "";
    @SerializedName("snack_2_url")
    String snack_2_url = "";
    @SerializedName("snack_3_msg")
    String snack_3_msg = "";
    @SerializedName("snack_3_btn")
    String snack_3_btn = "";
    @SerializedName("snack_3_url")
    String snack_3_url = "";
    @SerializedName("snack_4_msg")
    String snack_4_msg = "";
    @SerializedName("snack_4_btn")
    String snack_4_btn = "";
    @SerializedName("snack_4_url")
    String snack_4_url = "";

    @SerializedName("upgrade_version")
    String upgrade_version = "";
    @SerializedName("upgrade_url")
    String upgrade_url = "";
    /**
     * Both flags are kept as strings, so any check on them compares text rather than a boolean.
     */
    @SerializedName("clean_flag")
    String clean_flag = "";
    @SerializedName("reload_flag")
    String reload_flag = "";
    /**
     * Null, not an empty list, when the key is absent, because no default is set.
     */
    @SerializedName("keywords")
    List<keyword> keywords;

    /**
     * Its type T is fixed by the type the caller gives the parser, and it is a separate thing from
     * the inner class extra_url declared below. A null value here makes isUrlDataAvailable return
     * false.
     */
    @SerializedName("extra_url")
    T extra_url;

    /**
     * Defaults to 1, so a response without this key makes getIs_foot_4_btns return true.
     */
    @SerializedName("is_foot_4_btn")
    private int is_foot_4_btn = 1;

    /**
     * 用于記錄網路的狀態，後面顯示使用
     */
    private boolean mIsDnsAvailable = false;
    /**
     * Status codes start at 400 and times at -1 until a setter records a result. These fields
     * carry no annotation and are written through the setters further down.
     */
    private int mDNSStatusCode = 400;
    private long mDNSResponseTime = -1;
    private int mCDNStatusCode = 400;
    private long mCDNResponseTime = -1;
    private long mTotalResponseTime = -1;
    /**
     * Kept apart from cdn: this value is written by setCdnUrl, while cdn comes from the JSON key
     * "cdn".
     */
    private String mUrlCdn = "";

    /**
     * Both stay null until setCDNException or setDNSException stores a failure.
     */
    private Throwable mCDNException = null;
    private Throwable mDNSException = null;



    /**
     * Returns true only when the stored int is exactly 1; for example, 0, 2 or -1 all give false.
     */
    public boolean getIs_foot_4_btns() {
        return is_foot_4_btn == 1;
    }

    /**
     * Takes the raw int, so the getter's equals-1 rule decides what a value such as 2 means.
     */
    public void setIs_foot_4_btns(int is_foot_4_btn) {
        this.is_foot_4_btn = is_foot_4_btn;
    }

    @Override
    public UrlData clone() {
        UrlData data = new UrlData();
        data.status = this.status;
        data.phoneRotate = this.phoneRotate;
        data.messages = this.messages;
        data.version = this.version;
        data.cdn = this.cdn;
        data.foot1_url = this.foot1_url;
        data.foot2_url = this.foot2_url;
        data.foot3_url = this.foot3_url;
        data.foot4_url = this.foot4_url;
        data.foot1 = this.foot1;
        data.foot2 = this.foot2;
        data.foot3 = this.foot3;
        data.foot4 = this.foot4;
        data.popup_1_image = this.popup_1_image;
        data.popup_1_url = this.popup_1_url;
        data.popup_2_image = this.popup_2_image;
        data.popup_2_url = this.popup_2_url;
        data.popup_3_image = this.popup_3_image;
        data.popup_3_url = this.popup_3_url;
        data.popup_4_image = this.popup_4_image;
        data.popup_4_url = this.popup_4_url;
        data.snack_1_msg = this.snack_1_msg;
        data.snack_1_btn = this.snack_1_btn;
        data.snack_1_url = this.snack_1_url;
        data.snack_2_msg = this.snack_2_msg;
        data.snack_2_btn = this.snack_2_btn;
        data.snack_2_url = this.snack_2_url;
        data.snack_3_msg = this.snack_3_msg;
        data.snack_3_btn = this.snack_3_btn;
        data.snack_3_url = this.snack_3_url;
        data.snack_4_msg = this.snack_4_msg;
        data.snack_4_btn = this.snack_4_btn;
        data.snack_4_url = this.snack_4_url;
        data.upgrade_version = this.upgrade_version;
        data.upgrade_url = this.upgrade_url;
        data.clean_flag = this.clean_flag;
        data.reload_flag = this.reload_flag;
        data.keywords = this.keywords;
        data.extra_url = this.extra_url;
        data.mIsDnsAvailable = this.mIsDnsAvailable;
        data.is_foot_4_btn = this.is_foot_4_btn;
        data.mUrlCdn = this.mUrlCdn;
        data.mTotalResponseTime = this.mTotalResponseTime;
        data.mCDNResponseTime = this.mCDNResponseTime;
        data.mCDNStatusCode = this.mCDNStatusCode;
        data.mDNSResponseTime = this.mDNSResponseTime;
        data.mDNSStatusCode = this.mDNSStatusCode;
        data.mDNSException = this.mDNSException;
        data.mCDNException = this.mCDNException;
        return data;
    }

    public boolean isUrlDataAvailable() {
        // Usable only when foot1_url (JSON "url") is non-empty and extra_url is non-null;
        // TextUtils.isEmpty treats null and "" alike. For example, url "" with any extra_url gives
        // false, and url "x" with a null extra_url also gives false.
        boolean available = false;

        if (!TextUtils.isEmpty(this.foot1_url) && this.extra_url != null) {
            available = true;
        }
        return available;
    }

    /**
     * A non-static inner class, so each instance is tied to an enclosing UrlData. The JSON key
     * "values" fills value.
     */
    public class keyword {
        @SerializedName("name")
        String name = "";
        @SerializedName("values")
        String value = "";

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }

    /**
     * Four numbered url strings and a cdn string, each "" by default. Its cdn belongs to this
     * inner object and is independent of the outer class's cdn.
     */
    public class extra_url {
        @SerializedName("url_1")
        private String url_1 = "";
        @SerializedName("url_2")
        private String url_2 = "";
        @SerializedName("url_3")
        private String url_3 = "";
        @SerializedName("url_4")
        private String url_4 = "";
        @SerializedName("cdn")
        private String cdn = "";

        public String getUrl_1() {
            return url_1;
        }

        public void setUrl_1(String url_1) {
            this.url_1 = url_1;
        }

        public String getUrl_2() {
            return url_2;
        }

        public void setUrl_2(String url_2) {
            this.url_2 = url_2;
        }

        public String getUrl_3() {
            return url_3;
        }

        public void setUrl_3(String url_3) {
            this.url_3 = url_3;
        }

        public String getUrl_4() {
            return url_4;
        }

        public void setUrl_4(String url_4) {
            this.url_4 = url_4;
        }

        /**
         * Returns this inner object's own cdn, not the enclosing UrlData's cdn.
         */
        public String getCdn() {
            return cdn;
        }

        public void setCdn(String cdn) {
            this.cdn = cdn;
        }
    }

    /**
     * Replaces the initial 400; the value is stored without any range check.
     */
    public void setDNSStatusCode(int status) {
        mDNSStatusCode = status;
    }

    public int getDNSStatusCode() {
        return mDNSStatusCode;
    }

    /**
     * The primitive field is boxed into a Long, so the result is never null; it reads -1 until
     * setDNSResponseTime is called.
     */
    public Long getDNSResponseTime() {
        return mDNSResponseTime;
    }

    public void setDNSResponseTime(long time) {
        mDNSResponseTime = time;
    }

    public int getCDNStatusCode() {
        return mCDNStatusCode;
    }

    /**
     * Replaces the initial 400 with the caller's code as given.
     */
    public void setCDNStatusCode(int mCDNEvalStatusCode) {
        mCDNStatusCode = mCDNEvalStatusCode;
    }

    public long getCDNResponseTime() {
        return mCDNResponseTime;
    }

    /**
     * Replaces the initial -1.
     */
    public void setCDNResponseTime(long mCDNResponseTime) {
        this.mCDNResponseTime = mCDNResponseTime;
    }

    public int getPhoneRotate() {
        return phoneRotate;
    }

    public void setPhoneRotate(int phoneRotate) {
        this.phoneRotate = phoneRotate;
    }

    /**
     * Stores the caller's list reference, so later changes the caller makes to that list also show
     * here and in any clone.
     */
    public void setKeywords(List<keyword> keywords) {
        this.keywords = keywords;
    }

    public List<keyword> getKeywords() {
        return keywords;
    }

    /**
     * Any string is accepted; nothing here checks its content.
     */
    public void setClean_flag(String clean_flag) {
        this.clean_flag = clean_flag;
    }

    public String getClean_flag() {
        return clean_flag;
    }

    public void setReload_flag(String reload_flag) {
        this.reload_flag = reload_flag;
    }

    public String getReload_flag() {
        return reload_flag;
    }

    public void setFoot1(String foot1) {
        this.foot1 = foot1;
    }

    public String getFoot1() {
        return foot1;
    }

    public void setFoot2(String foot2) {
        this.foot2 = foot2;
    }

    public String getFoot2() {
        return foot2;
    }

    public void setFoot3(String foot3) {
        this.foot3 = foot3;
    }

    public String getFoot3() {
        return foot3;
    }

    public void setFoot4(String foot4) {
        this.foot4 = foot4;
    }

    public String getFoot4() {
        return foot4;
    }

    public void setUpgrade_version(String upgrade_version) {
        this.upgrade_version = upgrade_version;
    }

    public String getUpgrade_version() {
        return upgrade_version;
    }

    public void setUpgrade_url(String upgrade_url) {
        this.upgrade_url = upgrade_url;
    }

    public String getUpgrade_url() {
        return upgrade_url;
    }

    /**
     * Changing this also changes what equals and isUrlDataAvailable return, since both read this
     * field.
     */
    public void setFoot1_url(String foot1_url) {
        this.foot1_url = foot1_url;
    }

    public String getFoot1_url() {
        return foot1_url;
    }

    public void setFoot2_url(String foot2_url) {
        this.foot2_url = foot2_url;
    }

    public String getFoot2_url() {
        return foot2_url;
    }

    public void setFoot3_url(String foot3_url) {
        this.foot3_url = foot3_url;
    }

    public String getFoot3_url() {
        return foot3_url;
    }

    public void setFoot4_url(String foot4_url) {
        this.foot4_url = foot4_url;
    }

    public String getFoot4_url() {
        return foot4_url;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getVersion() {
        return version;
    }

    /**
     * Returns the value parsed from the JSON "cdn" key, which is distinct from getCdnUrl and its
     * locally set mUrlCdn.
     */
    public String getCdn() {
        return cdn;
    }

    public void setCdn(String cdn) {
        this.cdn = cdn;
    }

    public String getPopup_1_image() {
        return popup_1_image;
    }

    /**
     * Writes popup_1_image even though the parameter is named popup_image_1.
     */
    public void setPopup_1_image(String popup_image_1) {
        this.popup_1_image = popup_image_1;
    }

    public String getPopup_1_url() {
        return popup_1_url;
    }

    public void setPopup_1_url(String popup_1_url) {
        this.popup_1_url = popup_1_url;
    }

    public String getPopup_2_image() {
        return popup_2_image;
    }

    public void setPopup_2_image(String popup_2_image) {
        this.popup_2_image = popup_2_image;
    }

    public String getPopup_2_url() {
        return popup_2_url;
    }

    public void setPopup_2_url(String popup_2_url) {
        this.popup_2_url = popup_2_url;
    }

    public String getPopup_3_image() {
        return popup_3_image;
    }

    public void setPopup_3_image(String popup_3_image) {
        this.popup_3_image = popup_3_image;
    }

    public String getPopup_3_url() {
        return popup_3_url;
    }

    public void setPopup_3_url(String popup_3_url) {
        this.popup_3_url = popup_3_url;
    }

    public String getPopup_4_image() {
        return popup_4_image;
    }

    public void setPopup_4_image(String popup_4_image) {
        this.popup_4_image = popup_4_image;
    }

    public String getPopup_4_url() {
        return popup_4_url;
    }

    public void setPopup_4_url(String popup_4_url) {
        this.popup_4_url = popup_4_url;
    }

    /**
     * Each snack getter returns "" rather than null when its key was absent from the response.
     */
    public String getSnack_1_msg() {
        return snack_1_msg;
    }

    public void setSnack_1_msg(String snack_1_msg) {
        this.snack_1_msg = snack_1_msg;
    }

    public String getSnack_1_btn() {
        return snack_1_btn;
    }

    public void setSnack_1_btn(String snack_1_btn) {
        this.snack_1_btn = snack_1_btn;
    }

    public String getSnack_1_url() {
        return snack_1_url;
    }

    public void setSnack_1_url(String snack_1_url) {
        this.snack_1_url = snack_1_url;
    }

    public String getSnack_2_msg() {
        return snack_2_msg;
    }

    public void setSnack_2_msg(String snack_2_msg) {
        this.snack_2_msg = snack_2_msg;
    }

    public String getSnack_2_btn() {
        return snack_2_btn;
    }

    public void setSnack_2_btn(String snack_2_btn) {
        this.snack_2_btn = snack_2_btn;
    }

    public String getSnack_2_url() {
        return snack_2_url;
    }

    public void setSnack_2_url(String snack_2_url) {
        this.snack_2_url = snack_2_url;
    }

    public String getSnack_3_msg() {
        return snack_3_msg;
    }

    public void setSnack_3_msg(String snack_3_msg) {
        this.snack_3_msg = snack_3_msg;
    }

    public String getSnack_3_btn() {
        return snack_3_btn;
    }

    public void setSnack_3_btn(String snack_3_btn) {
        this.snack_3_btn = snack_3_btn;
    }

    public String getSnack_3_url() {
        return snack_3_url;
    }

    public void setSnack_3_url(String snack_3_url) {
        this.snack_3_url = snack_3_url;
    }

    public String getSnack_4_msg() {
        return snack_4_msg;
    }

    public void setSnack_4_msg(String snack_4_msg) {
        this.snack_4_msg = snack_4_msg;
    }

    public String getSnack_4_btn() {
        return snack_4_btn;
    }

    public void setSnack_4_btn(String snack_4_btn) {
        this.snack_4_btn = snack_4_btn;
    }

    public String getSnack_4_url() {
        return snack_4_url;
    }

    public void setSnack_4_url(String snack_4_url) {
        this.snack_4_url = snack_4_url;
    }

    /**
     * Null when the JSON had no "extra_url" key and no setter has run.
     */
    public T getExtra_url() {
        return extra_url;
    }

    public void setExtra_url(T extra_url) {
        this.extra_url = extra_url;
    }

    /**
     * 0 when the response carried no "status" key.
     */
    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Null when the response carried no "messages" key, because this field has no default.
     */
    public String getMessages() {
        return messages;
    }

    public void setMessages(String messages) {
        this.messages = messages;
    }

    /**
     * False until setDnsAvailable(true) is called; parsing alone does not set it from any
     * annotated key.
     */
    public boolean isDnsAvailable() {
        return mIsDnsAvailable;
    }

    public void setDnsAvailable(boolean isDnsAvailable) {
        this.mIsDnsAvailable = isDnsAvailable;
    }

    /**
     * Returns "" until setCdnUrl stores a value.
     */
    public String getCdnUrl() {
        return mUrlCdn;
    }

    public void setCdnUrl(String cdnUrl) {
        this.mUrlCdn = cdnUrl;
    }

    /**
     * Reads -1 until setTotalResponseTime stores a time; this field is separate from the DNS and
     * CDN times.
     */
    public long getTotalResponseTime() {
        return mTotalResponseTime;
    }

    public void setTotalResponseTime(long mTotalConnectionTime) {
        this.mTotalResponseTime = mTotalConnectionTime;
    }

    /**
     * Null unless a CDN failure was stored; a clone shares the same Throwable object.
     */
    public Throwable getCDNException() {
        return mCDNException;
    }

    public void setCDNException(Throwable throwable) {
        this.mCDNException = throwable;
    }

    public Throwable getDNSException() {
        return mDNSException;
    }

    public void setDNSException(Throwable throwable) {
        this.mDNSException = throwable;
    }


    /*********************************************
     * 对比更新和原来的UrlData数据是否相同
     */
    @Override
    public boolean equals(Object obj) {
        // instanceof is false for null, so equals(null) returns false, while any UrlData passes
        // whatever its T.
        if (!(obj instanceof UrlData)) {
            return false;
        }
        UrlData data = (UrlData) obj;
        // Only foot1_url is compared, and TextUtils.equals counts two nulls as equal. Two results
        // with the same url but different footers, popups or timings therefore count as equal.
        boolean isEqualData = TextUtils.equals(this.foot1_url, data.foot1_url);
        return isEqualData;
    }
}
