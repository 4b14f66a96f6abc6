/*
 * Holds the login switches and help contacts from a control response and passes the three
 * agreement URLs to the Global singleton. Data arrives either through parseJson on an existing
 * instance or through the static fromJson, which fill the same fields from the same keys: integer
 * switches from the nested control object and strings from the sibling helpInfo object. toJson
 * writes those keys back in the same nesting, so its output can be fed to fromJson again. Both
 * parse paths write to Global as a side effect, so parsing a config changes app-wide state.
 */
package com.ralsatec.global.domain;

import com.ralsatec.global.global.Global;

import org.json.JSONObject;

/**
 * 控制信息
 */
public class ControlConfig extends ApiResult {


    /**
     * Integer switches from the control object; each is 0 when its key is missing, except
     * showHelpDialog, which defaults to 1.
     */
    private int qkLogin;
    private int fbLogin;
    private int googleLogin;
    private int twitterLogin;
    private int lineLogin;
    private int huaweiLogin;
    private int oppoLogin;
    private int unameLogin;//账号登录
    private int showLoginBind;
    private int extLogin;
    private int showHelpDialog;


    private int showRegisterTip;
    private int showAgr;
    private int floatLoginSwitch;
    private int qkSwitch;

    /**
     * Help contact strings from helpInfo; they become empty strings when helpInfo exists but lacks
     * the key, and stay null on a fresh instance when helpInfo is absent.
     */
    private String tel;//手机号
    private String email;//邮箱
    private String userAgrUrl;//用户协议
    private String privacyAgrUrl;//隐私政策
    private String ruleAgrUrl;//服务条约
    private String facebookUrl;//facebook
    private String logoutUrl;//注销


    public int getExtLogin() {
        return extLogin;
    }

    public String getFacebookUrl() {
        return facebookUrl;
    }

    public int getFbLogin() {
        return fbLogin;
    }

    public int getGoogleLogin() {
        return googleLogin;
    }

    public int getHuaweiLogin() {
        return huaweiLogin;
    }

    public int getLineLogin() {
        return lineLogin;
    }

    public String getLogoutUrl() {
        return logoutUrl;
    }

    public String getEmail() {
        return email;
    }

    public int getOppoLogin() {
        return oppoLogin;
    }

    public String getPrivacyAgrUrl() {
        return privacyAgrUrl;
    }

    public int getQkLogin() {
        return qkLogin;
    }

    public int getQkSwitch() {
        return qkSwitch;
    }

    public String getRuleAgrUrl() {
        return ruleAgrUrl;
    }

    public int getShowHelpDialog() {
        return showHelpDialog;
    }

    public int getShowLoginBind() {
        return showLoginBind;
    }

    /**
     * 获取浮点登录开关
     */
    public int getFloatLoginSwitch() {
        return floatLoginSwitch;
    }

    /**
     * 用户协议开关
     */
    public int getShowAgr() {
        return showAgr;
    }

    /**
     * 显示注册
     */
    public int getShowRegisterTip() {
        return showRegisterTip;
    }

    public String getTel() {
        return tel;
    }

    public int getTwitterLogin() {
        return twitterLogin;
    }

    public int getUnameLogin() {
        return unameLogin;
    }

