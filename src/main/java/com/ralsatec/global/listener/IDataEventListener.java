package com.ralsatec.global.listener;

/**
 * 数据埋点回调: each tracked event as its JSON string.
 */
public interface IDataEventListener {
    /**
     * Any parsing of the JSON string is left to the implementation.
     */
    void trackEvent(String json);
}
