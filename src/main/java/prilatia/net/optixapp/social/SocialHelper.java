package prilatia.net.optixapp.social;

import android.app.Activity;

import prilatia.net.optixapp.PrilatiaApplication;

/**
 * Made once by the application, after the Facebook SDK is initialized; hands out one
 * authenticator per provider for a login screen.
 */
public class SocialHelper {

    private final PrilatiaApplication app;

    public SocialHelper(PrilatiaApplication app) {
        this.app = app;
    }

    public FacebookAuthenticator facebook(Activity activity, SocialAuthenticator.SocialCallback callback) {
        return new FacebookAuthenticator(activity, callback);
    }

    public GoogleAuthenticator google(Activity activity, SocialAuthenticator.SocialCallback callback) {
        return new GoogleAuthenticator(activity, callback);
    }

    public LinkedinAuthenticator linkedin(Activity activity, SocialAuthenticator.SocialCallback callback) {
        return new LinkedinAuthenticator(activity, callback);
    }
}
