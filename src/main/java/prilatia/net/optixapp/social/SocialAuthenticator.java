package prilatia.net.optixapp.social;

import android.app.Activity;

import prilatia.net.optixapp.dataModels.SocialLoginUserInfo;

/**
 * Base of the social sign-in providers: holds the hosting activity and the delegate, and reports
 * the outcome of a sign-in to that delegate.
 */
public abstract class SocialAuthenticator {

    /**
     * Receives the outcome of a social sign-in.
     */
    public interface SocialCallback {
        void LoggedIn(SocialLoginUserInfo userInfo);

        void LogInFailed(String message);
    }

    protected final Activity activity;
    private final SocialCallback delegate;

    /**
     * The profile of the last successful sign-in; null until one succeeds.
     */
    protected SocialLoginUserInfo retrievedUserInfo;

    public SocialAuthenticator(Activity activity, SocialCallback delegate) {
        this.activity = activity;
        this.delegate = delegate;
    }

    protected void loggedIn(SocialLoginUserInfo userInfo) {
        if (delegate != null) {
            delegate.LoggedIn(userInfo);
        }
    }

    protected void logInFailed(String message) {
        if (delegate != null) {
            delegate.LogInFailed(message);
        }
    }
}
