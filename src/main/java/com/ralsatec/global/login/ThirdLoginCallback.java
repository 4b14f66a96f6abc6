/*
 * Finishes a channel login once CheckRegCallback has found the user registered, reading the
 * channel, activity, original LoginResult and extra JSON from that callback. On success the
 * returned UserInfo gets the LoginResult and extras attached, is stored in Global and reported
 * with code 0; a reply in logout status is reported as 3 and not stored. An error reports -2 and
 * clears the cached LINE token for that channel. All dialogs close in every outcome.
 */
package com.ralsatec.global.login;

import com.ralsatec.global.analyze.DataAnalyzeUtils;
import com.ralsatec.global.domain.UserInfo;
import com.ralsatec.global.global.Global;
import com.ralsatec.global.http.DomainCallback;
import com.ralsatec.global.third.ThirdChannel;
import com.ralsatec.global.ui.dialog.manger.DialogManager;
import com.ralsatec.global.utils.ConfigUtil;

class ThirdLoginCallback implements DomainCallback<UserInfo> {
    final CheckRegCallback outer;
    final UserInfo userInfo;

    ThirdLoginCallback(CheckRegCallback outer, UserInfo userInfo) {
        this.outer = outer;
        this.userInfo = userInfo;
    }

    @Override
    public void onError(int code, String msg) {
        if (outer.channel.getValueInt() == ThirdChannel.LINE.getValueInt()) {
            // line 登录出现连接问题，需要清除本地缓存
            ConfigUtil.clearLineToken(outer.activity, Global.getInstance().getGameId());
        }
        Global.getInstance().noticeLoginResult(-2, msg);
        DialogManager.closeAllDialogs(outer.activity);
    }

    @Override
    public void onSuccess(UserInfo t, boolean isFromCache) {
        // A logout-status reply is not stored, so Global keeps whatever login result it had
        // before.
        if (t.isLogoutStatus()) {
            Global.getInstance().noticeLoginResult(3, t.getMsg());
        } else {
            t.setLoginResult(outer.result);
            t.setRemark(outer.extraObj.toString());

            Global.getInstance().setLoginResult(t);
            Global.getInstance().noticeLoginResult(0, t.getMsg());
            DataAnalyzeUtils.loginCheckCallBack(outer.activity,"0",outer.channel.getTag(),"0","1","success");
        }
        DialogManager.closeAllDialogs(outer.activity);
    }

    @Override
    public UserInfo createModel() {
        // Returns the instance prepared with the channel's user type, so the parsed reply keeps
        // that type.
        return userInfo;
    }
}
