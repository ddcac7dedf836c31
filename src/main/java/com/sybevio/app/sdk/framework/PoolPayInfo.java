/*
 * Holds one payment request as plain strings. Every field starts null and is filled through the
 * setters before PoolPayCreateOrder copies most of them into the order request body.
 */
package com.sybevio.app.sdk.framework;

public class PoolPayInfo {
    /**
     * Kept as text, such as "4.35" or "4.995", so any conversion to a number is up to the code
     * that reads it.
     */
    private String amount;
    private String productId;
    private String productName;
    private String serverID;
    private String serverName;
    private String roleID;
    private String roleName;
    private String roleLevel;
    private String exchange;
    private String custom;
    /**
     * Sent to the order server under the key other_info.
     */
    private String otherInfo;

    public String getAmount() { return amount; }
    public void setAmount(String v) { amount = v; }
    public String getProductId() { return productId; }
    public void setProductId(String v) { productId = v; }
    public String getProductName() { return productName; }
    public void setProductName(String v) { productName = v; }
    public String getServerID() { return serverID; }
    public void setServerID(String v) { serverID = v; }
    public String getServerName() { return serverName; }
    public void setServerName(String v) { serverName = v; }
    public String getRoleID() { return roleID; }
    public void setRoleID(String v) { roleID = v; }
    public String getRoleName() { return roleName; }
    public void setRoleName(String v) { roleName = v; }
    public void setRoleLevel(String v) { roleLevel = v; }
    public String getExchange() { return exchange; }
    public void setExchange(String v) { exchange = v; }
    public String getCustom() { return custom; }
    public void setCustom(String v) { custom = v; }
    public String getOtherInfo() { return otherInfo; }
    public void setOtherInfo(String v) { otherInfo = v; }
}
