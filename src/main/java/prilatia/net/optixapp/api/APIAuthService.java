/*
 * Sends authentication, registration and profile requests for the current venue and turns the
 * replies into delegate callbacks. Each public request method builds a parameter map and hands it
 * to APIService.requestJson with this object as the response handler. It then stores a CallerItem,
 * holding a text tag and the caller's delegate, in the static APIService.requestCallers map under
 * the returned request id. apiResponse and apiError look that entry up, pick a branch by the tag
 * and cast the delegate to the matching nested interface, so each tag must stay paired with its
 * delegate type. Login replies and profile changes are cached in one SharedPreferences file, which
 * the static helpers read back as the token, the ids and the current user.
 */
package prilatia.net.optixapp.api;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import prilatia.net.optixapp.Features;
import prilatia.net.optixapp.dataModels.NotificationSettingItem;
import prilatia.net.optixapp.dataModels.NotificationSettings;
import prilatia.net.optixapp.dataModels.SocialLoginUserInfo;
import prilatia.net.optixapp.dataModels.User;
import prilatia.net.optixapp.dataModels.UserDetail;
import prilatia.net.optixapp.utilities.MD5;
import prilatia.net.optixapp.utilities.PersistenceUtil;
import prilatia.net.optixapp.venue.VenueManager;
import prilatia.net.optixapp.venue.VenueManagerFactory;

public class APIAuthService implements APIResponse {
    /**
     * Sent as device_type_id on login; the check there drops the parameter only when this holds
     * -1.
     */
    private int DEVICE_TYPE = 2;
    /**
     * Used for settings lookups, preferences and APIService calls; setProfilePic also checks
     * whether it is an Activity to decide which thread sends the upload.
     */
    private Context context;
    /**
     * Resolved once here, but getVenueId is called on every request and again in
     * parseGetAdminStatusForUser when a reply arrives.
     */
    private final VenueManager venueManager;
    /**
     * Holds the preference edits staged by updateUserInfo until its reply arrives: apiResponse
     * commits and clears it, and apiError clears it without committing. The cached profile
     * therefore changes only once the server accepts the update. There is one field for all calls,
     * so a second updateUserInfo made before the first is answered replaces the pending editor.
     */
    private SharedPreferences.Editor tempSharedPrefEditor;

    public APIAuthService(Context context) {
        this.context = context;
        // Initialized here because login asks FirebaseInstanceId for the push token, which needs
        // the default Firebase app to exist.
        FirebaseApp.initializeApp(context);

        venueManager =
                VenueManagerFactory.Companion.getInstance(context).getManager();
    }

    //region Login
    public void login(String email, String password, APIAuthService_Login delegate) {
        // Credentials and venue id are always sent; each device detail below is added only when a
        // value is present, so an absent value means a missing key rather than an empty string.
        Map<String, Object> params = new HashMap<>();
        params.put("email", email);
        params.put("password", password);
        params.put("venue_id", String.valueOf(venueManager.getVenueId()));

        // ANDROID_ID is read through the application context; when it is null or empty, no
        // device_id key is sent.
        String android_id = Settings.Secure.getString(context.getApplicationContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);
        if (android_id != null && android_id.compareTo("") != 0) {
            params.put("device_id", android_id);
        }

        // getToken can return null until a token has been issued, and in that case
        // push_notification_token is left out.
        String notificationToken = FirebaseInstanceId.getInstance().getToken();
        if (notificationToken != null && notificationToken.compareTo("") != 0) {
            params.put("push_notification_token", notificationToken);
        }

        if (DEVICE_TYPE != -1) {
            params.put("device_type_id", String.valueOf(DEVICE_TYPE));
        }

        if (android.os.Build.MODEL != null && android.os.Build.MODEL.compareTo("") != 0) {
            params.put("model", android.os.Build.MODEL);
        }

        // SDK_INT is the numeric API level, sent as its decimal string.
        if (android.os.Build.VERSION.SDK_INT != 0) {
            params.put("os_version", String.valueOf(android.os.Build.VERSION.SDK_INT));
        }

        // The string is width, then x, then height in pixels; for example, a 1080 by 1920 display
        // gives 1080x1920.
        String screenResolution = getScreenResolution(context);
        if (screenResolution != null && screenResolution.compareTo("") !=0) {
            params.put("screen_resolution", screenResolution);
        }

        // The same version text fills app_version and, prefixed with Android-, agree_terms.
        String ver = "5.8.5 (94)";
        if (ver.compareTo("") != 0) {
            params.put("app_version", ver);
            params.put("agree_terms", "Android-" + ver);
        }
        else {
            params.put("agree_terms", "Android-WrongVersion");
        }
        
        params.put("build", String.valueOf(5080594));

        // beacons
        if(Features.with(context).hasFeature("feature.beacons")) {
            // This flag is sent only when the beacons feature is on. A device with no Bluetooth
            // adapter, where getDefaultAdapter returns null, reports 0 just like a disabled
            // adapter.
            BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()){
                params.put("bluetooth", String.valueOf(1));
            } else {
                params.put("bluetooth", String.valueOf(0));
            }
        }

        // location_reporting
        if(Features.with(context).hasFeature("feature.location_reporting")) {
            // With the feature off, the location key is absent altogether rather than sent as 0.
            if(isLocationEnabled(context)) {
                params.put("location", String.valueOf(1));
            } else {
                params.put("location", String.valueOf(0));
            }
        }

