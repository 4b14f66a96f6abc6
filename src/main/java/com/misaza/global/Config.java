package com.misaza.global;

/**
 * 初始化参数; passed unchanged to com.ralsatec.global.SDKManager.
 */
public class Config extends com.ralsatec.global.Config {
}
