/*
 * Keeps a static registry from ThirdChannel to handler and sends SDK calls out to those handlers.
 * checkChannels picks the channels whose required parameters all appear in the config.
 * initChannels rebuilds the registry through ThirdFactory. Lifecycle methods forward each Activity
 * callback to every registered handler, and event methods route to named channels, creating and
 * caching a handler on first use. All public methods except checkChannels and initChannels return
 * at once while SdkEnvironment has no context.
 */
package com.misaza.market.third;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.misaza.market.MkConfig;
import com.misaza.market.core.SdkEnvironment;
import com.misaza.market.third.handler.ThirdChannelHandler;
import com.misaza.market.utils.MkLog;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ThirdManager {

    /**
     * Values may be null: initChannels and the event methods store whatever ThirdFactory returns.
     */
    private final static Map<ThirdChannel, ThirdChannelHandler> channelHandlers = new HashMap<>();

    /**
     * Overwritten on every event dispatch and read only right after being set in the same method,
     * so it carries no meaning between calls.
     */
    private static ThirdChannelHandler currentHandler = null;

    /**
     * channelHandlers is final and initialized, so this returns its live values view, which
     * reflects later puts and clear calls and may hold null entries.
     */
    protected static Collection<ThirdChannelHandler> getHandlers() {
        if (channelHandlers != null) {
            return channelHandlers.values();
        } else {
            return null;
        }
    }

    /**
     * A channel is enabled only when every name from getParams has a non-null config value, and an
     * empty string counts as present. Example: with params kwai_app_id and kwai_app_name and only
     * the id set, the second lookup returns null, the loop breaks and the channel is left out.
     */
    public static List<ThirdChannel> checkChannels(MkConfig config) {
        MkLog.debug("check channels");
        List<ThirdChannel> enableChannels = new ArrayList<>();
        try {
            for (ThirdChannel channel : ThirdChannel.values()) {
                String[] params = channel.getParams();
                // Stays false when getParams is empty, so a channel with no required parameters is
                // never enabled.
                boolean isEnable = false;
                for (String param : params) {
                    Object value = config.getThirdExtra(param);
                    if (value == null) {
                        isEnable = false;
                        break;
                    }
                    isEnable = true;
                }

                if (isEnable) {
                    MkLog.debug(channel.getTag() + " is enable");
                    enableChannels.add(channel);
                }
            }
        } catch (Exception ex) {
            MkLog.error("check channel error:" + ex.toString());
        }

        return enableChannels;
    }

    public static void onDestroy(Activity activity) {
        if (SdkEnvironment.getInstance().getContext() == null) {
            return;
        }

        // An empty registry means there is nothing to notify; every lifecycle method below opens
        // with this guard and the context check.
        if (channelHandlers.size() <= 0) {
            return;
        }

        // HashMap key order is unspecified, so handlers are not called in registration or enum
        // order.
        for (ThirdChannel channel : channelHandlers.keySet()) {
            try {
                ThirdChannelHandler handler = channelHandlers.get(channel);
                // Skips null values cached after a factory call returned null.
                if (handler != null) {
                    handler.onDestroy(activity);
                }
            } catch (Exception e) {
                MkLog.error("onDestroy exception(ignore):" + e.toString());
            } catch (NoClassDefFoundError err) {
                MkLog.error("onDestroy error(ignore):" + err.toString());
            }
        }
    }

    /**
     * Passes the request and result codes and the result Intent, unchanged, to each handler.
     */
    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (SdkEnvironment.getInstance().getContext() == null) {
            return;
        }

        if (channelHandlers.size() <= 0) {
            return;
        }

        for (ThirdChannel channel : channelHandlers.keySet()) {
            try {
                ThirdChannelHandler handler = channelHandlers.get(channel);
                if (handler != null) {
                    handler.onActivityResult(activity, requestCode, resultCode, data);
                }
            } catch (Exception e) {
                MkLog.error("onActivityResult exception(ignore):" + e.toString());
            } catch (NoClassDefFoundError err) {
                MkLog.error("onActivityResult error(ignore):" + err.toString());
            }
        }
    }

    /**
     * Every handler receives the same permissions and grantResults array objects.
     */
    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        if (SdkEnvironment.getInstance().getContext() == null) {
            return;
        }

        if (channelHandlers.size() <= 0) {
            return;
        }

        for (ThirdChannel channel : channelHandlers.keySet()) {
            try {
                ThirdChannelHandler handler = channelHandlers.get(channel);
                if (handler != null) {
                    handler.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
                }
            } catch (Exception e) {
                MkLog.error("onRequestPermissionsResult exception(ignore):" + e.toString());
            } catch (NoClassDefFoundError err) {
                MkLog.error("onRequestPermissionsResult error(ignore):" + err.toString());
            }
        }
    }

    /**
     * Forwards a newly delivered Intent to each registered handler.
     */
    public static void onNewIntent(Activity activity, Intent intent) {
        if (SdkEnvironment.getInstance().getContext() == null) {
            return;
        }

        if (channelHandlers.size() <= 0) {
            return;
        }

        for (ThirdChannel channel : channelHandlers.keySet()) {
            try {
                ThirdChannelHandler handler = channelHandlers.get(channel);
                if (handler != null) {
                    handler.onNewIntent(activity, intent);
                }
            } catch (Exception e) {
                MkLog.error("onNewIntent exception(ignore):" + e.toString());
            } catch (NoClassDefFoundError err) {
                MkLog.error("onNewIntent error(ignore):" + err.toString());
            }
        }
    }

    /**
     * Forwards activity creation and the saved state Bundle to each handler.
     */
    public static void onCreate(Activity activity, Bundle savedInstanceState) {
        if (SdkEnvironment.getInstance().getContext() == null) {
            return;
        }

        if (channelHandlers.size() <= 0) {
            return;
        }

        for (ThirdChannel channel : channelHandlers.keySet()) {
            try {
                ThirdChannelHandler handler = channelHandlers.get(channel);
                if (handler != null) {
                    handler.onCreate(activity, savedInstanceState);
                }
            } catch (Exception e) {
                MkLog.error("onCreate exception(ignore):" + e.toString());
            } catch (NoClassDefFoundError err) {
                MkLog.error("onCreate error(ignore):" + err.toString());
            }
        }
    }

    /**
     * Clearing first makes each call replace the registry rather than add to it. Channels whose
     * isSupport is false are skipped, and each handler gets config.getThirdConfig(). The list must
     * be non-null, because the loop reads its size outside the try.
     */
    public static void initChannels(Context context, MkConfig config, List<ThirdChannel> channels) {
        channelHandlers.clear();
        for (int i = 0; i < channels.size(); i++) {
            try {
                ThirdChannel channel = channels.get(i);
                if (channel.isSupport()) {
                    MkLog.debug("init third channel: " + channel.getTag());
                    ThirdChannelHandler handler = ThirdFactory.create(context, channel, config.getThirdConfig());
                    channelHandlers.put(channel, handler);
                }
            } catch (Exception e) {
                // A channel whose creation throws is logged and left out of the registry while the
                // loop continues.
                MkLog.error("init exception(ignore):" + e.toString());
            } catch (NoClassDefFoundError err) {
                MkLog.error("init error(ignore):" + err.toString());
            }
        }
    }

    /**
     * Uses the cached handler, or builds one from the environment's context and config. It has no
     * catch, so a factory or handler exception reaches the caller, unlike in sendEventThird.
     */
    public static void logPurchase(ThirdChannel channel, String currency, double valueToSum, String eventName) {
        if (SdkEnvironment.getInstance().getContext() == null) {
            return;
        }

        if (channelHandlers.containsKey(channel)) {
            currentHandler = channelHandlers.get(channel);
            if (currentHandler != null) {
                currentHandler.logPurchase(currency, valueToSum, eventName);
            }
        } else {
            currentHandler = ThirdFactory.create(SdkEnvironment.getInstance().getContext(), channel, SdkEnvironment.getInstance().getConfig().getThirdConfig());
            if (currentHandler != null) {
                currentHandler.logPurchase(currency, valueToSum, eventName);
            }
            // Caches even a null handler: containsKey is then true, so later calls for this
            // channel skip creation and do nothing.
            channelHandlers.put(channel, currentHandler);
        }
    }

    /**
     * Follows the same lookup-or-create and caching path as logPurchase, forwarding an event with
     * a numeric value.
     */
    public static void sendEvent(ThirdChannel channel, String event, Double value, Bundle bundle) {
        if (SdkEnvironment.getInstance().getContext() == null) {
            return;
        }

        if (channelHandlers.containsKey(channel)) {
            currentHandler = channelHandlers.get(channel);
            if (currentHandler != null) {
                currentHandler.sendEvent(event, value, bundle);
            }
        } else {
            currentHandler = ThirdFactory.create(SdkEnvironment.getInstance().getContext(), channel, SdkEnvironment.getInstance().getConfig().getThirdConfig());
            if (currentHandler != null) {
                currentHandler.sendEvent(event, value, bundle);
            }
            channelHandlers.put(channel, currentHandler);
        }
    }

    /**
     * Sends one event to each listed channel in list order. A listed channel need not be
     * registered, because it is created and cached on demand as in logPurchase. The list must be
     * non-null, because its size is read outside the try.
     */
    public static void sendEventThird(String event, Bundle bundle, List<ThirdChannel> channels) {
        if (SdkEnvironment.getInstance().getContext() == null) {
            return;
        }

        for (int i = 0; i < channels.size(); i++) {
            // Each channel has its own try, so a failure on one still lets the rest receive the
            // event.
            try {
                ThirdChannel channel = channels.get(i);
                if (channelHandlers.containsKey(channel)) {
                    currentHandler = channelHandlers.get(channel);
                    if (currentHandler != null) {
                        currentHandler.sendEvent(event, bundle);
                    }
                } else {
                    currentHandler = ThirdFactory.create(SdkEnvironment.getInstance().getContext(), channel, SdkEnvironment.getInstance().getConfig().getThirdConfig());
                    if (currentHandler != null) {
                        currentHandler.sendEvent(event, bundle);
                    }
                    channelHandlers.put(channel, currentHandler);
                }
            } catch (Exception e) {
                MkLog.error("sendEventThird exception(ignore):" + e.toString());
            } catch (NoClassDefFoundError err) {
                MkLog.error("sendEventThird error(ignore):" + err.toString());
            }
        }
    }

    /**
     * Forwards onStart to every registered handler under the same guards and per-handler catches
     * as onCreate.
     */
    public static void onStart(Activity activity) {
        if (SdkEnvironment.getInstance().getContext() == null) {
            return;
        }

        if (channelHandlers.size() <= 0) {
            return;
        }

        for (ThirdChannel channel : channelHandlers.keySet()) {
            try {
                ThirdChannelHandler handler = channelHandlers.get(channel);
                if (handler != null) {
                    handler.onStart(activity);
                }
            } catch (Exception e) {
                MkLog.error("onStart exception(ignore):" + e.toString());
            } catch (NoClassDefFoundError err) {
                MkLog.error("onStart error(ignore):" + err.toString());
            }
        }
    }

    /**
     * Forwards onStop to every registered handler; one handler's failure is logged and does not
     * stop the others.
     */
    public static void onStop(Activity activity) {
        if (SdkEnvironment.getInstance().getContext() == null) {
            return;
        }

        if (channelHandlers.size() <= 0) {
            return;
        }

        for (ThirdChannel channel : channelHandlers.keySet()) {
            try {
                ThirdChannelHandler handler = channelHandlers.get(channel);
                if (handler != null) {
                    handler.onStop(activity);
                }
            } catch (Exception e) {
                MkLog.error("onStop exception(ignore):" + e.toString());
            } catch (NoClassDefFoundError err) {
                MkLog.error("onStop error(ignore):" + err.toString());
            }
        }
    }

    /**
     * Forwards onPause to every registered handler; the shown Kwai code reports a page pause here
     * when configured.
     */
    public static void onPause(Activity activity) {
        if (SdkEnvironment.getInstance().getContext() == null) {
            return;
        }

        if (channelHandlers.size() <= 0) {
            return;
        }

        for (ThirdChannel channel : channelHandlers.keySet()) {
            try {
                ThirdChannelHandler handler = channelHandlers.get(channel);
                if (handler != null) {
                    handler.onPause(activity);
                }
            } catch (Exception e) {
                MkLog.error("onPause exception(ignore):" + e.toString());
            } catch (NoClassDefFoundError err) {
                MkLog.error("onPause error(ignore):" + err.toString());
            }
        }
    }

    /**
     * Forwards onRestart to every registered handler; handlers stored as null are skipped.
     */
    public static void onRestart(Activity activity) {
        if (SdkEnvironment.getInstance().getContext() == null) {
            return;
        }

        if (channelHandlers.size() <= 0) {
            return;
        }

        for (ThirdChannel channel : channelHandlers.keySet()) {
            try {
                ThirdChannelHandler handler = channelHandlers.get(channel);
                if (handler != null) {
                    handler.onRestart(activity);
                }
            } catch (Exception e) {
                MkLog.error("onRestart exception(ignore):" + e.toString());
            } catch (NoClassDefFoundError err) {
                MkLog.error("onRestart error(ignore):" + err.toString());
            }
        }
    }

    /**
     * Forwards onResume to every registered handler; the shown Kwai code reports a page resume
     * here when configured.
     */
    public static void onResume(Activity activity) {
        if (SdkEnvironment.getInstance().getContext() == null) {
            return;
        }

        if (channelHandlers.size() <= 0) {
            return;
        }

        for (ThirdChannel channel : channelHandlers.keySet()) {
            try {
                ThirdChannelHandler handler = channelHandlers.get(channel);
                if (handler != null) {
                    handler.onResume(activity);
                }
            } catch (Exception e) {
                MkLog.error("onResume exception(ignore):" + e.toString());
            } catch (NoClassDefFoundError err) {
                MkLog.error("onResume error(ignore):" + err.toString());
            }
        }
    }
}
