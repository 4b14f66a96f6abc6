/*
 * Mutable holder for login data: a last login time, an openid, a third-party token and an access
 * token, each with a getter and a setter.
 */
package com.ralsatec.global.bean;

public class SdkLoginInfo {
    private long lastLoginTime;
    // 用户id
    private String openid;
    private String thirdToken;
    // 各SDK Token
    private String accessToken;

    public String getOpenid() {
        return openid;
    }

    public void setLastLoginTime(long lastLoginTime) {
        this.lastLoginTime = lastLoginTime;
    }

    public void setOpenid(String openid) {
        this.openid = openid;
    }

    public String getThirdToken() {
        return thirdToken;
    }

    public void setThirdToken(String thirdToken) {
        this.thirdToken = thirdToken;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public long getLastLoginTime() {
        return lastLoginTime;
    }

    // Logger stores a log row in these fields: time, tag, message and level name.
    public long getTimestamp() {
        // These four getters read the login fields and have no fields of their own: timestamp is
        // lastLoginTime, tag is accessToken, message is thirdToken and level is openid. Setting a
        // login field therefore changes the matching log value too.
        return lastLoginTime;
    }

    public String getTag() {
        return accessToken;
    }

    public String getMessage() {
        return thirdToken;
    }

    public String getLevel() {
        return openid;
    }
}
