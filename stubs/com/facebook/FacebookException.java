// Stand-in for the Facebook SDK (com.facebook.FacebookException): an error reported by a login or
// share screen.
package com.facebook;

public class FacebookException extends RuntimeException {

    public FacebookException(String message) {
        super(message);
    }
}
