// Stand-in for Twitter Kit 3 (com.twitter.sdk.android.core.TwitterAuthConfig): the app's consumer
// key (the secret is checked, not kept).
package com.twitter.sdk.android.core;

public class TwitterAuthConfig {

    private final String consumerKey;

    public TwitterAuthConfig(String consumerKey, String consumerSecret) {
        if (consumerKey == null || consumerSecret == null) {
            throw new IllegalArgumentException("TwitterAuthConfig must not be created with null consumer key or secret.");
        }
        this.consumerKey = consumerKey;
    }

    public String getConsumerKey() {
        return consumerKey;
    }
}