    @Override
    public void parseJson(JSONObject jsonObject) {
        super.parseJson(jsonObject);
        // With no control object the method returns here, after the base code and msg are read but
        // before helpInfo is looked at and before Global is touched; the switch fields keep
        // whatever values they held.
        JSONObject controlObj = jsonObject.optJSONObject("control");
        if (controlObj == null) return;
        qkLogin = controlObj.optInt("qk_login", 0);
        fbLogin = controlObj.optInt("fb_login", 0);
        googleLogin = controlObj.optInt("google_login", 0);
        twitterLogin = controlObj.optInt("twitter_login", 0);
        lineLogin = controlObj.optInt("line_login", 0);
        huaweiLogin = controlObj.optInt("huawei_login", 0);
        oppoLogin = controlObj.optInt("oppo_login", 0);
        unameLogin = controlObj.optInt("uname_login", 0);
        showLoginBind = controlObj.optInt("show_login_bind", 0);
        floatLoginSwitch = controlObj.optInt("float_login_switch", 0);
        extLogin = controlObj.optInt("ext_login", 0);
        showRegisterTip = controlObj.optInt("show_register_tip", 0);
        // The help dialog is the one switch that is on by default: a response without
        // show_help_dialog yields 1, where every other switch yields 0.
        showHelpDialog = controlObj.optInt("show_help_dialog", 1);
        showAgr = controlObj.optInt("show_agr", 0);
        qkSwitch = controlObj.optInt("qk_switch", 0);


        // helpInfo is a sibling of control in the outer object, not nested inside it.
        JSONObject helpObj = jsonObject.optJSONObject("helpInfo");
        // 处理帮助信息
        if (helpObj != null) {
            tel = helpObj.optString("tel", "");
            email = helpObj.optString("email", "");
            userAgrUrl = helpObj.optString("userAgrUrl", "");
            privacyAgrUrl = helpObj.optString("privacyAgrUrl", "");
            ruleAgrUrl = helpObj.optString("ruleAgrUrl", "");
            facebookUrl = helpObj.optString("facebook", "");
            logoutUrl = helpObj.optString("logoutUrl", "");

        }

        // Runs whether or not helpInfo was present; if it was absent, Global receives whatever the
        // three URL fields already held, which is null for an instance that has never parsed help
        // data.
        Global global = Global.getInstance();
        global.setUserAgrUrl(userAgrUrl);
        global.setPrivacyAgrUrl(privacyAgrUrl);
        global.setRuleAgrUrl(ruleAgrUrl);

    }

    @Override
    public String toString() {
        // Labels here differ from both the field names and the JSON keys, for example extLogin
        // prints as accountLogin and huaweiLogin as hmsLogin, so search log output by these
        // labels.
        return "HelpInfo{" +
                "quLogin=" + qkLogin +
                ", fbLogin=" + fbLogin +
                ", googleLogin=" + googleLogin +
                ", twitterLogin=" + twitterLogin +
                ", lineLogin=" + lineLogin +
                ", hmsLogin=" + huaweiLogin +
                ", oppoLogin=" + oppoLogin +
                ", unameLogin=" + unameLogin +
                ", showLoginBind=" + showLoginBind +
                ", accountLogin=" + extLogin +
                ", showHelpDialog=" + showHelpDialog +
                ", showRegister=" + showRegisterTip +
                ", showProtocol=" + showAgr +
                ", showLoginSwitch=" + floatLoginSwitch +
                ", quickLoginSwitch=" + qkSwitch +
                ", tellNumber='" + tel + '\'' +
                ", email='" + email + '\'' +
                ", userAgrUrl='" + userAgrUrl + '\'' +
                ", privacyAgrUrl='" + privacyAgrUrl + '\'' +
                ", ruleAgrUrl='" + ruleAgrUrl + '\'' +
                ", facebook='" + facebookUrl + '\'' +
                ", logoutUrl='" + logoutUrl + '\'' +
                '}';
    }

    public String getUserAgrUrl() {
        return userAgrUrl;
    }

