/*
 * Seven step constants that StepRegistry records, checks and removes.
 */
package com.ralsatec.global.loginflow;

public enum LoginStep {
    PRE_TOKEN,
    PAGE_PROTOCOL,
    URL_INIT,
    URL_LOGIN,

    URL_PAY,
    START_LOGIN,
    SHOW_LOGIN_TIP,
}
