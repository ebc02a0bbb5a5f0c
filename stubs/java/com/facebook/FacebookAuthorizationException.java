// Stand-in for the Facebook SDK (sign-in service): the error for a sign-in answer that names no
// user.
package com.facebook;

public class FacebookAuthorizationException extends FacebookException {

    public FacebookAuthorizationException(String message) {
        super(message);
    }
}
