/*
 * Holds the signed-in user as read from a login or user response: ids, token, status flags and
 * logout state come from parseJson, while username, remark and the LoginResult are only set
 * through setters. Several getters are second names for the same field: getLoginType,
 * getBindNoticeFlag and getPasswordStatus return userType, payBind and pwdStatus.
 */
package com.ralsatec.global.domain;

import com.ralsatec.global.third.domain.LoginResult;

import org.json.JSONObject;

public class UserInfo extends ApiResult {
    public String uid;
    public String suid;
    public String accessToken;
    public String username;
    public int status;
    public int pwdStatus;
    public int userType;
    public int bind;
    public String remark;
    public int payBind;
    public long logoutCreateTime;
    public boolean logoutStatus = false;
    LoginResult loginResult;

    public int getBind() {
        return bind;
    }

    public UserInfo setUserType(int userType) {
        this.userType = userType;
        return this;
    }

    public void setLoginResult(LoginResult loginResult) {
        this.loginResult = loginResult;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setLogoutStatus(boolean logoutStatus) {
        this.logoutStatus = logoutStatus;
    }

    /**
     * Masks characters 3 to 6 of suid, so "1234567890" becomes "123****890", while ids of seven
     * characters or fewer come back unmasked. suid must be non-null; after parseJson it is at
     * least an empty string.
     */
    public String getMaskedSuid() {
        if(suid.length() <= 7) {
            return suid;
        }

        String begin = suid.substring(0, 3) + "****";
        return begin + suid.substring(7);
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setPayBind(int payBind) {
        this.payBind = payBind;
    }

    public String getRemark() {
        return remark;
    }

    public void setPwdStatus(int pwdStatus) {
        this.pwdStatus = pwdStatus;
    }

    public int getUserType() {
        return userType;
    }

    public int getLoginType() {
        return userType;
    }

    public long getLogoutCreateTime() {
        return logoutCreateTime;
    }

    public int getPayBind() {
        return payBind;
    }

    public int getBindNoticeFlag() {
        return payBind;
    }

    public int getPwdStatus() {
        return pwdStatus;
    }

    public int getPasswordStatus() {
        return pwdStatus;
    }

    public int getStatus() {
        return status;
    }

    public LoginResult getLoginResult() {
        return loginResult;
    }

    public boolean isLogoutStatus() {
        return logoutStatus;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getSuid() {
        return suid;
    }

    public String getUid() {
        return uid;
    }

    public String getUsername() {
        return username;
    }

    @Override
    public void parseJson(JSONObject jsonObject) {
        super.parseJson(jsonObject);
        // Ids and token default to empty strings, so once parsed they are not null.
        suid = jsonObject.optString("suid", "");
        uid = jsonObject.optString("uid", "");
        accessToken = jsonObject.optString("accessToken", "");
        status = jsonObject.optInt("status", 0);
        userType = jsonObject.optInt("userType", 0);
        pwdStatus = jsonObject.optInt("pwdStatus", 0);
        bind = jsonObject.optInt("bind", 0);

        // Without a logout object, logoutStatus and logoutCreateTime keep their previous values,
        // false and 0 on a fresh instance.
        JSONObject logout = jsonObject.optJSONObject("logout");
        if(logout != null) {
            // Only a status of exactly 1 counts as logged out; 0, a missing key or any other
            // number gives false.
            logoutStatus = logout.optInt("status", 0) == 1;
            logout.optLong("logoutSubActionTime");
            // Read without a default, so a missing time gives 0.
            logoutCreateTime = logout.optLong("logoutCreateTime");
        }

        payBind = jsonObject.optInt("payBind", 0);
    }

    public void setSuid(String suid) {
        this.suid = suid;

    }

    public void setUsername(String username) {
        this.username = username;
    }

}
