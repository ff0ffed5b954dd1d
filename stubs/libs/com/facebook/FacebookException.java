// Stand-in for Facebook's SDK error (com.facebook.FacebookException; see FacebookSdk).
package com.facebook;

public class FacebookException extends RuntimeException {

    public FacebookException(String message) {
        super(message);
    }
}
