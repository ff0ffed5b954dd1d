/*
 * Drives each sign-in path through the app's real screens, from a logged-out launch of
 * MainActivity, against the server that AppDriver.server() exposes. Every step is a click or typed
 * text followed by AppDriver.settle, and the Activity that settle returns becomes the screen for
 * the next step. emailScreen, submit and click chain these steps, and other test classes reuse
 * emailScreen and submit. Tests that change a venue setting or the supported app version on that
 * server put it back afterwards, either in the @After method or in a finally block.
 */
package prilatia.net.optixapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

import com.facebook.FacebookActivity;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import prilatia.net.optixapp.activities.HomeActivity;
import prilatia.net.optixapp.activities.MainActivity;
import prilatia.net.optixapp.activities.login.LoginEmailActivity;
import prilatia.net.optixapp.activities.login.LoginForgotPasswordActivity;
import prilatia.net.optixapp.activities.login.LoginPasswordActivity;
import prilatia.net.optixapp.activities.login.LoginRequestAccessActivity;
import prilatia.net.optixapp.activities.login.LoginResetPasswordActivity;
import prilatia.net.optixapp.activities.more.PrivacyPolicyActivity;
import prilatia.net.optixapp.activities.more.TermsOfServiceActivity;
import prilatia.net.optixapp.activities.more.TermsUpdateActivity;
import prilatia.net.optixapp.activities.more.UpgradePromptActivity;
import prilatia.net.optixapp.activities.onboarding.AllSetActivity;
import prilatia.net.optixapp.activities.onboarding.AutoCheckinActivity;
import prilatia.net.optixapp.login.LoginContainerEmailActivity;
import prilatia.net.optixapp.login.VenueListActivity;
import prilatia.net.optixapp.social.GoogleAuthenticator;

