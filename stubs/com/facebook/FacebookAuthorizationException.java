// Stand-in for the Facebook SDK's FacebookAuthorizationException (Facebook login, a sign-in service).
package com.facebook;

public class FacebookAuthorizationException extends FacebookException {

    public FacebookAuthorizationException(String message) {
        super(message);
    }
}
