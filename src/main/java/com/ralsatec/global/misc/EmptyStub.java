package com.ralsatec.global.misc;

/**
 * Class with no members; HttpUtils.requestAsync declares it as its return type and returns null.
 */
public class EmptyStub {
}
