package com.ralsatec.global.global;

import com.ralsatec.global.Config;

/**
 * The SDK's Config, as Global holds it (null before SDKManager.init).
 */
public class GlobalConfigHolder {
    /**
     * Reads through Global on every call, so it always reflects Global's current config.
     */
    public static Config getConfig() {
        return Global.getInstance().getConfig();
    }
}
