package com.ralsatec.global.global;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

/**
 * SDK 初始化标志位. Start is set at the end of SDKManager.init, Config once the init control
 * config has been applied; the SDK is ready when both are set.
 */
public class GlobalSwitches {
    public enum InitFlagType {
        Start, Config
    }

    /**
     * A synchronized set, so flags can be set and checked from any thread. Nothing here removes a
     * flag, so once isReady is true it stays true.
     */
    private static final Set<InitFlagType> flags = Collections.synchronizedSet(EnumSet.noneOf(InitFlagType.class));

    public static void setFlag(InitFlagType type) {
        flags.add(type);
    }

    public static void setInitFlag(InitFlagType type) {
        setFlag(type);
    }

    public static boolean isFlagSet(InitFlagType type) {
        return flags.contains(type);
    }

    public static boolean isInitialized(InitFlagType type) {
        return isFlagSet(type);
    }

    public static boolean hasInitFlag(InitFlagType type) {
        return isFlagSet(type);
    }

    public static boolean isReady() {
        return isFlagSet(InitFlagType.Start) && isFlagSet(InitFlagType.Config);
    }
}
