/*
 * Carries one login attempt: the check URL fixed at construction, plus credential fields that a
 * channel fills in and PoolLoginChecker sends. All fields start null.
 */
package com.sybevio.app.sdk.framework;

public class PoolLoginInfo {
    private String checkUrl;
    private String token;
    private String openId;
    private String timestamp;
    private String custom;
    private String userName;
    private String other;

    /**
     * Package-private, so channel code in other packages gets an instance through
     * PoolProxy.createLoginInfo, which supplies the pool server's login check URL.
     */
    PoolLoginInfo(String checkUrl) {
        this.checkUrl = checkUrl;
    }

    String getCheckUrl() { return checkUrl; }
    public String getToken() { return token; }
    public void setToken(String v) { token = v; }
    public String getOpenId() { return openId; }
    public void setOpenId(String v) { openId = v; }
    public String getTimestamp() { return timestamp; }
    public void setTimestamp(String v) { timestamp = v; }
    public String getCustom() { return custom; }
    public void setCustom(String v) { custom = v; }
    String getUserName() { return userName; }
    public void setUserName(String v) { userName = v; }
    public String getOther() { return other; }
    /**
     * Overwritten by PoolLoginChecker with the server reply's other value after a successful
     * check.
     */
    public void setOther(String v) { other = v; }
}
