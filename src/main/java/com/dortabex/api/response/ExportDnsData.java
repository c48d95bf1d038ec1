/*
 * Holds a parsed response: the JSON key "dns" fills a raw list, beside two strings, cli and proxy,
 * that Gson reads under their own field names.
 */
package com.dortabex.api.response;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ExportDnsData {
    /**
     * The list is a raw type, so Gson chooses each element's type from the JSON value itself.
     */
    @SerializedName("dns")
    private ArrayList ExportDnsip;
    private String cli;
    private String proxy;
    public ArrayList getExportDnsip() {
        return ExportDnsip;
    }

    public void setExportDnsip(ArrayList domain) {
        this.ExportDnsip = domain;
    }

    public String getCli() {
        return cli;
    }

    public void setCli(String cli) {
        this.cli = cli;
    }
    public String getProxy() {
        return proxy;
    }

    public void setProxy(String proxy) {
        this.proxy = proxy;
    }
}
