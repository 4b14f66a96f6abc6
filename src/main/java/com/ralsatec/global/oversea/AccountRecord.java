package com.ralsatec.global.oversea;

/**
 * A saved account name and password.
 */
public class AccountRecord {
    /**
     * Public mutable fields. When the store reads a record, optString makes a missing key an empty
     * string, not null.
     */
    public String accountName;
    public String password;
}
