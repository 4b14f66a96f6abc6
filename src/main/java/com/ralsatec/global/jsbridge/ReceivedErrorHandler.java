/*
 * Single-method callback that receives the bridge, error code, description and failing URL.
 */
package com.ralsatec.global.jsbridge;

@FunctionalInterface
public interface ReceivedErrorHandler {
    boolean onReceivedError(JsBridge host, int errorCode, String description, String failingUrl);
}
