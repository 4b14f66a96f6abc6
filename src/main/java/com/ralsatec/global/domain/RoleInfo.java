/*
 * Plain holder for the game's current role, with one getter and setter per field. No field is
 * checked or defaulted, so any field not set stays null.
 */
package com.ralsatec.global.domain;

/**
 * 游戏角色信息.
 */
public class RoleInfo {
    private String roleId;
    private String roleName;
    /**
     * Kept as a String, so a level is passed on as text and never compared as a number here.
     */
    private String roleLevel;
    private String serverId;
    private String serverName;

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }
}
