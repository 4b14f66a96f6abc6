// Stand-in for Twitter Kit 3 (com.twitter.sdk.android.core.TwitterCore): holds the signed-in
// session (set by TwitterAuthClient); getInstance fails until Twitter.initialize ran.
package com.twitter.sdk.android.core;

public class TwitterCore {

    private static TwitterCore instance;

    private final SessionManager<TwitterSession> sessionManager = new SessionManager<>();

    private TwitterCore() {
    }

    public static synchronized TwitterCore getInstance() {
        Twitter.getConfig();
        if (instance == null) {
            instance = new TwitterCore();
        }
        return instance;
    }

    public SessionManager<TwitterSession> getSessionManager() {
        return sessionManager;
    }

    public TwitterAuthConfig getAuthConfig() {
        return Twitter.getConfig().twitterAuthConfig;
    }
}
