// Stand-in for Facebook's access token (com.facebook.AccessToken; see FacebookSdk): the token string the stand-in
// Facebook issued at sign-in.
package com.facebook;

public final class AccessToken {

    private final String token;

    public AccessToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
