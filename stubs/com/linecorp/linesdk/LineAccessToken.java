// Stand-in for the LINE SDK 5 (com.linecorp.linesdk.LineAccessToken): the access token the login
// screen handed back.
package com.linecorp.linesdk;

public class LineAccessToken {

    private final String tokenString;

    public LineAccessToken(String tokenString) {
        this.tokenString = tokenString;
    }

    public String getTokenString() {
        return tokenString;
    }
}
