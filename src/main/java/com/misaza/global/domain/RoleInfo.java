package com.misaza.global.domain;

/**
 * 角色信息; passed unchanged to com.ralsatec.global.SDKManager.
 */
public class RoleInfo extends com.ralsatec.global.domain.RoleInfo {
}
