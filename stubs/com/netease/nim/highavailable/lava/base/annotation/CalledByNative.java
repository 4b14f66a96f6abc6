// Stand-in for the NetEase IM SDK's annotation (com.netease.nim.highavailable.lava.base.annotation):
// marks a method that the native library calls.
package com.netease.nim.highavailable.lava.base.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target(ElementType.METHOD)
public @interface CalledByNative {
}
