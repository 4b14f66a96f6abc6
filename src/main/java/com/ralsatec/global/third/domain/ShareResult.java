package com.ralsatec.global.third.domain;

/**
 * 第三方分享结果.
 */
public class ShareResult {
}
