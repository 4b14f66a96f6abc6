package com.ralsatec.global.third;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.ralsatec.global.domain.OrderResult;
import com.ralsatec.global.third.interfaces.OnLoginListener;
import com.ralsatec.global.third.interfaces.OnPayListener;

import java.util.Map;

/**
 * @描述 第三方渠道的基类. ThirdController creates an implementation with the host activity, calls
 * init with the third-party config, then login or pay, and hands it the host's activity callbacks.
 */
public abstract class BaseThird {

    /**
     * ThirdController compares this field with the calling host, so callbacks reach only the
     * instance of that host.
     */
    protected Activity mActivity;

    public BaseThird(Activity activity) {
        mActivity = activity;
    }

    /**
     * The config is Global's third-party config. The default ignores it.
     */
    public void init(Map<String, Object> config) {
    }

    public abstract void login(OnLoginListener listener);

    /**
     * Channels that do not pay report a failure.
     */
    public void pay(OrderResult orderResult, OnPayListener listener) {
        // Fails at once, before any screen opens, e.g. "twitter does not support pay".
        listener.onPayFailed(getChannel(), getChannel().getTag() + " does not support pay");
    }

    public abstract boolean isSessionValid();

    public abstract ThirdChannel getChannel();

    public void onCreate(Bundle saveInstanceState) {
    }

    public void onResume() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onDestroy() {
    }
}
