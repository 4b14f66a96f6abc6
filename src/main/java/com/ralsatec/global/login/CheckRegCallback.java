/*
 * Handles the server's answer to the registration check made right after a non-tourist channel
 * login. When the check returns status 0, the LoginResult is parked in Global as an unregistered
 * login and listeners get code 2. Any other status saves the channel token, openid and extra JSON
 * to shared preferences under the channel's prefix and sends the third-party login request. That
 * request's reply goes to ThirdLoginCallback, which reads this object's fields. A failed check
 * reports -2 and closes all dialogs.
 */
package com.ralsatec.global.login;

import android.app.Activity;

import com.ralsatec.global.analyze.DataAnalyzeUtils;
import com.ralsatec.global.constants.ServerConfig;
import com.ralsatec.global.domain.StatusResult;
import com.ralsatec.global.domain.UserInfo;
import com.ralsatec.global.global.Global;
import com.ralsatec.global.http.DomainCallback;
import com.ralsatec.global.third.ThirdChannel;
import com.ralsatec.global.third.domain.LoginResult;
import com.ralsatec.global.ui.dialog.manger.DialogManager;
import com.ralsatec.global.utils.ConfigUtil;
import com.ralsatec.global.utils.RequestUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

class CheckRegCallback implements DomainCallback<StatusResult> {
    /**
     * These fields are package-visible because ThirdLoginCallback reads them through its outer
     * reference once the login request it handles has returned.
     */
    final LoginResult result;
    final Activity activity;
    final ThirdChannel channel;
    final JSONObject extraObj;

    CheckRegCallback(LoginResult result, Activity activity, ThirdChannel channel, JSONObject extraObj) {
        this.result = result;
        this.activity = activity;
        this.channel = channel;
        this.extraObj = extraObj;
    }

    @Override
    public void onError(int code, String msg) {
        DataAnalyzeUtils.loginCallBack(activity
                ,"0"
                ,channel.getTag()
                ,"0"
                ,"0"
                ,msg);
        // The cached token is cleared only for the LINE channel, before listeners hear of the
        // failure; other channels keep their saved keys.
        if (channel.getValueInt() == ThirdChannel.LINE.getValueInt()) {
            // line 登录出现连接问题，需要清除本地缓存
            ConfigUtil.clearLineToken(activity, Global.getInstance().getGameId());
        }
        Global.getInstance().noticeLoginResult(-2, msg);
        DialogManager.closeAllDialogs(activity);
    }

    @Override
    public void onSuccess(StatusResult t, boolean isFromCache) {
        // Status 0 sends no login request: the result waits in Global until
        // LoginFlow.loginUnRegistered sends it, and listeners are told with code 2.
        if (t.getStatus() == 0) {
            // 未注册：保存未注册登录信息并通知结果
            Global.getInstance().setUnRegLoginResult(result);
            Global.getInstance().noticeLoginResult(2, t.getMsg());
            DataAnalyzeUtils.loginCheckCallBack(activity,"0"
                    ,channel.getTag(),"0"
                    ,"1","success");
            DialogManager.closeAllDialogs(activity);
        } else {
            // 保存渠道信息到本地缓存
            String prefix = "hg.account.type." + channel.getValueInt();
            ConfigUtil.writeConfig2SharedPreferences(activity, prefix, result.getAccessToken());
            ConfigUtil.writeConfig2SharedPreferences(activity,
                    prefix + "openid", result.getOpenId());
            ConfigUtil.writeConfig2SharedPreferences(activity,
                    prefix + "extra", extraObj.toString());

            // 调用登录接口
            final Map<String, Object> params = new HashMap<String, Object>();
            params.put("userType", channel.getValueInt());
            params.put("cToken", result.getAccessToken());
            params.put("cUid", result.getOpenId());
            params.put("extra", extraObj.toString());

            //数据统计
            DataAnalyzeUtils.chooseLoginType(activity,"0"
                    ,channel.getTag(),"0");

            // This instance already holds the channel's user type and is what
            // ThirdLoginCallback.createModel returns, so the parsed reply keeps that type.
            final UserInfo userInfo = new UserInfo();
            userInfo.setUserType(channel.getValueInt());

            RequestUtils.request(activity,
                    ServerConfig.Endpoint.THIRD_LOGIN.getUrl(), params, new ThirdLoginCallback(this, userInfo));
        }
    }

    @Override
    public StatusResult createModel() {
        return new StatusResult();
    }
}