/** The sign-in jobs, run from the start as a user runs them, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class SignInJobsTest {

    /**
     * Puts both flags back to 0 because socialEmailScreen and networkSignIn set them to 1 and
     * never undo it, so without this the next test would start with social login or the network
     * email form.
     */
    @After
    public void endProcess() {
        AppDriver.server().venueSetting("membership.social_login", 0);
        AppDriver.server().venueSetting("membership.app_config.is_network", 0);
        AppDriver.endProcess();
    }

    /** Starts the app logged out and goes through the intro to the email screen. */
    static Activity emailScreen() {
        // Launches MainActivity with an explicit intent and no prior sign-in, so the app starts on
        // its intro rather than on HomeActivity.
        Activity screen = AppDriver.launch(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        // The launcher can still be showing after the first settle, so this settles up to three
        // more times and stops as soon as another screen appears.
        for (int i = 0; i < 3 && screen instanceof MainActivity; i++) screen = AppDriver.settle(screen); // a slow start
        // Presses the intro's primary button at most three times and stops early once the email
        // screen is reached; if it never arrives, the assertion below fails and its message lists
        // the screen's texts.
        for (int i = 0; i < 3 && !(screen instanceof LoginEmailActivity); i++) {
            screen.findViewById(R.id.onboarding_primary_button).performClick();
            screen = AppDriver.settle(screen);
        }
        assertEquals(AppDriver.texts(screen).toString(), LoginEmailActivity.class, screen.getClass());
        return screen;
    }

    /** Types into the field and clicks the button, then lets the app settle. */
    static Activity submit(Activity screen, int field, String text, int button) {
        ((TextView) screen.findViewById(field)).setText(text);
        // The returned Activity is whatever the app shows after settling, which may be a new
        // screen or the same one when the app stays put, as it does for a wrong password.
        return click(screen, button);
    }

    /**
     * Shared by every multi-step flow here: it clicks the view with this id on the given screen
     * and returns the screen that settling produces, which may be a newly started activity.
     */
    private static Activity click(Activity screen, int button) {
        screen.findViewById(button).performClick();
        return AppDriver.settle(screen);
    }

    private static Activity passwordScreen(String email) {
        Activity screen = submit(emailScreen(), R.id.emailTextField, email, R.id.next_button);
        // An email the server knows as a member leads to the password screen; any other screen
        // fails here with its texts in the message.
        assertEquals(AppDriver.texts(screen).toString(), LoginPasswordActivity.class, screen.getClass());
        return screen;
    }

    /**
     * Returns the error set on the TextInputLayout, or null when the layout shows none;
     * wrongResetCodeIsRefused relies on that null to tell that no error appeared.
     */
    private static CharSequence error(Activity screen, int layout) {
        return ((TextInputLayout) screen.findViewById(layout)).getError();
    }

    @Test
    public void memberSignsInWithEmailAndPassword() {
        submit(passwordScreen("jamie.rivera@bluefin.example"), R.id.passwordTextField, "bluefin-jamie", R.id.login_button);
        AppDriver.find(HomeActivity.class);
    }

    @Test
    public void memberResetsAForgottenPasswordAndIsSignedInWithTheNewOne() {
        String email = "sam.taylor@bluefin.example";
        // Leaves the password screen by way of its forgot-password button; the asserts after each
        // click check which screen the app moved to.
        Activity screen = click(passwordScreen(email), R.id.forgot_password_button);
        assertEquals(LoginForgotPasswordActivity.class, screen.getClass());
        screen = click(screen, R.id.email_code_button);
        assertEquals(AppDriver.texts(screen).toString(), LoginResetPasswordActivity.class, screen.getClass());
        ((TextView) screen.findViewById(R.id.resetCodeTextField)).setText(AppDriver.server().resetCodeFor(email));
        submit(screen, R.id.newPasswordTextField, "sam-new-pass-1", R.id.set_password_button);
        AppDriver.find(HomeActivity.class);
    }

    @Test
    public void unknownEmailRequestsAccess() {
        // The server does not know this email, so the app stays on the email screen and shows a
        // bottom fragment tagged new_member_bottom_fragment; its register button leads to the
        // request form.
        Activity screen = submit(emailScreen(), R.id.emailTextField, "casey.novak@example.net", R.id.next_button);
        ((FragmentActivity) screen).getSupportFragmentManager().findFragmentByTag("new_member_bottom_fragment")
                .getView().findViewById(R.id.registerButton).performClick();
        screen = AppDriver.settle(screen);
        assertEquals(AppDriver.texts(screen).toString(), LoginRequestAccessActivity.class, screen.getClass());
        ((TextView) screen.findViewById(R.id.firstnameTextField)).setText("Casey");
        screen = submit(screen, R.id.lastnameTextField, "Novak", R.id.request_button);
        // Success is judged only by the request-sent string appearing among the screen's texts; no
        // server state is checked.
        assertTrue(AppDriver.texts(screen).toString(),
                AppDriver.texts(screen).contains(screen.getString(R.string.fullsizeMessageFragment_request_sent)));
    }

    @Test
    public void wrongPasswordIsShownUnderThePasswordField() {
        // A rejected password keeps the app on LoginPasswordActivity and puts the server's message
        // into the field layout's error.
        Activity screen = submit(passwordScreen("jamie.rivera@bluefin.example"), R.id.passwordTextField, "guess", R.id.login_button);
        assertEquals(LoginPasswordActivity.class, screen.getClass());
        assertEquals("Incorrect password", String.valueOf(error(screen, R.id.passwordTextFieldLayout)));
    }

    @Test
    public void wrongResetCodeIsRefused() {
        String email = "sam.taylor@bluefin.example";
        // Forgot password, then email code, reaching the reset screen exactly as in the successful
        // reset test.
        Activity screen = click(click(passwordScreen(email), R.id.forgot_password_button), R.id.email_code_button);
        ((TextView) screen.findViewById(R.id.resetCodeTextField)).setText("not-the-code");
        screen = submit(screen, R.id.newPasswordTextField, "sam-new-pass-1", R.id.set_password_button);
        assertEquals(LoginResetPasswordActivity.class, screen.getClass());
        // A refused code shows an error on the code field's layout and the app stays on the reset
        // screen.
        assertTrue(error(screen, R.id.resetCodeTextFieldLayout) != null);
    }

    @Test
    public void introAsksForLocationForAutoCheckInAndShowsTheTermsAndPrivacyPages() {
        // With location services on for the venue, the intro shows the auto check-in screen; the
        // finally block turns the setting off again even when an assertion fails.
        AppDriver.server().venueSetting("membership.location_services", 1);
        try {
            // One click on the intro's primary button must reach AutoCheckinActivity directly.
            Activity screen = click(AppDriver.launch(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)),
                    R.id.onboarding_primary_button);
            assertEquals(AppDriver.texts(screen).toString(), AutoCheckinActivity.class, screen.getClass());
            screen.findViewById(R.id.onboarding_primary_button).performClick();
            ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
            assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, asked.requestedPermissions[0]);
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
            // The zero-filled result array means PERMISSION_GRANTED (0) for every requested
            // permission, matching the grant just made on the application.
            screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[asked.requestedPermissions.length]);
            screen = AppDriver.settle(screen);
            assertEquals(AllSetActivity.class, screen.getClass());
            // The terms and privacy pages are both opened from the same AllSetActivity, so screen
            // is reused while page takes each new activity.
            Activity page = click(screen, R.id.terms_button);
            assertEquals(TermsOfServiceActivity.class, page.getClass());
            assertEquals("https://www.workhive.example/terms-of-service", shadowOf((WebView) page.findViewById(R.id.contentWebView)).getLastLoadedUrl());
            page = click(screen, R.id.privacy_button);
            assertEquals(PrivacyPolicyActivity.class, page.getClass());
            assertEquals("https://www.workhive.example/privacy-policy", shadowOf((WebView) page.findViewById(R.id.contentWebView)).getLastLoadedUrl());
            // Last, the primary button on the all-set screen continues to the email screen.
            assertEquals(LoginEmailActivity.class, click(screen, R.id.onboarding_primary_button).getClass());
        } finally {
            AppDriver.server().venueSetting("membership.location_services", 0);
        }
    }

    @Test
    public void memberWhoAgreedToOldTermsIsAskedToAgreeToTheNewOnes() {
        String email = "jamie.rivera@bluefin.example";
        // Records that this member agreed to version "4"; after agreeing on the update screen the
        // server should hold "5", for example 4 → 5.
        AppDriver.server().setTermsVersion(email, "4");
        AppDriver.signIn(email, "bluefin-jamie");
        // A second launch after sign-in is what makes the app look at the terms version and start
        // TermsUpdateActivity.
        AppDriver.launch(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)); // the next start reads the terms version
        Activity screen = click(AppDriver.find(TermsUpdateActivity.class), R.id.agree_button);
        // Agreeing finishes the update screen; the server check below confirms that the agreement
        // was sent.
        assertTrue(screen.isFinishing());
        assertEquals("5", AppDriver.server().termsVersion(email));
    }

    @Test
    public void appOlderThanTheServerSupportsIsAskedToUpdate() {
        // The server now declares 5.9 as the oldest supported app version; passing null in finally
        // removes that limit for later tests.
        AppDriver.server().supportAppsFrom("5.9");
        try {
            Activity screen = AppDriver.signIn("jamie.rivera@bluefin.example", "bluefin-jamie");
            assertEquals(AppDriver.texts(screen).toString(), UpgradePromptActivity.class, screen.getClass());
            screen.findViewById(R.id.update_button).performClick();
            // The update button opens the store's market URI built from the app's own package
            // name.
            assertEquals("market://details?id=" + screen.getPackageName(), shadowOf(screen).getNextStartedActivity().getDataString());
        } finally {
            AppDriver.server().supportAppsFrom(null);
        }
    }

    private static Activity socialEmailScreen() {
        // Social login buttons appear on the email screen only when this venue setting is 1; the
        // @After method resets it.
        AppDriver.server().venueSetting("membership.social_login", 1);
        return emailScreen();
    }

    /** Plays the device's Google sign-in: the account the user picked goes back to the screen that asked for it. */
    private static Activity googleAnswers(Activity screen, String account) throws Exception {
        screen.findViewById(R.id.google_login).performClick();
        // Google sign-in is requested for a result, and the request code must be
        // GoogleAuthenticator.GOOGLE_SIGN_IN so the screen accepts the answer.
        ShadowActivity.IntentForResult asked = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(GoogleAuthenticator.GOOGLE_SIGN_IN, asked.requestCode);
        // Takes that start off the application's queue of started activities as well.
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(); // Google's own sign-in screen, not run here
        // The account string from the server is turned into a GoogleSignInAccount with zaa and
        // handed back under the googleSignInAccount extra, as the Google sign-in screen's result
        // would be.
        shadowOf(screen).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().putExtra("googleSignInAccount", GoogleSignInAccount.zaa(account)));
        return AppDriver.settle(screen);
    }

    @Test
    public void memberSignsInWithFacebook() {
        Activity email = socialEmailScreen();
        // With social login on, the Facebook button opens the Facebook SDK's own FacebookActivity,
        // whose form fields are then found by tag.
        Activity facebook = click(email, R.id.facebook_login);
        assertEquals(FacebookActivity.class, facebook.getClass());
        View form = facebook.getWindow().getDecorView();
        ((TextView) form.findViewWithTag("email")).setText("jamie.rivera@bluefin.example");
        ((TextView) form.findViewWithTag("password")).setText("facebook-pass");
        form.findViewWithTag("login").performClick();
        AppDriver.settle(facebook);
        // A finished FacebookActivity carries its result code and intent, which are handed back to
        // the email screen that started it.
        assertTrue(facebook.isFinishing());
        shadowOf(email).receiveResult(shadowOf(email).getNextStartedActivityForResult().intent,
                shadowOf(facebook).getResultCode(), shadowOf(facebook).getResultIntent());
        // The sign-in after the Facebook result can take several rounds, so this settles the email
        // screen up to three times, until HomeActivity has been shown.
        for (int i = 0; i < 3 && AppDriver.shown.stream().noneMatch(a -> a instanceof HomeActivity); i++) AppDriver.settle(email);
        AppDriver.find(HomeActivity.class);
    }

    @Test
    public void memberSignsInWithGoogle() throws Exception {
        // The server issues a Google account for an existing member, and that account alone must
        // sign the user in.
        googleAnswers(socialEmailScreen(), AppDriver.server().googleSignIn("jamie.rivera@bluefin.example", "Jamie", "Rivera"));
        AppDriver.find(HomeActivity.class);
    }

    @Test
    public void googleAccountWithoutMembershipRequestsAccessUnderItsName() throws Exception {
        // The Google account has no membership, so the app offers the new-member fragment just as
        // it does for an unknown email.
        Activity screen = googleAnswers(socialEmailScreen(), AppDriver.server().googleSignIn("drew.park@example.net", "Drew", "Park"));
        ((FragmentActivity) screen).getSupportFragmentManager().findFragmentByTag("new_member_bottom_fragment")
                .getView().findViewById(R.id.registerButton).performClick();
        screen = AppDriver.settle(screen);
        assertEquals(AppDriver.texts(screen).toString(), LoginRequestAccessActivity.class, screen.getClass());
        // The request form must come prefilled with the first and last names from the Google
        // account.
        assertEquals("Drew", ((TextView) screen.findViewById(R.id.firstnameTextField)).getText().toString());
        assertEquals("Park", ((TextView) screen.findViewById(R.id.lastnameTextField)).getText().toString());
    }

    @Test
    public void socialAccountTheProviderDidNotIssueIsRefused() throws Exception {
        // Replaces the digits of the first "id" value in the server-issued account with 42, so the
        // account no longer matches what the server issued.
        String forged = AppDriver.server().googleSignIn("jamie.rivera@bluefin.example", "Jamie", "Rivera").replaceFirst("\"id\":\"\\d+", "\"id\":\"42");
        Activity screen = googleAnswers(socialEmailScreen(), forged);
        // The app must stay on the email screen and show "Login failed"; checking that no
        // HomeActivity appears in AppDriver.shown proves that no home screen was opened even
        // briefly.
        assertEquals(LoginEmailActivity.class, screen.getClass());
        assertTrue(AppDriver.texts(screen).toString(), AppDriver.texts(screen).toString().contains("Login failed"));
        assertTrue(AppDriver.shown.toString(), AppDriver.shown.stream().noneMatch(a -> a instanceof HomeActivity));
    }

    /** Starts the app of a network venue and types the email into the network's email form. */
    private static Activity networkSignIn(String email) {
        // With is_network set to 1 the intro leads to the network email form instead of the usual
        // email screen; the @After method resets the setting.
        AppDriver.server().venueSetting("membership.app_config.is_network", 1);
        Activity screen = AppDriver.launch(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        // Presses the intro's primary button up to three times until LoginContainerEmailActivity
        // is on screen.
        for (int i = 0; i < 3 && !(screen instanceof LoginContainerEmailActivity); i++) screen = click(screen, R.id.onboarding_primary_button);
        assertEquals(AppDriver.texts(screen).toString(), LoginContainerEmailActivity.class, screen.getClass());
        return submit(screen, R.id.emailTextField, email, R.id.next_button);
    }

    @Test
    public void memberOfANetworkVenueSignsInFromTheNetworkEmailForm() {
        Activity screen = networkSignIn("jamie.rivera@bluefin.example");
        // A member of a single venue in the network goes straight on to the password screen.
        assertEquals(AppDriver.texts(screen).toString(), LoginPasswordActivity.class, screen.getClass());
        submit(screen, R.id.passwordTextField, "bluefin-jamie", R.id.login_button);
        AppDriver.find(HomeActivity.class);
    }

    @Test
    public void memberOfTwoVenuesOfTheNetworkPicksOneFromTheVenueListAndSignsIn() {
        Activity screen = networkSignIn("alex.morgan@harbourworks.example");
        // An email belonging to two venues of the network gets a venue list first.
        assertEquals(AppDriver.texts(screen).toString(), VenueListActivity.class, screen.getClass());
        // unroll is applied before reading texts so that every row of the recycler view can be
        // checked; the assertion checks both venue names with their location lines.
        AppDriver.unroll(screen, R.id.recyclerView);
        List<String> rows = AppDriver.texts(screen);
        assertTrue(rows.toString(), rows.containsAll(Arrays.asList("Harbour Works", "2 locations", "Quayside Commons", "Lisbon, Portugal")));
        // Picking a venue by its text leads to that venue's password screen, where this member's
        // password completes sign-in.
        screen = AppDriver.tap(screen, "Harbour Works");
        assertEquals(AppDriver.texts(screen).toString(), LoginPasswordActivity.class, screen.getClass());
        submit(screen, R.id.passwordTextField, "harbour-admin", R.id.login_button);
        AppDriver.find(HomeActivity.class);
    }
}
