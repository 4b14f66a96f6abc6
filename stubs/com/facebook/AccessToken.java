// Stand-in for the Facebook SDK (com.facebook.AccessToken): the token and user id a login screen
// handed back.
package com.facebook;

public class AccessToken {

    private final String token;
    private final String userId;

    public AccessToken(String token, String userId) {
        // This stub accepts a null or empty token, unlike the SDK, which throws.
        this.token = token;
        this.userId = userId;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }
}
