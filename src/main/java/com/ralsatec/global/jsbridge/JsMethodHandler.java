package com.ralsatec.global.jsbridge;

/**
 * html中触发js调用的同步处理接口
 */
@FunctionalInterface
public interface JsMethodHandler {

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
