/*
 * Serializable record of one account's login state. Its public fields are read and written
 * directly by any code, and toString lists every field.
 */
package com.ralsatec.global.bean;

import com.ralsatec.global.domain.UserInfo;

import java.io.Serializable;

public class SdkUser implements Serializable {
    public String sdkUserId;
    // 各SDK Token
    public String accessToken;
    public String thirdToken;
    // 用户id
    public String openid;
    // 扩展字段
    public String extra;
    public String loginName;
    public String password;
    // 是否自动登录
    public int autoLogin;
    
    // 时间戳
    public String timestamp;
    public long lastLoginTime;
    public String newPassword;

    /**
     * Stays 0 for a new instance unless a caller sets another login type.
     */
    public int loginType = 0;
    //登录次数
    public int localLoginCount;
    // 是否常用账号
    public boolean isCommonUse;

    // 是否最新登录用户
    public boolean isLatestLoginUser = false;

    /**
     * Only toString reads this private field here. Serializing an SdkUser with it set requires
     * UserInfo to be Serializable, or writeObject throws NotSerializableException.
     */
    private UserInfo thirdLoginResult;

    @Override
    public String toString() {

        // String fields are wrapped in single quotes, and null ones print as 'null';
        // thirdLoginResult prints through UserInfo's own toString.
        return "SdkUser{" +
                "sdkUserId='" + sdkUserId + '\'' +
                ", accessToken='" + accessToken + '\'' +
                ", thirdToken='" + thirdToken + '\'' +
                ", openid='" + openid + '\'' +
                ", extra='" + extra + '\'' +
                ", loginName='" + loginName + '\'' +
                ", password='" + password + '\'' +
                ", autoLogin=" + autoLogin +
                ", timestamp='" + timestamp + '\'' +
                ", lastLoginTime=" + lastLoginTime +
                ", newPassword='" + newPassword + '\'' +
                ", loginType=" + loginType +
                ", localLoginCount=" + localLoginCount +
                ", isCommonUse=" + isCommonUse +
                ", isLatestLoginUser=" + isLatestLoginUser +
                ", thirdLoginResult=" + thirdLoginResult +
                '}';
    }
}
