/*
 * Implements LINE login for the BaseThird plugin. init reads the channel id from the config map.
 * login either reports success at once with a token cached per game id through ConfigUtil, or
 * starts LINE's login activity with the PROFILE scope. The host must forward onActivityResult,
 * which turns the returned intent into a succeed, cancel or fail callback and caches any new
 * token. The listener saved by login is the one onActivityResult calls, so login must run before
 * the result arrives.
 */
package com.ralsatec.global.third.line;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.linecorp.linesdk.Scope;
import com.linecorp.linesdk.api.LineApiClient;
import com.linecorp.linesdk.auth.LineAuthenticationParams;
import com.linecorp.linesdk.auth.LineLoginApi;
import com.linecorp.linesdk.auth.LineLoginResult;
import com.ralsatec.global.global.Global;
import com.ralsatec.global.third.BaseThird;
import com.ralsatec.global.third.ThirdChannel;
import com.ralsatec.global.third.domain.LoginResult;
import com.ralsatec.global.third.interfaces.OnLoginListener;
import com.ralsatec.global.utils.ConfigUtil;
import com.ralsatec.global.utils.Logger;

import java.util.Arrays;
import java.util.Map;

/**
 * @描述 line 的登陆实现
 */
public class ThirdLine extends BaseThird {

    private final static String TAG = "hgsdk.plugin." + ThirdLine.class.getSimpleName();

    private static LineApiClient lineApiClient;

    /**
     * Request code passed to startActivityForResult; onActivityResult drops any result that
     * carries a different code.
     */
    private final static int REQUEST_CODE = 373615;

    /**
     * Set by init from LINE_CHANNEL_ID and used to build the login intent, so init must run before
     * login.
     */
    private String mChannelId;

    /**
     * Saved by login and read later by onActivityResult when the LINE screen returns.
     */
    private OnLoginListener mLoginListener;

    public ThirdLine(Activity activity) {
        super(activity);
    }

    @Override
    public void login(OnLoginListener loginListener) {
        Logger.d(TAG, "line login");
        mLoginListener = loginListener;
        try {
            final String accessToken = ConfigUtil.getLineToken(mActivity,
                    Global.getInstance().getGameId());
            // On the cached-token path only the access token is filled in, so uid and username
            // stay unset. With no listener, the LINE screen is launched even when a token is
            // cached.
            if (!TextUtils.isEmpty(accessToken) && mLoginListener != null) {
                Logger.d(TAG, "line login...if");
                LoginResult result = new LoginResult(getChannel());
                result.setAccessToken(accessToken);
                mLoginListener.onLoginSucceed(getChannel(), result);
            } else {
                Logger.d(TAG, "line login...invoke");
                final LineAuthenticationParams lineAuthenticationParams = new LineAuthenticationParams.Builder()
                        .scopes(Arrays.asList(Scope.PROFILE))
                        .build();
                final Intent loginIntent = LineLoginApi.getLoginIntent(
                        mActivity, mChannelId, lineAuthenticationParams);
                mActivity.startActivityForResult(loginIntent, REQUEST_CODE);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (mLoginListener != null) {
                mLoginListener.onLoginFailed(getChannel(), e.getMessage());
            }
        }
    }

    @Override
    public ThirdChannel getChannel() {
        return ThirdChannel.LINE;
    }

    @Override
    public boolean isSessionValid() {
        return false;
    }

    @Override
    public void init(Map<String, Object> config) {
        Logger.d(TAG, "line init");
        if (config != null) {
            // The cast needs a String value; any other type throws ClassCastException to the
            // caller.
            mChannelId = (String) config.get("LINE_CHANNEL_ID");
            Logger.d(TAG, "line init channel id:" + mChannelId);
            if (TextUtils.isEmpty(mChannelId)) {
                Logger.e("未配置[LINE_CHANNEL_ID]");
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.d(TAG, "line onActivityResult requestCode:" + requestCode);
        if (requestCode != REQUEST_CODE) {
            Logger.e("ERROR", "Unsupported Request");
            return;
        }
        final LineLoginResult loginResult
                = LineLoginApi.getLoginResultFromIntent(data);
        switch (loginResult.getResponseCode()) {
            case SUCCESS:
                // The token is saved under the current game id, so the next login call takes the
                // fast path without showing the LINE screen.
                String accessToken = loginResult.getLineCredential().getAccessToken().getTokenString();
                Logger.d(TAG, "onActivityResult accessToken received");
                ConfigUtil.saveLineToken(mActivity, Global.getInstance().getGameId(), accessToken);
                if (mLoginListener != null) {
                    LoginResult result = new LoginResult(getChannel());
                    result.setAccessToken(accessToken);
                    result.setUid(loginResult.getLineProfile().getUserId());
                    result.setUsername(loginResult.getLineProfile().getDisplayName());
                    mLoginListener.onLoginSucceed(getChannel(), result);
                }
                break;
            case CANCEL:
                Logger.d(TAG, "LINE Login Canceled by user.");
                if (mLoginListener != null) {
                    mLoginListener.onLoginCancel(getChannel());
                }
                break;
            // Covers every response code other than SUCCESS and CANCEL; the error data's string
            // form becomes the failure message.
            default:
                Logger.d(TAG, "Login FAILED:" + loginResult.getErrorData().toString());
                if (mLoginListener != null) {
                    mLoginListener.onLoginFailed(getChannel(), loginResult.getErrorData().toString());
                }
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.d(TAG, "line onDestroy");
    }
}
