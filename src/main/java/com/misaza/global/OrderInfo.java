package com.misaza.global;

/**
 * 下单信息; passed unchanged to com.ralsatec.global.SDKManager.
 */
public class OrderInfo extends com.ralsatec.global.OrderInfo {
}
