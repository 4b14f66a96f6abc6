package com.ralsatec.global.misc;

/**
 * Class with no members; nothing in the shown code refers to it.
 */
public class EmptyStub {
}
