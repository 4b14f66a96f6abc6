// Stand-in for the Google Play Billing library (com.android.billingclient 4.0): AccountIdentifiers,
// the obfuscated account id a purchase flow was given.
package com.android.billingclient.api;

public final class AccountIdentifiers {

    private final String obfuscatedAccountId;

    AccountIdentifiers(String obfuscatedAccountId) {
        this.obfuscatedAccountId = obfuscatedAccountId;
    }

    public String getObfuscatedAccountId() {
        return obfuscatedAccountId;
    }
}
