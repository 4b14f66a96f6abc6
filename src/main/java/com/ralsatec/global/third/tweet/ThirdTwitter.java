/*
 * Implements Twitter login for the BaseThird plugin. init reads TWITTER_KEY and TWITTER_SECRET and
 * initializes the Twitter SDK with them. login fails at once if either value is missing; otherwise
 * it creates a TwitterAuthClient on first use and authorizes. It then maps the session to a
 * LoginResult with the token secret in its extras. The host must forward onActivityResult so the
 * auth client receives its result; results that arrive before any login are ignored because the
 * client is still null.
 */
package com.ralsatec.global.third.tweet;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.DefaultLogger;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterConfig;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;
import com.ralsatec.global.third.BaseThird;
import com.ralsatec.global.third.ThirdChannel;
import com.ralsatec.global.third.domain.LoginResult;
import com.ralsatec.global.third.interfaces.OnLoginListener;
import com.ralsatec.global.utils.Logger;

import java.util.Map;

/**
 * @描述 推特的登陆实现类
 */
public class ThirdTwitter extends BaseThird {

    private final static String TAG = "hgsdk.plugin." + ThirdTwitter.class.getSimpleName();

    /**
     * Both are set by init; login rejects the call if either is empty.
     */
    private String mConsumerKey;
    private String mConsumerSecret;

    /**
     * Created on the first login and reused afterwards; onActivityResult forwards results only
     * while it is non-null.
     */
    private TwitterAuthClient mTwitterAuthClient;

    public ThirdTwitter(Activity activity) {
        super(activity);
    }

    @Override
    public void login(final OnLoginListener loginListener) {
        Logger.d(TAG, "twitter login");
        // Reached when init never ran, got a null config, or stopped early on a missing key or
        // secret.
        if (TextUtils.isEmpty(mConsumerKey) || TextUtils.isEmpty(mConsumerSecret)) {
            if (loginListener != null) {
                loginListener.onLoginFailed(getChannel(), "No config Twitter ConsumerKey or ConsumerSecret");
            }
            return;
        }
        if (mTwitterAuthClient == null) {
            mTwitterAuthClient = new TwitterAuthClient();
        }
        mTwitterAuthClient.authorize(mActivity, new Callback<TwitterSession>() {
            @Override
            public void success(Result<TwitterSession> result) {
                Logger.d(TAG, "twitter login success");
                // The session's token becomes the access token, and the secret travels in the
                // extras under "tokenSecret".
                final TwitterAuthToken authToken = result.data.getAuthToken();
                String token = authToken.token;
                String secret = authToken.secret;
                Logger.d(TAG, "Authorize success");
                if (loginListener != null) {
                    LoginResult loginResult = new LoginResult(getChannel());
                    loginResult.setAccessToken(token);
                    // The user id is a numeric value, converted to its decimal string.
                    loginResult.setUid(String.valueOf(result.data.getUserId()));
                    loginResult.setUsername(result.data.getUserName());
                    loginResult.putExtra("tokenSecret", secret);
                    loginListener.onLoginSucceed(getChannel(), loginResult);
                }
            }

            @Override
            public void failure(TwitterException e) {
                Logger.d(TAG, "twitter login failure");
                Logger.d(TAG, "Authorize failure error:" + e.getMessage());
                if (loginListener != null) {
                    loginListener.onLoginFailed(getChannel(), e.getMessage());
                }
            }
        });
    }

    @Override
    public ThirdChannel getChannel() {
        return ThirdChannel.TWITTER;
    }

    @Override
    public boolean isSessionValid() {
        return false;
    }

    @Override
    public void init(Map<String, Object> config) {
        Logger.d(TAG, "twitter init");
        if (config != null) {
            mConsumerKey = (String) config.get("TWITTER_KEY");
            if (TextUtils.isEmpty(mConsumerKey)) {
                Logger.e("未配置[TWITTER_KEY]");
                // Returning here skips reading the secret and initializing the SDK, so
                // mConsumerSecret stays empty and login fails.
                return;
            }
            mConsumerSecret = (String) config.get("TWITTER_SECRET");
            if (TextUtils.isEmpty(mConsumerSecret)) {
                Logger.e("未配置[TWITTER_SECRET]");
                return;
            }
            TwitterConfig twitterConfig = new TwitterConfig.Builder(mActivity)
                    .logger(new DefaultLogger(Log.DEBUG))
                    .twitterAuthConfig(
                            new TwitterAuthConfig(mConsumerKey, mConsumerSecret))
                    .debug(false)
                    .build();
            Twitter.initialize(twitterConfig);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.d(TAG, "twitter onActivityResult");
        // Only results carrying the auth client's own request code are passed on.
        if (mTwitterAuthClient != null
                && requestCode == mTwitterAuthClient.getRequestCode()) {
            mTwitterAuthClient.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.d(TAG, "twitter onDestroy");
    }
}
