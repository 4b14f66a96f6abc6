package com.ralsatec.global.misc;

/**
 * Class with no members; HttpClient2.requestAsync declares it as its return type and returns null.
 */
public class EmptyStub {
}
