// Stand-in for the Facebook SDK (sign-in service): the SDK's base error.
package com.facebook;

public class FacebookException extends RuntimeException {

    public FacebookException(String message) {
        super(message);
    }
}
