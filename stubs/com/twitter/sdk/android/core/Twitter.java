// Stand-in for Twitter Kit 3 (com.twitter.sdk.android.core.Twitter): initialize keeps the
// configuration that TwitterCore and TwitterAuthClient need; nothing talks to Twitter.
package com.twitter.sdk.android.core;

public class Twitter {

    private static TwitterConfig config;

    public static synchronized void initialize(TwitterConfig twitterConfig) {
        config = twitterConfig;
    }

    static synchronized TwitterConfig getConfig() {
        if (config == null) {
            throw new IllegalStateException("Must initialize Twitter before using getInstance()");
        }
        return config;
    }
}
