package com.misaza.market.third;

import android.content.Context;

import com.misaza.market.third.handler.ThirdChannelHandler;

import java.util.Map;

/**
 * Base of every channel handler; ThirdFactory constructs it with a context and then calls init
 * with the config's third extras.
 */
public abstract class BaseThird implements ThirdChannelHandler {

    protected Context context;

    public BaseThird(Context context) {
        this.context = context;
    }

    abstract ThirdChannel getChannel();

    abstract void init(Map<String, Object> params);
}
