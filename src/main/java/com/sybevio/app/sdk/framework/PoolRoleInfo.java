/*
 * Holds role data for a channel's submitRoleData as strings; every field stays null until its
 * setter is called.
 */
package com.sybevio.app.sdk.framework;

public class PoolRoleInfo {
    private String callType;
    private String roleID;
    private String roleName;
    private String roleLevel;
    private String serverID;
    private String serverName;

    public String getCallType() { return callType; }
    public void setCallType(String v) { callType = v; }
    public String getRoleID() { return roleID; }
    public void setRoleID(String v) { roleID = v; }
    public void setRoleName(String v) { roleName = v; }
    public String getRoleLevel() { return roleLevel; }
    public void setRoleLevel(String v) { roleLevel = v; }
    public void setServerID(String v) { serverID = v; }
    public void setServerName(String v) { serverName = v; }
}
