package com.ralsatec.global.jsbridge;

/**
 * js异步调用的处理接口
 * 在工作线程中执行，结果异步回传给js
 */
@FunctionalInterface
public interface JsAsyncMethodHandler {

    /**
     * 执行的方法体
     *
     * @param host 接入的web窗口
     * @param taskName 能力（method）名称
     * @param params   参数
     * @return JS使用的结果
     */
    Object invoke(JsBridge host, String taskName, String params);
}
