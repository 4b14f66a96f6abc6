package com.misaza.market.core;

import android.app.Application;
import android.content.Context;

import com.misaza.market.MkConfig;

/**
 * Holds what MarketSDK.init was given; the context stays null until then, which is what every
 * ThirdManager call checks first.
 */
public class SdkEnvironment {

    /**
     * Created with the class, so getInstance never returns null.
     */
    private static final SdkEnvironment sInstance = new SdkEnvironment();

    private Context context;
    private Context appContext;
    private MkConfig config;

    public static SdkEnvironment getInstance() {
        return sInstance;
    }

    public void init(Application application, MkConfig config) {
        this.config = config;
        this.appContext = application.getApplicationContext();
        // context is the Application itself, appContext whatever it reports as its application
        // context; both stay null before init.
        this.context = application;
    }

    public Context getContext() {
        return context;
    }

    public Context getAppContext() {
        return appContext;
    }

    public MkConfig getConfig() {
        return config;
    }
}