        // requestJson returns the id that APIService later passes to apiResponse or apiError.
        // Storing the CallerItem under that id is what lets either handler find the delegate, and
        // the login tag must match the branch tested in both.
        String requestId = APIService.getInstance(context).requestJson(APIService.HttpMethod.POST, "auth/login/", params, this, context);
        CallerItem caller = new CallerItem("login", delegate);
        APIService.requestCallers.put(requestId, caller);
    }

    public void logout(Context context, APIAuthService_Logout delegate) {
        Map<String, Object> params = new HashMap<>();
        params.put("venue_id", String.valueOf(venueManager.getVenueId()));

        // ANDROID_ID is read through the stored context, while the request below goes through the
        // context passed to this method.
        String android_id = Settings.Secure.getString(this.context.getApplicationContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);
        if (android_id != null && android_id.compareTo("") != 0) {
            params.put("device_id", android_id);
        }

        // The logout tag routes the reply to the logout delegate, whose success value is the
        // reply's logout flag; it defaults to true when the flag is absent.
        String requestId = APIService.getInstance(context).requestJson(APIService.HttpMethod.POST, "auth/logout/", params, this, context);
        CallerItem caller = new CallerItem("logout", delegate);
        APIService.requestCallers.put(requestId, caller);
    }

    /*
     * Checks whether location is enabled in the system settings: via the location mode on KitKat and
     * later, via the list of allowed location providers before that.
     */
    private static boolean isLocationEnabled(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                // Only LOCATION_MODE_OFF counts as disabled; every other mode counts as enabled,
                // and a missing setting gives false.
                int locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);
                return !(locationMode == Settings.Secure.LOCATION_MODE_OFF);
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
                return false;
            }
        } else {
            // Before KitKat, any non-empty list of allowed providers counts as enabled.
            String locationProviders = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            return !TextUtils.isEmpty(locationProviders);
        }
    }
    //endregion

    private static String getScreenResolution(Context context) {
        // Reads the default display's metrics into a fresh DisplayMetrics and joins the width and
        // height with an x, so the result is never empty.
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        StringBuilder sb = new StringBuilder();
        sb.append(metrics.widthPixels);
        sb.append("x");
        sb.append(metrics.heightPixels);
        return sb.toString();
    }

    //region SocialNetworkLogin
    public void loginWithSocial(SocialLoginUserInfo userInfo, APIAuthService_Login delegate) {
        // Provider id, social id, email and hash are put even when null; the optional profile
        // fields below are added only when non-empty. The hash is passed through unchanged from
        // SocialLoginUserInfo.
        Map<String, Object> params = new HashMap<>();
        params.put("venue_id", String.valueOf(venueManager.getVenueId()));
        params.put("provider_id", String.valueOf(userInfo.getProviderId()));
        params.put("social_id", userInfo.getSocialId());
        params.put("email", userInfo.getEmail());
        params.put("hash", userInfo.getHash());

        if (userInfo.getFirstname() != null && userInfo.getFirstname().compareTo("") != 0) {
            params.put("name", userInfo.getFirstname());
        }
        if (userInfo.getLastname() != null && userInfo.getLastname().compareTo("") != 0) {
            params.put("last_name", userInfo.getLastname());
        }
        if (userInfo.getCity() != null && userInfo.getCity().compareTo("") != 0) {
            params.put("city", userInfo.getCity());
        }
        if (userInfo.getCountry() != null && userInfo.getCountry().compareTo("") != 0) {
            params.put("country", userInfo.getCountry());
        }
        if (userInfo.getTitle() != null && userInfo.getTitle().compareTo("") != 0) {
            params.put("title", userInfo.getTitle());
        }
        if (userInfo.getPictureUrl() != null && userInfo.getPictureUrl().compareTo("") != 0) {
            params.put("picture_url", userInfo.getPictureUrl());
        }

        // The socialLogin tag shares the login branches in apiResponse and apiError, so a social
        // login ends in the same user parse and cache as a password login.
        String requestId = APIService.getInstance(context).requestJson(APIService.HttpMethod.POST, "auth/mobile/social/", params, this, context);
        CallerItem caller = new CallerItem("socialLogin", delegate);
        APIService.requestCallers.put(requestId, caller);
    }
    //endregion

    //region Password and Registration
    public void sendPasswordResetCode(String email, APIAuthService_SendPasswordResetCode delegate) {
        // Sends only email and venue to the same users/resetPassword path that resetPassword uses;
        // the two requests differ by the code and password fields and by their tags.
        Map<String, Object> params = new HashMap<>();
        params.put("email", email);
        params.put("venue_id", String.valueOf(venueManager.getVenueId()));

        String requestId = APIService.getInstance(this.context).requestJson(APIService.HttpMethod.POST, "users/resetPassword", params, this, this.context);
        CallerItem caller = new CallerItem("sendPasswordResetCode", delegate);
        APIService.requestCallers.put(requestId, caller);
    }

    public void resetPassword(String email, String code, String newPassword, APIAuthService_ResetPassword delegate) {
        Map<String, Object> params = new HashMap<>();
        params.put("email", email);
        params.put("code", code);
        params.put("password", newPassword);
        params.put("venue_id", String.valueOf(venueManager.getVenueId()));

        String requestId = APIService.getInstance(context).requestJson(APIService.HttpMethod.POST, "users/resetPassword", params, this, context);
        CallerItem caller = new CallerItem("resetPassword", delegate);
        APIService.requestCallers.put(requestId, caller);
    }

    public void requestAccess(String email, String name, String surname, APIAuthService_RequestAccess delegate) {
        // apiResponse does not read the reply body for this tag, so success carries no data.
        Map<String, Object> params = new HashMap<>();
        params.put("email", email);
        params.put("venue_id", String.valueOf(venueManager.getVenueId()));
        params.put("name", name);
        params.put("surname", surname);

        String requestId = APIService.getInstance(context).requestJson(APIService.HttpMethod.POST, "members/mobile/requestAccess/", params, this, context);
        CallerItem caller = new CallerItem("requestAccess", delegate);
        APIService.requestCallers.put(requestId, caller);
    }

    public void completeRegistration(String email, String name, String surname, String password, APIAuthService_CompleteRegistration delegate) {
        // Unlike the other registration calls, this one sends no venue_id.
        Map<String, Object> params = new HashMap<>();
        params.put("email", email);
        params.put("password", password);
        params.put("name", name);
        params.put("surname", surname);

        String requestId = APIService.getInstance(context).requestJson(APIService.HttpMethod.POST, "users/registration/complete/", params, this, context);
        CallerItem caller = new CallerItem("completeRegistration", delegate);
        APIService.requestCallers.put(requestId, caller);
    }
    //endregion

    //region UpdateUser
    public void setProfilePic(final Bitmap image, final APIAuthService_SetProfilePic delegate) {

        // A null bitmap returns at once without calling either delegate callback.
        if (image == null)
            return;

        // Captured because inside the anonymous Runnables, this refers to the Runnable, and
        // requestJson must receive this service as the response handler.
        final APIAuthService self = this;
        // Compression and Base64 encoding run off the calling thread; the request is registered
        // only after encoding finishes.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                // PNG is lossless, so the quality argument of 50 has no effect on the output.
                image.compress(Bitmap.CompressFormat.PNG, 50, stream);
                byte[] imageByte = stream.toByteArray();
                // Base64.DEFAULT wraps its output into lines, so the encoded string contains
                // newline characters.
                final String byteStr = Base64.encodeToString(imageByte, Base64.DEFAULT);

                // With an Activity context the request is sent back on the UI thread; with any
                // other context it is sent from the background thread itself.
                if (context instanceof Activity) {
                    Activity a = (Activity) context;
                    a.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Map<String, Object> params = new HashMap<>();
                            params.put("file", byteStr);
                            String requestId = APIService.getInstance(context).requestJson(APIService.HttpMethod.POST, "users/picture/mobile", params, self, context);
                            CallerItem caller = new CallerItem("updateProfilePicture", delegate);
                            APIService.requestCallers.put(requestId, caller);
                        }
                    });
                } else {
                    Map<String, Object> params = new HashMap<>();
                    params.put("file", byteStr);
                    String requestId = APIService.getInstance(context).requestJson(APIService.HttpMethod.POST, "users/picture/mobile", params, self, context);
                    CallerItem caller = new CallerItem("updateProfilePicture", delegate);
                    APIService.requestCallers.put(requestId, caller);
                }
            }
        });
    }

    public void updateUserInfo(String firstname, String lastname, String city, String phone, String company, String title, APIAuthService_UpdateUserInfo delegate) {
        // Values are put into the map as given, nulls included, and the same values are staged
        // into preferences below.
        Map<String, Object> params = new HashMap<>();
        params.put("name", firstname);
        params.put("surname", lastname);
        params.put("city", city);
        params.put("phone", phone);
        params.put("company", company);
        params.put("title", title);


        // This is the same preferences file that parseLoginResponse writes, so committing these
        // keys changes what getAuthenticatedUser returns.
        final String WORKUP_SHAREDPREF = "prilatia.net.optixapp.workup";
        SharedPreferences sharedPrefs = this.context.getSharedPreferences(WORKUP_SHAREDPREF, 0);
        // The editor is kept in the field rather than committed here; apiResponse commits it only
        // after a successful reply.
        tempSharedPrefEditor = sharedPrefs.edit();

        tempSharedPrefEditor.putString("auth_firstname", firstname);
        tempSharedPrefEditor.putString("auth_lastname", lastname);
        tempSharedPrefEditor.putString("auth_title", title);
        tempSharedPrefEditor.putString("auth_city", city);
        tempSharedPrefEditor.putString("auth_phone", phone);
        tempSharedPrefEditor.putString("auth_company", company);

        String requestId = APIService.getInstance(context).requestJson(APIService.HttpMethod.POST, "users/update/", params, this, context);
        CallerItem caller = new CallerItem("updateUserInfo", delegate);
        APIService.requestCallers.put(requestId, caller);
    }
    //endregion

    //region Admin
    public void getAdminStatus(String userId, APIAuthService_GetAdminStatus delegate) {
        HashMap<String, Object> params = new HashMap<>();
        // The user id is concatenated into the path and scope=venues is put in the query; no body
        // parameters are sent.
        String url = "users/get/" + userId + "/?scope=venues" ;
        String requestId = APIService.getInstance(context).requestJson(APIService.HttpMethod.GET, url, params, this, context);
        // The tag getAdminStatusForUser differs from the method name, and both handlers match on
        // this tag, not on the name.
        CallerItem caller = new CallerItem("getAdminStatusForUser", delegate);
        APIService.requestCallers.put(requestId, caller);
    }

    //endregion

    //region Notifications
    public void getNotificationSettings(APIAuthService_GetNotificationSettings delegate) {
        HashMap<String, Object> params = new HashMap<>();
        // No parameters are sent; on success, NotificationSettings is built from the reply's
        // response object.
        String requestId = APIService.getInstance(context).requestJson(APIService.HttpMethod.GET, "users/notifications/getSettings/", params, this, context);
        CallerItem caller = new CallerItem("getNotificationSettings", delegate);
        APIService.requestCallers.put(requestId, caller);
    }


    public void setNotificationSettings(int typeId, NotificationSettingItem.NotificationStatus status, APIAuthService_SetNotificationSetting delegate) {
        Map<String, Object> params = new HashMap<>();
        params.put("type_id", String.valueOf(typeId));
        // status is 1 for ON and 0 for every other value.
        params.put("status", String.valueOf((status == NotificationSettingItem.NotificationStatus.ON ? 1 : 0)));
        String requestId = APIService.getInstance(context).requestJson(APIService.HttpMethod.POST, "users/notifications/set/", params, this, context);
        // The type id and status are folded into the tag so that the handlers can recover which
        // setting a reply belongs to. For example, type 5 with ON gives
        // setNotificationSetting:5:ON. status must be non-null, or name() throws.
        CallerItem caller = new CallerItem("setNotificationSetting" + ":" + typeId + ":" + status.name(), delegate);
        APIService.requestCallers.put(requestId, caller);
    }
    //endregion

    public void parseSsoLoginResponse(String response, APIAuthService_Login delegate) {

        // No request is sent here. The raw response goes through APIService's JSON handling, and
        // the login delegate is registered under the id it returns with the ssoLogin tag, which
        // both handlers treat like a password login.
        String requestId = APIService.getInstance(context).handleJsonResult(response, this);
        CallerItem caller = new CallerItem("ssoLogin", delegate);
        APIService.requestCallers.put(requestId, caller);
    }

    //region Edit Profile

    public void getUserEmailVerify(String email, String token, APIAuthService_GetVerifyEmail delegate) {
        // The URL path carries the MD5 of the email joined directly to the token, with no
        // separator. The email is also appended, percent-encoded, as a query value.
        String emailHash = MD5.md5(email + token);
        String url = "users/verify/email/" + emailHash + "/?email=" + Uri.encode(email);
        // The request is a POST with a null body; apiResponse reads the answer from response.user.
        String requestId = APIService.getInstance(context).requestJson(APIService.HttpMethod.POST, url, null, this, context);
        CallerItem caller = new CallerItem("getUserEmailVerify", delegate);
        APIService.requestCallers.put(requestId, caller);
    }

    public void updateExtendedUserProfile(UserDetail userDetail, APIAuthService_UpdateExtendedProfile delegate) {
        // Every UserDetail field is put as stored, without the empty checks used for social login,
        // so null fields enter the map as null values.
        Map<String, Object> params = new HashMap<>();
        params.put("name", userDetail.name);
        params.put("surname", userDetail.surname);
        params.put("newsletter", userDetail.newsletter);
        params.put("city", userDetail.city);
        params.put("country", userDetail.country);
        params.put("title", userDetail.title);
        params.put("bio", userDetail.bio);
        params.put("company", userDetail.company);
        params.put("dob", userDetail.dob);
        params.put("email_verified", userDetail.emailVerified);
        params.put("phone", userDetail.phone);
        params.put("mobile_verified", userDetail.mobileVerified);
        params.put("timezone", userDetail.timezone);
        params.put("skype", userDetail.skype);
        params.put("linkedin", userDetail.linkedin);
        params.put("website", userDetail.website);
        params.put("status", userDetail.status);
        params.put("education", userDetail.education);
        params.put("profession", userDetail.profession);
        params.put("type_id", userDetail.typeId);
        // Skills go out as an Object array built from the detail's skills list.
        params.put("skills", userDetail.getSkillsAsList().toArray());

        String url = "users/update/";
        String requestId = APIService.getInstance(context).requestJson(APIService.HttpMethod.POST, url, params, this, context);
        CallerItem caller = new CallerItem("updateUserProfileExtended", delegate);
        APIService.requestCallers.put(requestId, caller);
    }

    public void getPhoneVerification(APIAuthService_GetPhoneVerification delegate) {
        HashMap<String, Object> params = new HashMap<>();
        // POSTs to users/me with scope=verification; apiResponse reports verified unless the
        // reply's message is Unauthorized.
        String url = "users/me/?scope=verification" ;
        String requestId = APIService.getInstance(context).requestJson(APIService.HttpMethod.POST, url, params, this, context);
        CallerItem caller = new CallerItem("getUserPhoneVerification", delegate);
        APIService.requestCallers.put(requestId, caller);
    }


    //endregion

    //region ApiResponse
    @Override
    public void apiResponse(JSONObject response, final String requestId) {

        // The entry is read but not removed yet; removal waits until the end so that apiError,
        // called from inside this method, can still find it.
        final CallerItem ci = APIService.requestCallers.get(requestId);

        // Replies whose id has no registered caller are ignored.
        if (ci == null)
            return;

        final String command = ci.requestTag;
        try {

            // All three login tags share one parse: response holds user_data and access_token, and
            // parseLoginResponse caches both before the delegate hears of success.
            if (command.compareTo("login") == 0 || command.compareTo("socialLogin") == 0 || command.compareTo("ssoLogin") == 0) {
                JSONObject jsonResponse = response.getJSONObject("response");
                final User user = parseLoginResponse(jsonResponse);
                APIAuthService_Login delegate = (APIAuthService_Login) ci.caller;

                if (user == null) {
                    // A null user means a required field was missing or mistyped. The failure goes
                    // through apiError, which removes the entry and calls LoginFailed with code
                    // -10.
                    apiError(-10, "Parse Result Error", "", requestId);
                }
                else {
                    delegate.apiAuthService_LoginSuccess(user);
                }
            }
            else if (command.compareTo("logout") == 0) {
                JSONObject jsonResponse = response.getJSONObject("response");
                final boolean loggedOff = jsonResponse.optBoolean("logout", true);
                APIAuthService_Logout delegate = (APIAuthService_Logout) ci.caller;
                delegate.apiAuthService_LogoutSuccess(loggedOff);
            }
            else if (command.compareTo("sendPasswordResetCode") == 0) {
                APIAuthService_SendPasswordResetCode delegate = (APIAuthService_SendPasswordResetCode) ci.caller;
                delegate.apiAuthService_SendPasswordResetCodeSuccess();
            }
            else if (command.compareTo("resetPassword") == 0) {
                APIAuthService_ResetPassword delegate = (APIAuthService_ResetPassword) ci.caller;
                delegate.apiAuthService_ResetPasswordSuccess();
            }
            else if (command.compareTo("requestAccess") == 0) {
                APIAuthService_RequestAccess delegate = (APIAuthService_RequestAccess) ci.caller;
                delegate.apiAuthService_RequestAccessSuccess();
            }
            else if (command.compareTo("completeRegistration") == 0) {
                APIAuthService_CompleteRegistration delegate = (APIAuthService_CompleteRegistration) ci.caller;
                delegate.apiAuthService_CompleteRegistrationSuccess();
            }
            else if (command.compareTo("updateProfilePicture") == 0) {
                // parseUpdateProfilePic stores the new image paths before the delegate is told of
                // success; if picture_url or images is absent, it throws into the catch below.
                JSONObject result = response.getJSONObject("response");
                APIAuthService_SetProfilePic delegate = (APIAuthService_SetProfilePic) ci.caller;
                parseUpdateProfilePic(result);
                delegate.apiAuthService_SetProfilePicSuccess();
            }
            else if (command.compareTo("updateUserInfo") == 0) {
                // Commits the profile edits staged by updateUserInfo, now that the server has
                // accepted them.
                if (tempSharedPrefEditor != null)
                    tempSharedPrefEditor.commit();
                tempSharedPrefEditor = null;
                APIAuthService_UpdateUserInfo delegate = (APIAuthService_UpdateUserInfo) ci.caller;
                delegate.apiAuthService_UpdateUserInfoSuccess();
            }
            else if (command.compareTo("getAdminStatusForUser") == 0) {
                JSONObject jsonResponse = response.getJSONObject("response");
                APIAuthService_GetAdminStatus delegate = (APIAuthService_GetAdminStatus) ci.caller;
                // isAdmin is true only when the user manages the venue the VenueManager reports at
                // the moment the reply arrives.
                boolean isAdmin =  parseGetAdminStatusForUser(jsonResponse);
                delegate.apiAuthService_GetAdminStatusSuccess(isAdmin);
            }
            else if (command.compareTo("getNotificationSettings") == 0) {
                APIAuthService_GetNotificationSettings delegate = (APIAuthService_GetNotificationSettings) ci.caller;
                JSONObject notifications = response.getJSONObject("response");
                NotificationSettings notificationSettings = new NotificationSettings(notifications);
                delegate.apiAuthService_GetNotificationSettingsSuccess(notificationSettings);
            }
            else if (command.length() > "setNotificationSetting".length() && command.substring(0, "setNotificationSetting".length()+1).compareTo("setNotificationSetting" + ":") == 0) {
                String[] cmdStr = command.split(":");
                if (cmdStr != null && cmdStr.length == 3) {
                    int typeId = Integer.valueOf(cmdStr[1]);
                    APIAuthService_SetNotificationSetting delegate = (APIAuthService_SetNotificationSetting) ci.caller;
                    delegate.apiAuthService_SetNotificationSettingSuccess(typeId);
                }
            }
            else if (command.compareTo("getUserEmailVerify") == 0) {
                APIAuthService_GetVerifyEmail delegate = (APIAuthService_GetVerifyEmail) ci.caller;
                // Reads response.user; a missing object throws into the catch below, which reports
                // -10 Parse Result Error.
                JSONObject dataResponse= response.getJSONObject("response").getJSONObject("user");
                if (dataResponse != null) {
                    UserDetail userDetail =  parseVerifyEmailResponse(dataResponse);
                    // parseVerifyEmailResponse gives null when user_id is not positive or any
                    // field is missing, and that case is reported as -10 through apiError.
                    if (userDetail == null) {
                        apiError(-10, "Parse Result Error", "", requestId);
                    }
                    else {
                        delegate.apiAuthService_GetVerifyEmailSuccess(userDetail);
                    }
                }
            }
            else if (command.compareTo("updateUserProfileExtended") == 0) {
                APIAuthService_UpdateExtendedProfile delegate = (APIAuthService_UpdateExtendedProfile) ci.caller;
                delegate.apiAuthService_UpdateExtendedProfileSuccess();
            }
            else if (command.compareTo("getUserPhoneVerification") == 0) {
                APIAuthService_GetPhoneVerification delegate = (APIAuthService_GetPhoneVerification) ci.caller;
                JSONObject verificationResponse= response.getJSONObject("response");
                // Verification is reported false when the message equals Unauthorized and true for
                // any other message.
                if (verificationResponse.get("message") == null || verificationResponse.get("message").equals("Unauthorized")) {
                    delegate.apiAuthService_GetPhoneVerificationSuccess(false);
                }
                else {
                    delegate.apiAuthService_GetPhoneVerificationSuccess(true);
                }
            }
            else if (command.compareTo("updateDeviceInformation") == 0) {
                // This reply has a different shape: response is a boolean, and status holds the
                // code and message that are passed on to the failure callback.
                boolean isUpdated= response.getBoolean("response");
                JSONObject responseObj = response.getJSONObject("status");
                int errorStatus = responseObj.getInt("code");
                String errorMessage = responseObj.getString("message");
                APIAuthService_UpdateDeviceInformation delegate = (APIAuthService_UpdateDeviceInformation) ci.caller;
                if (isUpdated) {
                    delegate.apiAuthService_UpdateDeviceInformationSuccess();
                } else {
                    delegate.apiAuthService_UpdateDeviceInformationFailed(errorStatus, errorMessage, "Error during sending device Information");
                }
            }
        }
        catch (JSONException jex) {
            // Any missing or mistyped field in the branches above ends here as code -10, Parse
            // Result Error; apiError then removes the entry.
            apiError(-10, "Parse Result Error", "", requestId);
        }

        // Removes the caller after dispatch; when apiError has already run for this id, there is
        // nothing left to remove.
        APIService.requestCallers.remove(requestId);
    }

    @Override
    public void apiError(int errorCode, String errorTitle, String errorSubtitle, String requestId) {

        // The entry is removed as it is read, so a later apiResponse for the same id finds nothing
        // and returns.
        CallerItem ci = APIService.requestCallers.remove(requestId);

        if (ci == null)
            return;

        String command = ci.requestTag;

        // Failure dispatch mirrors apiResponse: the tag picks the delegate interface, and its
        // Failed method receives the code, title and subtitle unchanged.
        if (command.compareTo("login") == 0 || command.compareTo("socialLogin") == 0 || command.compareTo("ssoLogin") == 0) {
            APIAuthService_Login delegate = (APIAuthService_Login) ci.caller;
            delegate.apiAuthService_LoginFailed(errorCode, errorTitle, errorSubtitle);
        }
        else if (command.compareTo("logout") == 0) {
            APIAuthService_Logout delegate = (APIAuthService_Logout) ci.caller;
            delegate.apiAuthService_LogoutFailed(errorCode, errorTitle, errorSubtitle);
        }
        else if (command.compareTo("sendPasswordResetCode") == 0) {
            APIAuthService_SendPasswordResetCode delegate = (APIAuthService_SendPasswordResetCode) ci.caller;
            delegate.apiAuthService_SendPasswordResetCodeFailed(errorCode, errorTitle, errorSubtitle);
        }
        else if (command.compareTo("resetPassword") == 0) {
            APIAuthService_ResetPassword delegate = (APIAuthService_ResetPassword) ci.caller;
            delegate.apiAuthService_ResetPasswordFailed(errorCode, errorTitle, errorSubtitle);
        }
        else if (command.compareTo("requestAccess") == 0) {
            APIAuthService_RequestAccess delegate = (APIAuthService_RequestAccess) ci.caller;
            delegate.apiAuthService_RequestAccessFailed(errorCode, errorTitle, errorSubtitle);
        }
        else if (command.compareTo("completeRegistration") == 0) {
            APIAuthService_CompleteRegistration delegate = (APIAuthService_CompleteRegistration) ci.caller;
            delegate.apiAuthService_CompleteRegistrationFailed(errorCode, errorTitle, errorSubtitle);
        }
        else if (command.compareTo("updateProfilePicture") == 0) {
            APIAuthService_SetProfilePic delegate = (APIAuthService_SetProfilePic) ci.caller;
            delegate.apiAuthService_SetProfilePicFailed(errorCode, errorTitle, errorSubtitle);
        }
        else if (command.compareTo("updateUserInfo") == 0) {
            // Drops the staged edits without committing, so the cached profile keeps its previous
            // values.
            tempSharedPrefEditor = null;
            APIAuthService_UpdateUserInfo delegate = (APIAuthService_UpdateUserInfo) ci.caller;
            delegate.apiAuthService_UpdateUserInfoFailed(errorCode, errorTitle, errorSubtitle);
        }
        else if (command.compareTo("getAdminStatusForUser") == 0) {
            APIAuthService_GetAdminStatus delegate = (APIAuthService_GetAdminStatus) ci.caller;
            delegate.apiAuthService_GetAdminStatusFailed(errorCode, errorTitle, errorSubtitle);
        }
        else if (command.compareTo("getNotificationSettings") == 0) {
            APIAuthService_GetNotificationSettings delegate = (APIAuthService_GetNotificationSettings) ci.caller;
            delegate.apiAuthService_GetNotificationSettingsFailed(errorCode, errorTitle, errorSubtitle);
        }
        else if (command.length() > "setNotificationSetting".length() && command.substring(0, "setNotificationSetting".length()+1).compareTo("setNotificationSetting" + ":") == 0) {
            // Uses the same tag parsing as apiResponse; the failure callback also receives the
            // type id, so the delegate learns which setting failed.
            String[] cmdStr = command.split(":");
            if (cmdStr != null && cmdStr.length == 3) {
                int typeId = Integer.valueOf(cmdStr[1]);
                APIAuthService_SetNotificationSetting delegate = (APIAuthService_SetNotificationSetting) ci.caller;
                delegate.apiAuthService_SetNotificationSettingFailed(typeId, errorCode, errorTitle, errorSubtitle);
            }
        }
        else if (command.compareTo("getUserEmailVerify") == 0) {
            APIAuthService_GetVerifyEmail delegate = (APIAuthService_GetVerifyEmail) ci.caller;
            delegate.apiAuthService_GetVerifyEmailFailed(errorCode, errorTitle, errorSubtitle);
        }
        else if (command.compareTo("updateUserProfileExtended") == 0) {
            APIAuthService_UpdateExtendedProfile delegate = (APIAuthService_UpdateExtendedProfile) ci.caller;
            delegate.apiAuthService_UpdateExtendedProfileFailed(errorCode, errorTitle, errorSubtitle);
        }
        else if (command.compareTo("getUserPhoneVerification") == 0) {
            APIAuthService_GetPhoneVerification delegate = (APIAuthService_GetPhoneVerification) ci.caller;
            delegate.apiAuthService_GetPhoneVerificationFailed(errorCode, errorTitle, errorSubtitle);
        }

    }
    //endregion

    //region private helpers
    private UserDetail parseVerifyEmailResponse(JSONObject result) {
        try {
            // A filled UserDetail comes back only when user_id is positive; a zero or negative id
            // falls through to null.
            int userId = result.getInt("user_id");
            if (userId>0) {
               UserDetail userDetail = new UserDetail(userId);

                    // Every key below is required, and getString returns JSON nulls as the text
                    // null; unlike parseLoginResponse, these are not turned into empty strings.
                    userDetail.typeId= result.getString("type_id");
                    userDetail.name = result.getString("name");
                    userDetail.surname= result.getString("surname");
                    userDetail.title= result.getString("title");
                    userDetail.profession = result.getString("profession");
                    userDetail.bio= result.getString("bio");
                    // skills arrives as one string and is handed to setSkills for conversion.
                    userDetail.setSkills(result.getString("skills"));
                    userDetail.company= result.getString("company");
                    userDetail.dob= result.getString("dob");

                    userDetail.email= result.getString("email");
                    userDetail.emailVerified  = result.getString("email_verified");
                    userDetail.phone= result.getString("phone");
                    userDetail.mobileVerified= result.getString("mobile_verified");

                    userDetail.city = result.getString("city");
                    userDetail.country  = result.getString("country");
                    userDetail.timezone   = result.getString("timezone");
                    userDetail.timezoneOffset = result.getString("timezone_offset");
                    userDetail.skype= result.getString("skype");
                    userDetail.linkedin = result.getString("linkedin");
                    userDetail.website= result.getString("website");

                    userDetail.status= result.getString("status");
                    userDetail.completeness= result.getString("completeness");

                    userDetail.newsletter = result.getString("newsletter");
                    userDetail.promos= result.getString("promos");
                    userDetail.created= result.getString("created");
                    userDetail.termsVersion= result.getString("terms_version");

                    userDetail.image = result.getString("image");
                    userDetail.roundImage= result.getString("round_image");
                    userDetail.largeImage= result.getString("large_image");
                    userDetail.largeImageTwoTimes= result.getString("large_image_2x");

                    return userDetail;
            }
        }catch (Exception ex) {
            Log.d("Exception", ex.toString());
        }
       return null;
    }

    private User parseLoginResponse(JSONObject result) {
        User user = null;
        try {
            // Expects result to hold a user_data object and an access_token string. A missing
            // required key throws and returns null before preferences are touched, because the
            // write happens only after every read.
            JSONObject userData = result.getJSONObject("user_data");

            int userId = userData.getInt("user_id");
            user = new User(userId);

            user.firstname = userData.getString("name");
            // getString returns JSON null as the text null, so name, surname, title, city, phone
            // and company are turned into empty strings; email, typeId and image paths are kept as
            // returned.
            if (user.firstname.compareTo("null") == 0)
                user.firstname = "";
            user.lastname = userData.getString("surname");
            if (user.lastname.compareTo("null") == 0)
                user.lastname = "";
            user.email = userData.getString("email");
            user.typeId = userData.getString("type_id");
            user.title = userData.getString("title");
            if (user.title.compareTo("null") == 0)
                user.title = "";
            user.city = userData.getString("city");
            if (user.city.compareTo("null") == 0)
                user.city = "";
            user.imagePath = userData.getString("image");
            user.imageLgPath = userData.getString("large_image_2x");
            user.imageXLgPath = userData.getString("xlarge_image");
            user.phone = userData.getString("phone");
            if (user.phone.compareTo("null") == 0)
                user.phone = "";
            user.company = userData.getString("company");
            if (user.company.compareTo("null") == 0)
                user.company = "";
            // member_id and status are optional and default to -1.
            user.memberId = userData.optInt("member_id", -1);
            user.status = userData.optInt("status", -1);

            String accessToken = result.getString("access_token");

            final String WORKUP_SHAREDPREF = "prilatia.net.optixapp.workup";
            SharedPreferences sharedPrefs = this.context.getSharedPreferences(WORKUP_SHAREDPREF, 0);
            // The whole session is written with commit, which saves synchronously, so preferences
            // already hold the user and the token when LoginSuccess runs.
            SharedPreferences.Editor editor = sharedPrefs.edit();
            editor.putInt("auth_userId", user.userId);
            editor.putString("auth_firstname", user.firstname);
            editor.putString("auth_lastname", user.lastname);
            editor.putString("auth_email", user.email);
            editor.putString("auth_typeId", user.typeId);
            editor.putString("auth_title", user.title);
            editor.putString("auth_city", user.city);
            editor.putString("auth_imagePath", user.imagePath);
            editor.putString("auth_imageLgPath", user.imageLgPath);
            editor.putString("auth_imageXLgPath", user.imageXLgPath);
            editor.putString("auth_phone", user.phone);
            editor.putString("auth_company", user.company);
            editor.putInt("auth_memberId", user.memberId);
            editor.putString("auth_accessToken", accessToken);
            editor.putInt("auth_status", user.status);
            // auth_anonymity is written only when the User carries a value; this method does not
            // set one from the response.
            if (user.memberAnonymity != null)
                editor.putBoolean("auth_anonymity", user.memberAnonymity);
            editor.commit();

            // Reached only when every field parsed, so a failed login leaves this value as it was.
            PersistenceUtil.setSwitchingVenueId(context, -1);
        }
        catch (JSONException jex) {
            return null;
        }

        return user;
    }

    private  void parseUpdateProfilePic(JSONObject result) throws  JSONException {
         // picture_url becomes both the normal and the large path, and xlarge falls back to an
         // empty string when images has no xlarge key.
         String picture = result.getString("picture_url");
         JSONObject images = result.getJSONObject("images");

         String xlarge ="";
        if (images != null && images.has("xlarge"))
            xlarge  = images.getString("xlarge");

        // setProfileImage saves with apply, which updates the in-memory preferences at once and
        // writes to disk asynchronously.
        setProfileImage(this.context, picture, xlarge);
    }

    private boolean parseGetAdminStatusForUser(JSONObject response) {
        // Returns true as soon as an entry in managed_venues has a venue_id equal to the current
        // venue. A missing array, a non-object entry, or an entry without venue_id (read as -1)
        // does not count. For example, entries with venue_id 3 and 7 and a current venue of 7 give
        // true.
        JSONArray managedVenues = response.optJSONArray("managed_venues");
        if (managedVenues != null) {
            for (int indx = 0; indx < managedVenues.length(); indx++) {
                JSONObject venue = managedVenues.optJSONObject(indx);
                if (venue != null && venue.optInt("venue_id", -1) == venueManager.getVenueId())
                    return true;
            }

            return false;
        }

        return false;
    }

    public static String getAccessToken(Context context) {
        final String WORKUP_SHAREDPREF = "prilatia.net.optixapp.workup";
        SharedPreferences sharedPrefs = context.getSharedPreferences(WORKUP_SHAREDPREF, 0);

        // Returns an empty string when no token has been stored.
        return sharedPrefs.getString("auth_accessToken", "");
    }

    public static int getUserId(Context context) {
        final String WORKUP_SHAREDPREF = "prilatia.net.optixapp.workup";
        SharedPreferences sharedPrefs = context.getSharedPreferences(WORKUP_SHAREDPREF, 0);

        // -1 means no user id has been stored.
        return sharedPrefs.getInt("auth_userId", -1);
    }

    public static int getMemberId(Context context) {
        final String WORKUP_SHAREDPREF = "prilatia.net.optixapp.workup";
        SharedPreferences sharedPrefs = context.getSharedPreferences(WORKUP_SHAREDPREF, 0);

        // -1 when no member id is stored, including logins whose reply had no member_id.
        return sharedPrefs.getInt("auth_memberId", -1);
    }

    public static boolean getCachedAnonymityTrackingSetting(Context context) {
        final String WORKUP_SHAREDPREF = "prilatia.net.optixapp.workup";
        SharedPreferences sharedPrefs = context.getSharedPreferences(WORKUP_SHAREDPREF, 0);

        // The stored flag is returned only when a positive user id is cached; otherwise the result
        // is false whatever the flag holds.
        int userId = sharedPrefs.getInt("auth_userId", -1);
        if(userId > 0)
            return sharedPrefs.getBoolean("auth_anonymity", false);
        else
            return false;
    }

    public static void setProfileImage(Context context, String profileImage, String profileImageXL) {

        // Nothing is written unless both values are non-null; an empty xlarge value, which
        // parseUpdateProfilePic can pass, is stored as is.
        if (profileImage == null || profileImageXL == null)
            return;

        final String WORKUP_SHAREDPREF = "prilatia.net.optixapp.workup";
        SharedPreferences sharedPrefs = context.getSharedPreferences(WORKUP_SHAREDPREF, 0);
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putString("auth_imagePath", profileImage);
        // The large path is set to the same value as the normal one.
        editor.putString("auth_imageLgPath", profileImage);
        editor.putString("auth_imageXLgPath", profileImageXL);
        editor.apply();
    }

    public static User getAuthenticatedUser(Context context) {
        final String WORKUP_SHAREDPREF = "prilatia.net.optixapp.workup";
        SharedPreferences sharedPrefs = context.getSharedPreferences(WORKUP_SHAREDPREF, 0);

        // A session exists only when a positive user id and a non-null access token are both
        // stored; an empty token still counts, because only null is rejected.
        int userId = sharedPrefs.getInt("auth_userId", -1);
        if (userId > 0 && sharedPrefs.getString("auth_accessToken", null) != null) {
            User user = new User(userId);
            user.firstname = sharedPrefs.getString("auth_firstname", "");
            user.lastname = sharedPrefs.getString("auth_lastname", "");
            user.email = sharedPrefs.getString("auth_email", "");
            user.typeId = sharedPrefs.getString("auth_typeId", "");
            user.title = sharedPrefs.getString("auth_title", "");
            user.city = sharedPrefs.getString("auth_city", "");
            user.imagePath = sharedPrefs.getString("auth_imagePath", "");
            user.imageLgPath = sharedPrefs.getString("auth_imageLgPath", "");
            user.imageXLgPath = sharedPrefs.getString("auth_imageXLgPath", "");
            user.phone = sharedPrefs.getString("auth_phone", "");
            user.company = sharedPrefs.getString("auth_company", "");
            user.memberId = sharedPrefs.getInt("auth_memberId", -1);
            // A missing anonymity flag reads as false, and a missing member id or status reads as
            // -1.
            user.memberAnonymity = sharedPrefs.getBoolean("auth_anonymity", false);
            user.status = sharedPrefs.getInt("auth_status", -1);
            return user;
        }
        return null;
    }

    public static boolean isLoggedIn(Context context) {
        // Logged in means getAuthenticatedUser found both a positive user id and a token.
        User user = getAuthenticatedUser(context);
        return user != null;
    }

    public static String getCachedEmailAddress(Context context) {
        final String WORKUP_SHAREDPREF = "prilatia.net.optixapp.workup";
        SharedPreferences sharedPrefs = context.getSharedPreferences(WORKUP_SHAREDPREF, 0);
        // Returns null when no email is cached, unlike getAccessToken, which returns an empty
        // string.
        return sharedPrefs.getString("auth_email", null);
    }