    /**
     * Builds a new instance rather than filling this one, and returns null when the input has no
     * control object, leaving Global unchanged in that case. Unlike parseJson it does not run the
     * ApiResult parse, so code and msg stay 0 and null.
     */
    public static ControlConfig fromJson(JSONObject controlInfo) {
        JSONObject controlObj = controlInfo.optJSONObject("control");
        if (controlObj == null) return null;
        ControlConfig config = new ControlConfig();
        config.qkLogin = controlObj.optInt("qk_login", 0);
        config.fbLogin = controlObj.optInt("fb_login", 0);
        config.googleLogin = controlObj.optInt("google_login", 0);
        config.twitterLogin = controlObj.optInt("twitter_login", 0);
        config.lineLogin = controlObj.optInt("line_login", 0);
        config.huaweiLogin = controlObj.optInt("huawei_login", 0);
        config.oppoLogin = controlObj.optInt("oppo_login", 0);
        config.unameLogin = controlObj.optInt("uname_login", 0);
        config.showLoginBind = controlObj.optInt("show_login_bind", 0);
        config.floatLoginSwitch = controlObj.optInt("float_login_switch", 0);
        config.extLogin = controlObj.optInt("ext_login", 0);
        config.showRegisterTip = controlObj.optInt("show_register_tip", 0);
        config.showHelpDialog = controlObj.optInt("show_help_dialog", 1);
        config.showAgr = controlObj.optInt("show_agr", 0);
        config.qkSwitch = controlObj.optInt("qk_switch", 0);

        // When helpInfo is absent the string fields of the new instance stay null, and those nulls
        // are what the next step passes to Global.
        JSONObject helpObj = controlInfo.optJSONObject("helpInfo");
        // 处理帮助信息
        if (helpObj != null) {
            config.tel = helpObj.optString("tel", "");
            config.email = helpObj.optString("email", "");
            config.userAgrUrl = helpObj.optString("userAgrUrl", "");
            config.privacyAgrUrl = helpObj.optString("privacyAgrUrl", "");
            config.ruleAgrUrl = helpObj.optString("ruleAgrUrl", "");
            config.facebookUrl = helpObj.optString("facebook", "");
            config.logoutUrl = helpObj.optString("logoutUrl", "");

        }

        Global global = Global.getInstance();
        global.setUserAgrUrl(config.userAgrUrl);
        global.setPrivacyAgrUrl(config.privacyAgrUrl);
        global.setRuleAgrUrl(config.ruleAgrUrl);

        return config;
    }

    /**
     * Writes the JSON keys read by fromJson.
     */
    public JSONObject toJson() {
        // Rebuilds the outer object with control and helpInfo as two sibling objects, matching the
        // layout fromJson and parseJson read; key order inside each object differs from the parse
        // order but does not matter for lookup.
        JSONObject controlInfo = new JSONObject();

        JSONObject controlObj = new JSONObject();
        JSONObject helpObj = new JSONObject();
        try {
            controlObj.put("qk_login", qkLogin);
            controlObj.put("show_register_tip", showRegisterTip);
            controlObj.put("qk_switch", qkSwitch);
            controlObj.put("oppo_login", oppoLogin);
            controlObj.put("huawei_login", huaweiLogin);
            controlObj.put("ext_login", extLogin);
            controlObj.put("show_login_bind", showLoginBind);
            controlObj.put("uname_login", unameLogin);
            controlObj.put("show_help_dialog", showHelpDialog);
            controlObj.put("twitter_login", twitterLogin);
            controlObj.put("line_login", lineLogin);
            controlObj.put("show_agr", showAgr);
            controlObj.put("google_login", googleLogin);
            controlObj.put("fb_login", fbLogin);
            controlObj.put("float_login_switch", floatLoginSwitch);
            // org.json's put drops a key whose value is null, so a config parsed without helpInfo
            // comes back with an empty helpInfo object.
            helpObj.put("tel", tel);
            helpObj.put("email", email);
            helpObj.put("userAgrUrl", userAgrUrl);
            helpObj.put("privacyAgrUrl", privacyAgrUrl);
            helpObj.put("ruleAgrUrl", ruleAgrUrl);
            helpObj.put("facebook", facebookUrl);
            helpObj.put("logoutUrl", logoutUrl);
            controlInfo.put("control", controlObj);
            controlInfo.put("helpInfo", helpObj);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return controlInfo;
    }
}
