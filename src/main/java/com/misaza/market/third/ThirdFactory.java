package com.misaza.market.third;

import android.content.Context;

import com.misaza.market.third.handler.ThirdChannelHandler;
import com.misaza.market.utils.MkLog;

import java.util.Map;

/**
 * Creates and initialises the handler of a channel. Returns null, never throws, when the channel
 * cannot be set up, because ThirdManager's event and purchase paths do not catch.
 */
class ThirdFactory {

    static ThirdChannelHandler create(Context context, ThirdChannel channel, Map<String, Object> params) {
        try {
            BaseThird handler;
            switch (channel) {
                case FIREBASE:
                    handler = new ThirdFirebase(context);
                    break;
                case FACEBOOK:
                    handler = new ThirdFacebook(context);
                    break;
                case APPSFLYER:
                    handler = new ThirdAppsFlyer(context);
                    break;
                case ADJUST:
                    handler = new ThirdAdjust(context);
                    break;
                case Kwai:
                    handler = new ThirdKwai(context);
                    break;
                // Reached only by a constant added without a case here; it gets no handler.
                default:
                    return null;
            }
            // init runs inside the try, so an absent SDK class (NoClassDefFoundError) or a bad key
            // value ends in null, not in an exception.
            handler.init(params);
            return handler;
        } catch (Throwable t) {
            MkLog.error("create " + channel.getTag() + " error:" + t.toString());
            return null;
        }
    }
}
