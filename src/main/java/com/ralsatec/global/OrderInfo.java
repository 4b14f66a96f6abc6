/*
 * Plain holder for one pay request, filled in by the game through the setters and read back
 * through the getters. Nothing here checks, trims or defaults a value, so every field not set
 * stays null.
 */
package com.ralsatec.global;

import java.io.Serializable;

/**
 * 游戏下单信息. Serializable, because HgActivity carries it in an Intent.
 */
public class OrderInfo implements Serializable {
    /**
     * Kept as given: nothing here checks it is non-empty or matches any known goods id.
     */
    private String goodsId;
    private String customMsg;
    private String cpOrder;
    private String roleId;
    private String roleName;
    private String serverId;
    private String serverName;
    /**
     * Stored as a plain string; nothing here checks that it is a well-formed URL.
     */
    private String callbackUrl;

    public String getGoodsId() {
        return goodsId;
    }

    public void setGoodsId(String goodsId) {
        this.goodsId = goodsId;
    }

    public String getCustomMsg() {
        return customMsg;
    }

    public void setCustomMsg(String customMsg) {
        this.customMsg = customMsg;
    }

    public String getCpOrder() {
        return cpOrder;
    }

    public void setCpOrder(String cpOrder) {
        this.cpOrder = cpOrder;
    }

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

    public String getCallbackUrl() {
        return callbackUrl;
    }

    public void setCallbackUrl(String callbackUrl) {
        this.callbackUrl = callbackUrl;
    }
}
