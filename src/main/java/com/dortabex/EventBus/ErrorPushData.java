/*
 * Write-only bean for an error report: callers fill string fields through setters, and Gson
 * serializes the fields directly by name, since there are no getters.
 */
package com.dortabex.EventBus;

/**
 * 錯誤回報內容, 以 Gson 轉成 JSON 上傳
 */
public class ErrorPushData {
    /**
     * JSON keys keep each field's exact spelling, including the capitals in OS and DNSHost and the
     * underscores in nav_hist and domain_list, so renaming a field renames its key.
     */
    private String OS;
    private String errorcode;
    private String statusStr;
    private String statusExceptionStr;
    private String appID;
    private String appVersion;
    private String phoneModel;
    private String phoneVersion;
    private String providerName;
    private String networkIP;
    /**
     * Every value, times and lists included, is a String, so it reaches the JSON as a string
     * value.
     */
    private String nowTime;
    private String loadTimeList;
    private String DNSHost;
    private String nav_hist;
    private String domain_list;
    private String dnsIP;
    private String connectionState;
    /**
     * Fields never set stay null, and Gson leaves null fields out of the JSON under its default
     * settings.
     */
    private String exportDns;

    public void setOS(String OS) {
        this.OS = OS;
    }

    public void setErrorcode(String errorcode) {
        this.errorcode = errorcode;
    }

    public void setStatusStr(String statusStr) {
        this.statusStr = statusStr;
    }

    public void setStatusExceptionStr(String statusExceptionStr) {
        this.statusExceptionStr = statusExceptionStr;
    }

    public void setAppID(String appID) {
        this.appID = appID;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setPhoneModel(String phoneModel) {
        this.phoneModel = phoneModel;
    }

    public void setPhoneVersion(String phoneVersion) {
        this.phoneVersion = phoneVersion;
    }

    public void setProviderName(String providerName) {
        this.providerName = providerName;
    }

    public void setNetworkIP(String networkIP) {
        this.networkIP = networkIP;
    }

    public void setNowTime(String nowTime) {
        this.nowTime = nowTime;
    }

    public void setLoadTimeList(String loadTimeList) {
        this.loadTimeList = loadTimeList;
    }

    public void setDNSHost(String DNSHost) {
        this.DNSHost = DNSHost;
    }

    public void setNav_hist(String nav_hist) {
        this.nav_hist = nav_hist;
    }

    public void setDomain_list(String domain_list) {
        this.domain_list = domain_list;
    }

    public void setDnsIP(String dnsIP) {
        this.dnsIP = dnsIP;
    }

    public void setConnectionState(String connectionState) {
        this.connectionState = connectionState;
    }

    public void setExportDns(String exportDns) {
        this.exportDns = exportDns;
    }
}
