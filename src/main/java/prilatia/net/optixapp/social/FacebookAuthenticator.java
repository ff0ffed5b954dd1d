/*
 * Signs a user in through the Facebook SDK and turns the returned profile into a
 * SocialLoginUserInfo. A click calls authenticate, which registers a callback on the shared
 * LoginManager, logs out and starts a read-permission login. A success token goes to
 * retrieveProfileInformation, whose Graph request fills retrievedUserInfo and passes it to
 * loggedIn; a cancel or an error goes to logInFailed. Results only reach the callback if the host
 * activity forwards its activity results to the manager from getCallbackManager().
 * socialLoginError needs the activity to be a GenericActivity and offers a retry that reruns the
 * whole flow.
 */
package prilatia.net.optixapp.social;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

import prilatia.net.optixapp.R;
import prilatia.net.optixapp.activities.GenericActivity;
import prilatia.net.optixapp.dataModels.SocialLoginUserInfo;
import prilatia.net.optixapp.utilities.ApiErrorDialogButton;
import prilatia.net.optixapp.utilities.ApiErrorDialogUtil;

public class FacebookAuthenticator extends SocialAuthenticator {

    /**
     * One manager per authenticator; authenticate registers the login callback on it, so the host
     * must pass its onActivityResult calls to this same instance.
     */
    private CallbackManager callbackManager = CallbackManager.Factory.create();

    public FacebookAuthenticator(Activity activity, SocialCallback delegate) {
        super(activity, delegate);
    }

    public View.OnClickListener loginClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(final View view) {

                System.out.println("Facebook Login");
                authenticate();

            }
        };
    }

    private void authenticate() {

        LoginManager.getInstance().registerCallback(this.callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                System.out.println("Login Success");
                retrieveProfileInformation(loginResult.getAccessToken());
            }

            @Override
            public void onCancel() {
                System.out.println("Login Cancel");
                logInFailed("Facebook login been cancelled.");
            }

            @Override
            public void onError(FacebookException exception) {
                System.out.println("Login Failed");
                // An SDK error both shows the retry dialog and reports failure to the delegate,
                // while a cancel only reports failure.
                socialLoginError(999, "Facebook login has failed.", exception.getMessage());
                logInFailed("Facebook login failed " + exception.getMessage());
            }
        });

        // Logging out first clears any cached Facebook token, so every click opens a fresh login
        // and onSuccess receives a newly issued token.
        LoginManager.getInstance().logOut();
        LoginManager.getInstance().logInWithReadPermissions(this.activity, Arrays.asList(new String[]{"public_profile", "email", "user_location"}));
    }

    private void retrieveProfileInformation(AccessToken accessToken) {
        GraphRequest request = GraphRequest.newMeRequest(accessToken, new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(JSONObject object, GraphResponse response) {

                if(response.getError() != null) {
                    logInFailed(response.getError().getErrorMessage());
                } else {
                    // optString gives an empty string rather than null for a missing field; if the
                    // email permission was declined, email becomes "".
                    String email = object.optString("email");
                    String id = object.optString("id");
                    String firstName = object.optString("first_name");
                    String lastName = object.optString("last_name");
                    // The picture URL is built from the id rather than read from the picture field
                    // in the response.
                    String imageURL = "http://graph.facebook.com/" + id + "/picture?type=large";

                    // City and country come from the nested object that location{location} in the
                    // fields parameter asks for.
                    String city = extractLocationInfo(object, "city");
                    String country = extractLocationInfo(object, "country");

                    retrievedUserInfo = new SocialLoginUserInfo(SocialLoginUserInfo.ProviderId.FACEBOOK, id, email, firstName, lastName, city, country, "", imageURL);
                    loggedIn(retrievedUserInfo);
                }
            }
        });


        Bundle parameters = new Bundle();
        parameters.putString("fields", "id,first_name,last_name,email,gender,birthday, picture.type(small), location{location}");
        request.setParameters(parameters);
        request.executeAsync();
    }

    /**
     * Reads object.location.location.key; for {"location":{"location":{"city":"Paris"}}}, key
     * "city" gives "Paris" and key "country" gives null, because getString throws for a missing
     * key and the catch turns that into null.
     */
    private String extractLocationInfo(JSONObject object, String key) {

        try {
            if (!object.has("location")) {
                return null;
            }

            JSONObject locationObject = object.getJSONObject("location");
            if (!locationObject.has("location")) {
                return null;
            }

            return locationObject.getJSONObject("location").getString(key);

        } catch (JSONException ex) {
            return null;
        }
    }

    public CallbackManager getCallbackManager() {
        return this.callbackManager;
    }

    /**
     * Casts the activity to GenericActivity, so calling this from any other activity type throws
     * ClassCastException. The retry button runs authenticate again, which re-registers the
     * callback, logs out and restarts the login.
     */
    private void socialLoginError(int errorCode, String title, String description) {

        ((GenericActivity)this.activity).forceActivityResume();

        ApiErrorDialogButton retryButton = new ApiErrorDialogButton(this.activity.getString(R.string.apiError_Retry), new Runnable() {
            @Override public void run() {
                authenticate();
            }
        });

        new ApiErrorDialogUtil((GenericActivity)this.activity, errorCode, title, description, null, null, null, retryButton);
    }

}
