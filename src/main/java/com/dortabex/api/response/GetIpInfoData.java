package com.dortabex.api.response;

import com.dortabex.Util.BaseConstants;

/**
 * IP 查詢回應; 請求失敗時為空實例, ip 為 "0.0.0.0"
 */
public class GetIpInfoData {
    private String ip = BaseConstants.Network.IPnull;

    public String getIp() {
        return ip;
    }
}
