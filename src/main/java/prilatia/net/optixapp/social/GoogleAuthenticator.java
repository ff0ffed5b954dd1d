/*
 * Signs a user in with Google and turns the account into a SocialLoginUserInfo. The constructor
 * builds an auto-managed GoogleApiClient that requests the email. A click starts the sign-in
 * intent with request code GOOGLE_SIGN_IN, and the host activity must forward onActivityResult so
 * that handleSignInResult can call loggedIn or logInFailed. Connection failures that the client
 * reports also end in logInFailed.
 */
package prilatia.net.optixapp.social;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

import prilatia.net.optixapp.dataModels.SocialLoginUserInfo;

public class GoogleAuthenticator extends SocialAuthenticator implements GoogleApiClient.OnConnectionFailedListener {

    /**
     * Request code that ties the sign-in activity's result back to onActivityResult; results with
     * any other code are ignored.
     */
    public static final int GOOGLE_SIGN_IN = 9001;

    private final GoogleApiClient apiClient;

    public GoogleAuthenticator(Activity activity, SocialCallback delegate) {
        super(activity, delegate);

        GoogleSignInOptions options = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().build();
        // enableAutoManage needs a FragmentActivity, so the cast throws ClassCastException for
        // other activities; the client then follows the activity lifecycle and reports unresolved
        // connection errors to onConnectionFailed here.
        this.apiClient = new GoogleApiClient.Builder(activity)
                .enableAutoManage((FragmentActivity) activity, this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, options).build();
    }

    public View.OnClickListener loginClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(final View view) {

                signIn();

            }
        };
    }

    public void onActivityResult(int requestCode, int responseCode, Intent intent) {
        if (requestCode == GOOGLE_SIGN_IN) {
            // responseCode is not checked; the sign-in API reads success or failure from the
            // intent itself, and a cancelled sign-in lands in the failure branch.
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(intent);
            handleSignInResult(result);
        }
    }

    private void signIn() {
        Intent intent = Auth.GoogleSignInApi.getSignInIntent(this.apiClient);
        this.activity.startActivityForResult(intent, GOOGLE_SIGN_IN);
    }

    private void handleSignInResult(GoogleSignInResult result) {

        if (result.isSuccess()) {

            GoogleSignInAccount account = result.getSignInAccount();
            if (account == null) {
                logInFailed("Cannot retrieve Google login details.");
                return;
            }

            String email = account.getEmail();
            String id = account.getId();
            String firstName = account.getGivenName();
            String lastName = account.getFamilyName();
            String imageURL = (account.getPhotoUrl() != null) ? account.getPhotoUrl().toString() : "";

            // Google gives no location here, so city, country and the next argument are passed as
            // empty strings; a missing photo URL also becomes "".
            this.retrievedUserInfo = new SocialLoginUserInfo(SocialLoginUserInfo.ProviderId.GOOGLE, id, email, firstName, lastName, "", "", "", imageURL);
            loggedIn(this.retrievedUserInfo);

        } else {
            logInFailed("Google login has failed.");
        }
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        logInFailed("Cannot retrieve Google login details. Internet connection failed.");
    }
}
