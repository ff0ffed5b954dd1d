// Stand-in for Facebook's result callback (com.facebook.FacebookCallback; see FacebookSdk).
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
