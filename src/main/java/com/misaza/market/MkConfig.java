package com.misaza.market;

import java.util.HashMap;
import java.util.Map;

/**
 * Settings for MarketSDK.init; the third extras are the channels' keys, handed to each channel
 * handler's init as one map.
 */
public class MkConfig {

    private boolean log;
    private boolean debug;
    private final Map<String, Object> thirdConfig = new HashMap<>();

    public void setLog(boolean log) {
        this.log = log;
    }

    public boolean isLog() {
        return log;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public void putThirdExtra(String key, Object value) {
        // The same key again replaces the earlier value; keys must match those ThirdChannel lists,
        // such as "fb_app_id".
        thirdConfig.put(key, value);
    }

    public Object getThirdExtra(String key) {
        return thirdConfig.get(key);
    }

    public Map<String, Object> getThirdConfig() {
        // This is the live map, not a copy.
        return thirdConfig;
    }
}
