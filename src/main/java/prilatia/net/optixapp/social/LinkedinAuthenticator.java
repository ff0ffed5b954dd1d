/*
 * Signs a user in with LinkedIn by opening OAuthLoginWebviewActivity. The host activity forwards
 * its result to onActivityResult, which passes the returned SocialLoginUserInfo to loggedIn or
 * reports a failure message.
 */
package prilatia.net.optixapp.social;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import prilatia.net.optixapp.R;
import prilatia.net.optixapp.login.OAuthLoginWebviewActivity;

public class LinkedinAuthenticator extends SocialAuthenticator {

    public LinkedinAuthenticator(Activity activity, SocialCallback delegate) {
        super(activity, delegate);
    }

    public View.OnClickListener loginClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                OAuthLoginWebviewActivity.start(activity, OAuthLoginWebviewActivity.linkedIn());
            }
        };
    }

    public void onActivityResult(int requestCode, int responseCode, Intent intent) {

        // The first value of linkedIn() serves as the request code; results with codes other than
        // OK or CANCELED trigger neither callback.
        if (requestCode ==  OAuthLoginWebviewActivity.linkedIn().getFirst()) {
            if (responseCode == Activity.RESULT_CANCELED) {
                logInFailed(this.activity.getString(R.string.LoginOAuth_linkedin_failed));
            } else if (responseCode == Activity.RESULT_OK) {
                this.retrievedUserInfo = OAuthLoginWebviewActivity.getResultData(intent);
                loggedIn(this.retrievedUserInfo);
            }
        }
    }

}