//endregion

    public interface APIAuthService_UpdateDeviceInformation extends APIGenericDelegate {
        /**
         * Called from apiResponse's updateDeviceInformation branch: Success when the top-level
         * response is true, and Failed with the status code and message otherwise.
         */
        void apiAuthService_UpdateDeviceInformationSuccess();
        void apiAuthService_UpdateDeviceInformationFailed(int errorCode, String errorTitle, String errorSubtitle);
    }

    //region Delegates
    public interface APIAuthService_Login extends APIGenericDelegate {
        /**
         * Shared by the login, socialLogin and ssoLogin tags; Success receives a User whose data
         * and token are already in preferences.
         */
        void apiAuthService_LoginSuccess(User user);
        void apiAuthService_LoginFailed(int errorCode, String errorTitle, String errorSubtitle);
    }

    public interface APIAuthService_Logout extends APIGenericDelegate {
        void apiAuthService_LogoutSuccess(boolean loggedOff);
        void apiAuthService_LogoutFailed(int errorCode, String errorTitle, String errorSubtitle);
    }

    public interface APIAuthService_SendPasswordResetCode extends APIGenericDelegate {
        void apiAuthService_SendPasswordResetCodeSuccess();
        void apiAuthService_SendPasswordResetCodeFailed(int errorCode, String errorTitle, String errorSubtitle);
    }

    public interface APIAuthService_ResetPassword extends APIGenericDelegate {
        void apiAuthService_ResetPasswordSuccess();
        void apiAuthService_ResetPasswordFailed(int errorCode, String errorTitle, String errorSubtitle);
    }

    public interface APIAuthService_RequestAccess extends APIGenericDelegate {
        void apiAuthService_RequestAccessSuccess();
        void apiAuthService_RequestAccessFailed(int errorCode, String errorTitle, String errorSubtitle);
    }

    public interface APIAuthService_CompleteRegistration extends APIGenericDelegate {
        void apiAuthService_CompleteRegistrationSuccess();
        void apiAuthService_CompleteRegistrationFailed(int errorCode, String errorTitle, String errorSubtitle);
    }

    public interface APIAuthService_SetProfilePic extends APIGenericDelegate {
        void apiAuthService_SetProfilePicSuccess();
        void apiAuthService_SetProfilePicFailed(int errorCode, String errorTitle, String errorSubtitle);
    }

    public interface APIAuthService_UpdateUserInfo extends APIGenericDelegate {
        void apiAuthService_UpdateUserInfoSuccess();
        void apiAuthService_UpdateUserInfoFailed(int errorCode, String errorTitle, String errorSubtitle);
    }

    public interface APIAuthService_GetAdminStatus extends APIGenericDelegate {
        /**
         * Failed receives the error from apiError unchanged; parse errors never reach it, because
         * parseGetAdminStatusForUser does not throw.
         */
        void apiAuthService_GetAdminStatusSuccess(boolean isAdmin);
        void apiAuthService_GetAdminStatusFailed(int errorCode, String errorTitle, String errorSubtitle);
    }

    public interface APIAuthService_GetNotificationSettings extends APIGenericDelegate {
        void apiAuthService_GetNotificationSettingsSuccess(NotificationSettings notificationSettings);
        void apiAuthService_GetNotificationSettingsFailed(int errorCode, String errorTitle, String errorSubtitle);
    }

    public interface APIAuthService_SetNotificationSetting extends APIGenericDelegate {
        /**
         * The type id passed here is parsed back out of the request tag, not out of the reply.
         */
        void apiAuthService_SetNotificationSettingSuccess(int typeId);
        void apiAuthService_SetNotificationSettingFailed(int typeId, int errorCode, String errorTitle, String errorSubtitle);
    }

    public interface APIAuthService_GetVerifyEmail extends APIGenericDelegate {
        /**
         * The UserDetail comes from response.user and always has a positive user id.
         */
        void apiAuthService_GetVerifyEmailSuccess(UserDetail userDetail);
        void apiAuthService_GetVerifyEmailFailed(int errorCode, String errorTitle, String errorSubtitle);
    }

    public interface APIAuthService_UpdateExtendedProfile extends APIGenericDelegate {
        void apiAuthService_UpdateExtendedProfileSuccess();
        void apiAuthService_UpdateExtendedProfileFailed(int errorCode, String errorTitle, String errorSubtitle);
    }

    public interface APIAuthService_GetPhoneVerification extends APIGenericDelegate {
        /**
         * isVerifed is false when the reply's message is Unauthorized and true otherwise.
         */
        void apiAuthService_GetPhoneVerificationSuccess(boolean isVerifed);
        void apiAuthService_GetPhoneVerificationFailed(int errorCode, String errorTitle, String errorSubtitle);

    }
    //endregion
}
