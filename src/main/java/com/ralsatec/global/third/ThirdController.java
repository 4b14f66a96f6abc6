/*
 * Sends third-party login and payment to the right channel, and forwards the host activity's
 * lifecycle calls to the channel instance in use. Login first checks that the channel is packaged.
 * The tourist login is then handled with a server request, and Facebook through FacebookHelper.
 * Other channels get a BaseThird from createThird, which finds the class, builds it with the
 * activity and initialises it with the third-party config. Login, pay and the lifecycle methods
 * share one static currentThird. A new instance destroys and replaces the old one, and lifecycle
 * calls reach it only when they come from its own activity.
 */
package com.ralsatec.global.third;

import android.app.Activity;
import android.content.Intent;

import com.ralsatec.global.constants.ServerConfig;
import com.ralsatec.global.domain.OrderResult;
import com.ralsatec.global.domain.UserInfo;
import com.ralsatec.global.global.Global;
import com.ralsatec.global.http.AbstractDomainCallback;
import com.ralsatec.global.reflect.FacebookHelper;
import com.ralsatec.global.reflect.HmsLoader;
import com.ralsatec.global.reflect.LineLoader;
import com.ralsatec.global.reflect.OneStoreLoader;
import com.ralsatec.global.reflect.OppoLoader;
import com.ralsatec.global.reflect.TwitterLoader;
import com.ralsatec.global.reflect.VivoLoader;
import com.ralsatec.global.third.domain.LoginResult;
import com.ralsatec.global.third.google.ThirdGoogle;
import com.ralsatec.global.third.interfaces.OnLoginListener;
import com.ralsatec.global.third.interfaces.OnPayListener;
import com.ralsatec.global.utils.Logger;
import com.ralsatec.global.utils.RequestUtils;

import java.util.HashMap;

/**
 * @描述 第三方登录/支付的入口. Creates the channel's BaseThird with the host activity and keeps it
 * as the current one, so the host's onResume, onActivityResult and onDestroy reach it. The tourist
 * login is built in; Facebook goes through FacebookHelper.
 */
public class ThirdController {

    private static final String TAG = "hgsdk." + ThirdController.class.getSimpleName();

    /**
     * Holds at most one live channel instance; it is null until createThird succeeds and again
     * after its activity's onDestroy.
     */
    private static BaseThird currentThird;

    public static void loginThird(Activity activity, ThirdChannel channel, OnLoginListener listener) {
        Logger.d(TAG, "loginThird:" + channel);
        // isSupport checks only that the channel's class is present; createThird can still fail
        // and report the same message.
        if (!channel.isSupport()) {
            listener.onLoginFailed(channel, channel.getTag() + " is not supported");
            return;
        }
        if (channel == ThirdChannel.TOURIST) {
            touristLogin(activity, listener);
            return;
        }
        if (channel == ThirdChannel.FB) {
            FacebookHelper.login(activity, listener);
            return;
        }
        // A second login from the same host reuses its instance, whose sign-in client is waiting
        // for the host's activity result.
        BaseThird third = currentThird;
        // Example: two GOOGLE logins from one activity call login on the same ThirdGoogle, while
        // switching to LINE or calling from another activity builds a new instance and destroys
        // the Google one.
        if (third == null || third.mActivity != activity || third.getChannel() != channel) {
            third = createThird(activity, channel);
            if (third == null) {
                listener.onLoginFailed(channel, channel.getTag() + " is not supported");
                return;
            }
        }
        third.login(listener);
    }

    public static void payThird(Activity activity, ThirdChannel channel, OrderResult orderResult,
                                OnPayListener listener) {
        Logger.d(TAG, "payThird:" + channel);
        // Pay always builds a new instance, even for the current channel and activity, so an
        // instance left from a login is destroyed and replaced.
        BaseThird third = createThird(activity, channel);
        if (third == null) {
            listener.onPayFailed(channel, channel.getTag() + " is not supported");
            return;
        }
        // Channels that do not override pay report a failure through BaseThird.
        third.pay(orderResult, listener);
    }

    public static void onResume(Activity activity) {
        // The activity check stops calls from one activity from reaching an instance created for
        // another.
        if (currentThird != null && currentThird.mActivity == activity) {
            currentThird.onResume();
        }
    }

    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Facebook has no BaseThird instance, so its results go to FacebookHelper; the isSupport
        // check keeps FacebookHelper, which links against the Facebook SDK, from being touched
        // when that SDK is absent.
        if (ThirdChannel.FB.isSupport()) {
            FacebookHelper.onActivityResult(requestCode, resultCode, data);
        }
        // The same result is also offered to the current instance, so Facebook and another channel
        // can both see it.
        if (currentThird != null && currentThird.mActivity == activity) {
            currentThird.onActivityResult(requestCode, resultCode, data);
        }
    }

    public static void onDestroy(Activity activity) {
        if (currentThird != null && currentThird.mActivity == activity) {
            BaseThird third = currentThird;
            // The field is cleared first, so it no longer points to the instance while that
            // instance tears down.
            currentThird = null;
            third.onDestroy();
        }
    }

    /**
     * A new instance, initialised with the third-party config and made the current one (the one
     * it replaces is destroyed); null when the channel's class is absent.
     */
    private static BaseThird createThird(Activity activity, ThirdChannel channel) {
        Class<? extends BaseThird> thirdClass = getThirdClass(channel);
        if (thirdClass == null) {
            Logger.d(TAG, "createThird...no class for " + channel);
            return null;
        }
        BaseThird third;
        try {
            // Every channel class needs a public constructor taking an Activity; any reflective
            // failure, including an exception thrown inside the constructor, gives null.
            third = thirdClass.getConstructor(Activity.class).newInstance(activity);
        } catch (Exception e) {
            Logger.e(TAG, "createThird ex:" + e.getMessage());
            return null;
        }
        // This needs the SDK config, which Global holds only after SDKManager.init.
        third.init(Global.getInstance().getConfig().getThirdConfig());
        // The old instance is destroyed only after the new one is built and initialised, so a
        // failed creation leaves the current one in place.
        if (currentThird != null) {
            currentThird.onDestroy();
        }
        currentThird = third;
        return third;
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends BaseThird> getThirdClass(ThirdChannel channel) {
        // HMS and HMS_LOGIN share one class, as do OPPO and OPPO_LOGIN; TOURIST and FB fall to
        // default, so payThird reports them as not supported.
        switch (channel) {
            case GOOGLE:
                return ThirdGoogle.class;
            case LINE:
                return LineLoader.getThirdClass();
            case TWITTER:
                return TwitterLoader.getThirdClass();
            case HMS:
            case HMS_LOGIN:
                return HmsLoader.getThirdClass();
            case OPPO:
            case OPPO_LOGIN:
                return OppoLoader.getThirdClass();
            case VIVO:
                return VivoLoader.getThirdClass();
            case ONE_STORE:
                return OneStoreLoader.getThirdClass();
            case BAZAAR:
                try {
                    // ThirdBazaar is looked up by name; if it is absent the result is null, which
                    // callers report as not supported.
                    return (Class<? extends BaseThird>) Class.forName("com.ralsatec.global.third.bazaar.ThirdBazaar");
                } catch (ClassNotFoundException e) {
                    return null;
                }
            default:
                return null;
        }
    }

    /**
     * 游客登录: the server answers with the tourist account (code 0) or, when the device has
     * several, code 1 with their list in msg; both go to the listener in the extra "login_result"
     * (RequestUtils sends any other code to onError).
     */
    private static void touristLogin(Activity activity, final OnLoginListener listener) {
        // Posts with no parameters of its own; the callback parses the answer into UserInfo.
        RequestUtils.post(activity, ServerConfig.Endpoint.TOURIST_LOGIN.getUrl(), new HashMap<String, Object>(),
                new AbstractDomainCallback<UserInfo>(UserInfo.class) {
                    @Override
                    public void onSuccess(UserInfo userInfo, boolean fromLocal) {
                        // The access token and uid stay unset for a tourist login, so the caller
                        // has to read the extra.
                        LoginResult result = new LoginResult(ThirdChannel.TOURIST);
                        result.putExtra("login_result", userInfo);
                        listener.onLoginSucceed(ThirdChannel.TOURIST, result);
                    }

                    @Override
                    public void onError(int errCode, String errMsg) {
                        // Only the message is passed on; the error code is not.
                        listener.onLoginFailed(ThirdChannel.TOURIST, errMsg);
                    }
                });
    }
}
