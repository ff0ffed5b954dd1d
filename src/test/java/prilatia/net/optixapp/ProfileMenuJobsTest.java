/*
 * Drives the app's profile, "More" tab, settings, password, survey, member-status and onboarding
 * flows the way a user would, on Robolectric screens that talk to the server reached through
 * AppDriver.server(). The helpers chain together: signIn goes through the email and password
 * screens, menu, row, open and openOwnItem walk the "More" tab's list, and editRow fills the text
 * dialogs that profile rows open. When a child screen is started for a result, the tests capture
 * its intent with startedForResult and later hand the child's result back to the parent themselves
 * with receiveResult. reopen builds a screen afresh to check what the server kept, and tests that
 * change server state put it back in finally blocks.
 */
package prilatia.net.optixapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static prilatia.net.optixapp.AppDriver.textView;
import static prilatia.net.optixapp.AppDriver.tap;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.app.DatePickerDialog;
import android.Manifest;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.SeekBar;

import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.List;
import java.util.Scanner;

import javax.imageio.ImageIO;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import prilatia.net.optixapp.activities.HomeActivity;
import prilatia.net.optixapp.activities.MainActivity;
import prilatia.net.optixapp.activities.login.LoginEmailActivity;
import prilatia.net.optixapp.activities.more.ChangePasswordActivity;
import prilatia.net.optixapp.activities.more.CustomExtensionActivity;
import prilatia.net.optixapp.activities.bookings.RoomListingActivity;
import prilatia.net.optixapp.activities.invoicing.InvoiceListActivity;
import prilatia.net.optixapp.activities.more.SettingsActivity;
import prilatia.net.optixapp.api.APIAuthService;
import prilatia.net.optixapp.api.APIService;
import prilatia.net.optixapp.api.APIUserService;
import prilatia.net.optixapp.connect.UserProfileViewActivity;
import prilatia.net.optixapp.dataModels.MemberPlan;
import prilatia.net.optixapp.dataModels.User;
import prilatia.net.optixapp.fragments.Dialogs.TextInputDialogFragment;
import prilatia.net.optixapp.fragments.Dialogs.NumberPickerDialogFragment;
import prilatia.net.optixapp.onboarding.OnboardingOverviewActivity;
import prilatia.net.optixapp.onboarding.onBoardingPayment.PlanPaymentConfirmationActivity;
import prilatia.net.optixapp.onboarding.onBoardingPlan.PlanOnboardingActivity;
import prilatia.net.optixapp.onboarding.onBoardingUserDetails.UserDetailsOnboardingActivity;
import prilatia.net.optixapp.services.MemberStatusService;
import prilatia.net.optixapp.services.PlansService;
import prilatia.net.optixapp.user.survey.NPSDialogFragment;
import prilatia.net.optixapp.user.ui.MyProfileActivity;
import prilatia.net.optixapp.teams.ui.TeamOverviewActivity;
import prilatia.net.optixapp.user.ui.MyPrivateDetailActivity;
import prilatia.net.optixapp.utilities.OptixNavUtils;

/** The profile, settings, menu and onboarding jobs, run from the app's screens against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class ProfileMenuJobsTest {

    /**
     * Runs after every test, so each test starts from a fresh process and a fresh API service.
     */
    @After
    public void endProcess() throws ReflectiveOperationException {
        // Ends the process first; the static field is cleared afterwards so nothing left running
        // by the test can build a new instance on the old context.
        AppDriver.endProcess();
        // The Volley queue is a process singleton holding the context it was first made with; the next test's
        // application is a new process here.
        Field apiService = APIService.class.getDeclaredField("instance");
        // Lets the reflective write reach the field whatever its access modifier.
        apiService.setAccessible(true);
        // For a static field the target object is ignored, so null is passed; the field is left
        // holding null.
        apiService.set(null, null);
    }

    /** Signs in from the email screen as a user would; returns the screen the app settles on. */
    private static Activity signIn(String email, String password) {
        // The email step returns the password screen, which is then submitted; the second result
        // is what callers check, such as the onboarding checklist rather than home.
        Activity screen = SignInJobsTest.submit(SignInJobsTest.emailScreen(), R.id.emailTextField, email, R.id.next_button);
        return SignInJobsTest.submit(screen, R.id.passwordTextField, password, R.id.login_button);
    }

    /** Jamie's home screen with the "More" tab open; returns its list. */
    private static RecyclerView menu(HomeActivity home) {
        ((AHBottomNavigation) home.findViewById(R.id.navigation)).setCurrentItem(3);
        // Index 3 is the fourth tab, counting from zero; settling first lets the tab's list be
        // laid out before it is looked up.
        AppDriver.settle(home);
        return (RecyclerView) home.findViewById(R.id.navList);
    }

    /** The menu row that shows the text. */
    private static View row(RecyclerView list, String text) {
        // Only rows the RecyclerView has laid out as children are searched, so a row further down
        // is missed unless the caller passes a list from AppDriver.unroll.
        for (int i = 0; i < list.getChildCount(); i++) if (textView(list.getChildAt(i), text) != null) return list.getChildAt(i);
        // The failure message lists every text on the list's screen, which shows what the menu
        // held instead.
        throw new AssertionError("no row " + text + " in " + AppDriver.texts((Activity) list.getContext()));
    }

    /** Taps the menu row and returns the screen it opens. */
    private static Activity open(HomeActivity home, RecyclerView list, String text) {
        // The tap alone only asks for the next screen; settling the home screen returns the one it
        // opens.
        row(list, text).performClick();
        return AppDriver.settle(home);
    }

    /** The screen the app asked to start last, by class name (null: none). */
    private static String nextScreen() {
        // Each call removes the intent it returns from the application's queue, so calls whose
        // result is thrown away serve to clear intents left by earlier steps.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    /** Runs the background job the app scheduled, as the system would. */
    private static void runScheduledJob(Class<? extends JobService> type) {
        // The job must be pending before it is run; with |= one matching entry among several
        // pending jobs is enough.
        boolean scheduled = false;
        for (JobInfo job : ((JobScheduler) RuntimeEnvironment.getApplication().getSystemService(Context.JOB_SCHEDULER_SERVICE)).getAllPendingJobs()) {
            scheduled |= job.getService().getClassName().equals(type.getName());
        }
        assertTrue(type.getSimpleName() + " scheduled", scheduled);
        // The job service is built and started directly, with null job parameters, so only a job
        // whose onStartJob does not read its parameters can be run this way.
        Robolectric.buildService(type).create().get().onStartJob(null);
    }

    /**
     * Checks the menu items, the version row, the plan badge, the screens rows open, and the
     * member's own items under the header.
     */
    @Test
    public void moreTabListsTheVenuesItemsOpensTheirScreensAndShowsBadges() {
        signIn("jamie.rivera@bluefin.example", "bluefin-jamie");
        HomeActivity home = AppDriver.find(HomeActivity.class);
        RecyclerView list = menu(home);
        // All texts joined into one string, so each item below is matched as a substring.
        String shown = AppDriver.texts(home).toString();
        for (String s : new String[]{"Book a room", "Book a desk", "Team", "Plans", "Payment methods", "Invoices", "Report issue", "House rules"}) {
            assertTrue(s + " in " + shown, shown.contains(s));
        }
        // Looked up in the list that unroll returns, since the version row sits below the rows the
        // plain list has laid out.
        row(AppDriver.unroll(home, R.id.navList), "Version: 5.8.5 (94)"); // the version the app sends, from the manifest
        // Until the plans job has run, the Plans row shows no count; afterwards the badge counts
        // one waiting plan.
        runScheduledJob(PlansService.class); // the team's offered plan waits for Jamie, its admin
        AppDriver.settle(home);
        assertEquals("1", ((TextView) row(list, "Plans").findViewById(R.id.unreadCountTextView)).getText().toString());

        // Drops any intent queued during sign-in, so each check below reads only the intent its
        // own tap queued.
        nextScreen();
        // Each pair holds a row's text and the class name of the screen its tap must ask for.
        String[][] opens = {{"Book a desk", RoomListingActivity.class.getName()}, {"Invoices", InvoiceListActivity.class.getName()},
                {"Team", TeamOverviewActivity.class.getName()}};
        for (String[] item : opens) {
            row(list, item[0]).performClick();
            // Each tap queues one intent, which nextScreen removes, so the queue is empty again
            // before the next row is tapped.
            assertEquals(item[0], item[1], nextScreen());
        }
        row(list, "Jamie Rivera").performClick(); // the header swaps in the user's own items
        AppDriver.settle(home);
        // The Settings row is only present after the header tap has swapped in the member's own
        // items.
        row(list, "Settings").performClick();
        assertEquals(SettingsActivity.class.getName(), nextScreen());
        row(list, "Your private detail").performClick();
        assertEquals(MyPrivateDetailActivity.class.getName(), nextScreen());
    }

    /** Opens one of the user's own items (under the header) of the "More" tab; returns the screen it opens. */
    private static Activity openOwnItem(HomeActivity home, String header, String item) {
        // The header is tapped and settled before the item is looked up, because the item rows
        // appear only once the header has swapped them in.
        RecyclerView list = menu(home);
        row(list, header).performClick();
        AppDriver.settle(home);
        row(list, item).performClick();
        return AppDriver.settle(home);
    }

    /**
     * Signs in the member most tests here use and returns the home screen sign-in leads to.
     */
    private static HomeActivity jamiesHome() {
        signIn("jamie.rivera@bluefin.example", "bluefin-jamie");
        return AppDriver.find(HomeActivity.class);
    }

    /** Taps the profile row with the title, types the text into the dialog it opens and confirms it. */
    private static TextInputDialogFragment editRow(Activity screen, String title, String text) {
        tap(screen, title);
        // The dialog lives in the platform fragment manager under the tag "dialog"; its text field
        // and OK button are reached through the fragment's own fields.
        TextInputDialogFragment dialog = (TextInputDialogFragment) screen.getFragmentManager().findFragmentByTag("dialog");
        dialog.editText.setText(text);
        dialog.okButton.performClick();
        // The dialog is returned so callers can read the error it shows when the text is refused.
        AppDriver.settle(screen);
        return dialog;
    }

    /** The intent the app last started for a result, of the type (null: an intent for another app). */
    private static Intent startedForResult(Activity screen, Class<? extends Activity> type) {
        // Drains every queued result request and keeps the last match, so other queued intents are
        // lost to later calls.
        Intent found = null;
        for (ShadowActivity.IntentForResult r; (r = shadowOf(screen).getNextStartedActivityForResult()) != null; ) {
            ComponentName c = r.intent.getComponent();
            // A null type matches intents with no component, such as the picker asked of another
            // app; for a queue of a picker intent then a MyProfileActivity intent, type
            // MyProfileActivity returns the second.
            if (type == null ? c == null : c != null && c.getClassName().equals(type.getName())) found = r.intent;
        }
        return found;
    }

    /** The screen again, freshly loaded from the server. */
    private static Activity reopen(Class<? extends Activity> type) {
        // setup takes the new screen through create, start and resume, and settling lets it load
        // from the server, so what it shows is what the server kept, not the earlier screen's
        // state.
        return AppDriver.settle(Robolectric.buildActivity(type, new Intent(RuntimeEnvironment.getApplication(), type)).setup().get());
    }

    /**
     * Edits a profile field and uploads a photo from the gallery, then checks both reach the
     * server and the viewer screen.
     */
    @Test
    public void editThePublicProfileAndItsPhoto() throws Exception {
        Activity view = openOwnItem(jamiesHome(), "Jamie Rivera", "Your profile");
        assertEquals(UserProfileViewActivity.class, view.getClass());
        AppDriver.unroll(view, R.id.options_recycler_view);
        List<String> shown = AppDriver.texts(view); // the venue's public property, not the private one
        assertTrue(shown.toString(), shown.contains("Sector") && shown.contains("Design") && !shown.contains("Emergency contact"));
        // On the member's own profile this button starts MyProfileActivity for a result, as the
        // next lines check.
        view.findViewById(R.id.start_chat_button).performClick();
        // The intent is captured before settling, because the editor's result is handed back
        // through it at the end.
        Intent editor = startedForResult(view, MyProfileActivity.class);
        Activity profile = AppDriver.settle(view);
        assertEquals(MyProfileActivity.class, profile.getClass());
        // The row is found by its current value; the new value goes through the dialog's OK
        // button.
        editRow(profile, "Founder", "Design lead");

        // A 72-pixel-wide image, so the width read back from the server shows whether this upload
        // replaced the stored photo.
        File photo = File.createTempFile("jamie", ".png");
        ImageIO.write(new BufferedImage(72, 40, BufferedImage.TYPE_INT_RGB), "png", photo);
        // Storage is set up as a phone with readable, mounted external storage would have it
        // before the photo is picked.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        profile.findViewById(R.id.changeProfileImageButton).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1); // from the gallery
        // The gallery request has no component, so it is found with a null type; the photo's file
        // URI comes back as its data.
        shadowOf(profile).receiveResult(startedForResult(profile, null), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(photo)));
        // The upload is checked on the file the server serves for the member, not in the app.
        URL served = new URL(AppDriver.server().baseUrl() + "/files/user-102.png");
        // The upload may land after several settles; up to 10 rounds are tried while the served
        // width is not yet 72, and the next assert fails if it never becomes 72.
        for (int i = 0; i < 10 && ImageIO.read(served).getWidth() != 72; i++) AppDriver.settle(profile);
        assertEquals(72, ImageIO.read(served).getWidth());

        // Going back finishes the editor with its result, which is passed by hand to the viewer
        // through the intent captured earlier.
        profile.onBackPressed();
        shadowOf(view).receiveResult(editor,
                shadowOf(profile).getResultCode(), shadowOf(profile).getResultIntent());
        AppDriver.settle(view);
        assertTrue(AppDriver.texts(view).toString(), AppDriver.texts(view).contains("Design lead"));
    }

    /**
     * Both values are private properties; the phone is checked on the reopened screen and the
     * contact through the API.
     */
    @Test
    public void editThePrivatePhoneNumberAndTheEmergencyContact() throws Exception {
        Activity details = openOwnItem(jamiesHome(), "Jamie Rivera", "Your private detail");
        assertEquals(MyPrivateDetailActivity.class, details.getClass());
        assertTrue(AppDriver.texts(details).toString(), AppDriver.texts(details).contains("jamie.rivera@bluefin.example"));
        // Rows are found by their current values, the phone first and then the emergency contact.
        editRow(details, "+351 910 000 102", "+351 912 345 678");
        editRow(details, "Chris Rivera, +351 910 000 902", "Dana Rivera, +351 910 000 903");
        assertTrue(AppDriver.texts(reopen(MyPrivateDetailActivity.class)).contains("+351 912 345 678"));
        // is_public=0 asks for the private property values, where the new contact must now appear.
        assertTrue(AppDriver.api("properties/values/?venue_id=20516&reference_type=venues_members&reference_id=202&is_public=0")
                .contains("\"value\":\"Dana Rivera, +351 910 000 903\""));
    }

    /**
     * Refused input leaves an error on the dialog and the stored value unchanged.
     */
    @Test
    public void requiredCompanyCannotBeEmptiedAndAMalformedPhoneIsRefused() {
        Activity details = openOwnItem(jamiesHome(), "Jamie Rivera", "Your private detail");
        // Text that is not a phone number leaves the dialog open with the phone validation error.
        TextInputDialogFragment dialog = editRow(details, "+351 910 000 102", "call me");
        assertEquals(details.getString(R.string.TextInputDialog_text_phone_validation_error), String.valueOf(dialog.textInputLayout.getError()));
        // The details screen is closed before the profile screen is built, so the next dialog
        // lookup runs on the new screen.
        details.finish();

        Activity profile = reopen(MyProfileActivity.class);
        // Only spaces count as empty for the required company field.
        dialog = editRow(profile, "Bluefin Studio", "  ");
        assertEquals(profile.getString(R.string.empty_warning), String.valueOf(dialog.textInputLayout.getError()));
        // A reopened screen still shows the old company, so the refused value never reached the
        // server.
        assertTrue(AppDriver.texts(reopen(MyProfileActivity.class)).contains("Bluefin Studio"));
    }

    /**
     * Two switches are turned off and a third left alone; reopening checks all three against the
     * server.
     */
    @Test
    public void settingsTogglesAreKeptOnTheServer() {
        Activity settings = openOwnItem(jamiesHome(), "Jamie Rivera", "Settings");
        assertEquals(SettingsActivity.class, settings.getClass());
        // Each cell holds its own switchButton, so the switch is looked up inside its cell.
        SwitchCompat feedPush = settings.findViewById(R.id.feedPostPushNotificationCell).findViewById(R.id.switchButton);
        SwitchCompat directory = settings.findViewById(R.id.listOnDirectoryCell).findViewById(R.id.switchButton);
        assertTrue(feedPush.isChecked() && directory.isChecked());
        // Settling after each click lets one change complete before the next is made.
        feedPush.performClick();
        AppDriver.settle(settings);
        directory.performClick();
        AppDriver.settle(settings);

        settings = reopen(SettingsActivity.class);
        assertFalse(((SwitchCompat) settings.findViewById(R.id.feedPostPushNotificationCell).findViewById(R.id.switchButton)).isChecked());
        assertFalse(((SwitchCompat) settings.findViewById(R.id.listOnDirectoryCell).findViewById(R.id.switchButton)).isChecked());
        // The untouched booking reminder stays on, so only the tapped switches changed.
        assertTrue(((SwitchCompat) settings.findViewById(R.id.bookingReminderPushNotificationCell).findViewById(R.id.switchButton)).isChecked());
    }

    /**
     * Uses the admin account, whose password is changed and then set back.
     */
    @Test
    public void passwordChangeRefusesAWrongCurrentPasswordThenTakesTheRightOne() {
        signIn("alex.morgan@harbourworks.example", "harbour-admin");
        Activity settings = openOwnItem(AppDriver.find(HomeActivity.class), "Alex Morgan", "Settings");
        // The cell is driven by a touch-down event sent to it, not by performClick.
        settings.findViewById(R.id.passwordChangeCell).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        Activity change = AppDriver.settle(settings);
        assertEquals(ChangePasswordActivity.class, change.getClass());
        ((TextView) change.findViewById(R.id.currentPasswordTextField)).setText("harbour-guess");
        ((TextView) change.findViewById(R.id.newPasswordTextField)).setText("harbour-new-1");
        ((TextView) change.findViewById(R.id.confirmPasswordTextField)).setText("harbour-new-1");
        change.findViewById(R.id.change_password_button).performClick();
        AppDriver.settle(change);
        // After a refused change the screen stays open, shows the server's message and keeps the
        // user signed in.
        assertFalse(change.isFinishing());
        assertTrue(AppDriver.texts(change).toString(), AppDriver.texts(change).contains("The current password is wrong."));
        assertTrue(APIAuthService.isLoggedIn(change));

        ((TextView) change.findViewById(R.id.currentPasswordTextField)).setText("harbour-admin");
        // Only the current password is corrected; the new and confirm fields keep what was typed.
        change.findViewById(R.id.change_password_button).performClick();
        AppDriver.settle(change);
        assertTrue(change.isFinishing());
        final boolean[] changedBack = new boolean[1]; // the server now takes the new password as the current one
        // A one-element array holds the result because the anonymous callback cannot assign a
        // local; the failure callback leaves it false, and changing back also leaves the account
        // with the password the other tests sign in with.
        new APIUserService(change).resetPassword("harbour-new-1", "harbour-admin", new APIUserService.APIUserService_ResetPassword() {
            @Override public void apiUserService_ResetPasswordSuccess() { changedBack[0] = true; }
            @Override public void apiUserService_ResetPasswordFailed(int status, String key, String message) { }
        });
        AppDriver.settle(change);
        assertTrue(changedBack[0]);
    }

    /**
     * Logout must end the session on the device, not only leave the home screen.
     */
    @Test
    public void logoutFromTheMenuEndsTheSession() {
        Activity login = openOwnItem(jamiesHome(), "Jamie Rivera", "Logout");
        assertEquals(LoginEmailActivity.class, login.getClass());
        assertFalse(APIAuthService.isLoggedIn(login));
        // A fresh launch of the entry screen must not land on home, since no session is left.
        Activity restarted = AppDriver.launch(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        assertFalse(AppDriver.shown.toString(), restarted instanceof HomeActivity);
    }

    /**
     * Both the venue's extension and the FAQ open in the same web page screen; a page opened as
     * not closable ignores back.
     */
    @Test
    public void aVenueExtensionAndTheFaqOpenTheirPagesFromTheMoreTab() throws Exception {
        HomeActivity home = jamiesHome();
        Activity page = open(home, menu(home), "House rules");
        assertEquals(CustomExtensionActivity.class, page.getClass());
        assertTrue(AppDriver.texts(page).contains("House rules"));
        WebView web = page.findViewById(R.id.contentWebView);
        // The page URL is built from the server's base URL, so the web view loads the venue's own
        // page.
        assertEquals(AppDriver.server().baseUrl() + "/pages/house-rules.html", shadowOf(web).getLastLoadedUrl());

        page.finish();
        // Looked up in the unrolled list, as the version row is.
        Activity faq = open(home, AppDriver.unroll(home, R.id.navList), "Faq");
        assertEquals(CustomExtensionActivity.class, faq.getClass());
        String url = shadowOf((WebView) faq.findViewById(R.id.contentWebView)).getLastLoadedUrl();
        assertTrue(url, url.startsWith(AppDriver.server().baseUrl() + "/"));
        // With \A as the delimiter the scanner's one token is the whole page.
        try (Scanner in = new Scanner(new URL(url).openStream(), "UTF-8").useDelimiter("\\A")) {
            assertTrue(in.next().contains("<h1>FAQ</h1>")); // the page the web view loads
        }

        faq.finish(); // a page opened as not closable, as an update notice is, stays on back
        // The last argument false opens the page as not closable.
        OptixNavUtils.Misc.openCustomExtensions(home, AppDriver.server().baseUrl() + "/pages/house-rules.html", "House rules", false);
        Activity notice = AppDriver.settle(home);
        notice.onBackPressed();
        assertFalse(notice.isFinishing());
    }

    /**
     * The survey is set up on the server before sign-in and cleared in finally, so it does not
     * appear in other tests.
     */
    @Test
    public void npsSurveyIsAnsweredFromTheHomeScreen() {
        AppDriver.server().runSurvey(7, "How likely are you to recommend Harbour Works?", "What could we do better?");
        try {
            HomeActivity home = jamiesHome();
            // The survey dialog is shown on the home screen under the tag "npsScore".
            NPSDialogFragment nps = (NPSDialogFragment) home.getSupportFragmentManager().findFragmentByTag("npsScore");
            View dialog = nps.getDialog().getWindow().getDecorView();
            assertTrue(textView(dialog, "How likely are you to recommend Harbour Works?") != null);
            ((SeekBar) dialog.findViewById(R.id.seekbar)).setProgress(9);
            // The first OK takes the score and moves on to the feedback question; the second sends
            // both answers.
            dialog.findViewById(R.id.dialogOKButton).performClick();
            ((TextView) dialog.findViewById(R.id.feedbackContent).findViewById(R.id.editTextView)).setText("More phone booths");
            dialog.findViewById(R.id.dialogOKButton).performClick();
            AppDriver.settle(home);
            assertEquals("Thank you for answering!", ShadowToast.getTextOfLatestToast());
            JsonObject answer = AppDriver.server().surveyAnswers().get(0);
            // The server records the score, the feedback text and the member's id, here 9, the
            // typed text and 102.
            assertEquals("9 More phone booths 102", answer.get("answer1").getAsString() + " " + answer.get("answer2").getAsString()
                    + " " + answer.get("user_id").getAsString());
        } finally {
            // Null question texts take the survey off the server again.
            AppDriver.server().runSurvey(7, null, null);
        }
    }

    /** Sam signs in; his phone number, which the venue asks for during onboarding, is still empty, and his Sector, which it requires, unchosen. */
    private static OnboardingOverviewActivity samsChecklist() {
        // Sign-in lands on the onboarding checklist rather than home, because the member's
        // onboarding is unfinished.
        Activity screen = signIn("sam.taylor@bluefin.example", "bluefin-sam");
        assertEquals(AppDriver.shown.toString(), OnboardingOverviewActivity.class, screen.getClass());
        return (OnboardingOverviewActivity) screen;
    }

    @Test
    public void onboardingChecklistListsTheStepsAndDoneLeadsHome() {
        // Checks the numbered steps and the continue title, then that Done still leads home.
        OnboardingOverviewActivity overview = samsChecklist();
        List<String> shown = AppDriver.texts(overview);
        assertTrue(shown.toString(), shown.contains("1. " + overview.getString(R.string.OnBoardingOverview_user_detail_title))
                && shown.contains("2. " + overview.getString(R.string.OnBoardingOverview_private_user_detail_title))
                && shown.contains(overview.getString(R.string.OnBoardingOverview_user_detail_sub_title)) // the profile step waits for the Sector
                && shown.contains(overview.getString(R.string.OnBoardingOverview_title_continue)));
        // Done is accepted here although the profile step is unfinished, and the app moves on to
        // home.
        overview.findViewById(R.id.doneButton).performClick();
        AppDriver.settle(overview);
        AppDriver.find(HomeActivity.class);
    }

    /**
     * Fills the public details step and checks the checklist and the profile show the saved
     * fields.
     */
    @Test
    public void onboardingDetailsStepSavesTheProfileFields() {
        try {
            OnboardingOverviewActivity overview = samsChecklist();
            ListView steps = overview.findViewById(R.id.onBoarding_overview_list);
            // The step is started for a result, so its intent is captured before settling.
            steps.performItemClick(null, 1, 1); // the public details step
            Intent step = startedForResult(overview, UserDetailsOnboardingActivity.class);
            Activity details = AppDriver.settle(overview);
            assertEquals(UserDetailsOnboardingActivity.class, details.getClass());
            // The row is found by its current value, the same way the profile rows are.
            editRow(details, "Porto", "Braga");
            // The asterisk marks the Sector row as required.
            tap(details, "Sector *");
            View sector = details.getFragmentManager().findFragmentByTag("dialog").getView();
            ((ListView) sector.findViewById(R.id.dialogListView)).performItemClick(null, 1, 1); // Software
            sector.findViewById(R.id.dialogOKButton).performClick();
            AppDriver.settle(details);
            // Next finishes the step with its result, which is handed to the checklist by hand
            // through the captured intent.
            details.findViewById(R.id.nextButton).performClick();
            shadowOf(overview).receiveResult(step,
                    shadowOf(details).getResultCode(), shadowOf(details).getResultIntent());
            AppDriver.settle(overview);
            // The checklist now shows the completed title for the step.
            assertTrue(AppDriver.texts(overview).contains(overview.getString(R.string.OnBoardingOverview_title_complete)));
            overview.findViewById(R.id.doneButton).performClick();
            AppDriver.settle(overview);
            Activity profile = reopen(MyProfileActivity.class);
            AppDriver.unroll(profile, R.id.profileOptionsListView);
            List<String> shown = AppDriver.texts(profile);
            assertTrue(shown.toString(), shown.contains("Braga") && shown.contains("Software"));
        } finally {
            // Clearing the member's property values in finally puts back the empty phone and
            // unchosen Sector the other checklist tests expect.
            AppDriver.server().clearPropertyValues("sam.taylor@bluefin.example");
        }
    }

    /**
     * Done is pressed with a real touch, so the tap goes where the screen draws the button.
     */
    @Test
    public void doneWhileARequiredPlanIsNotChosenStaysOnTheChecklist() {
        AppDriver.server().venueSetting("membership.require_member_plan", 1);
        try {
            Activity screen = signIn("alex.morgan@harbourworks.example", "harbour-admin"); // Alex has no plan
            assertEquals(AppDriver.shown.toString(), OnboardingOverviewActivity.class, screen.getClass());
            View done = screen.findViewById(R.id.doneButton);
            int[] at = new int[2];
            // The touch lands at the button's centre; for a button at (100, 1800) that is 200 wide
            // and 60 high, that is (200, 1830).
            done.getLocationInWindow(at); // a finger's tap where the screen draws Done
            float x = at[0] + done.getWidth() / 2f, y = at[1] + done.getHeight() / 2f;
            long t = android.os.SystemClock.uptimeMillis();
            View window = screen.getWindow().getDecorView();
            // The down and up events go through the window, so whatever the screen draws there
            // receives them, unlike performClick on the view.
            window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
            window.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
            // Settling returns the same checklist screen, so Done did not move on while a plan is
            // missing.
            assertEquals(AppDriver.shown.toString(), screen, AppDriver.settle(screen));
        } finally {
            AppDriver.server().venueSetting("membership.require_member_plan", 0);
        }
    }

    @Test
    public void aPendingMemberIsActivatedAfterSigningIn() {
        // Status 2 is set on the server before sign-in and put back to 1 in finally.
        AppDriver.server().setMemberStatus("jamie.rivera@bluefin.example", 2);
        try {
            HomeActivity home = jamiesHome();
            Intent service;
            // Skips started services until the status service, passing over any with no component,
            // and stops at null when none is left.
            do service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            while (service != null && (service.getComponent() == null
                    || !service.getComponent().getClassName().equals(MemberStatusService.class.getName())));
            assertTrue("MemberStatusService started", service != null);
            // The service is built from the intent the app started it with, so it gets the same
            // extras.
            Robolectric.buildService(MemberStatusService.class, service).create().startCommand(0, 1);
            AppDriver.settle(home);
            assertEquals(1, AppDriver.server().memberStatus("jamie.rivera@bluefin.example"));
            // The toast joins the app's welcome text with the venue's name.
            assertEquals(home.getString(R.string.MemberStatus_welcome_message) + " Harbour Works!", ShadowToast.getTextOfLatestToast());
        } finally {
            AppDriver.server().setMemberStatus("jamie.rivera@bluefin.example", 1);
        }
    }

    @Test
    public void aPlanIsChosenDuringOnboardingWhenTheVenueRequiresOne() {
        // Requiring a plan adds a third step to the checklist; the setting is turned off again in
        // finally.
        AppDriver.server().venueSetting("membership.require_member_plan", 1);
        try {
            Activity screen = signIn("alex.morgan@harbourworks.example", "harbour-admin"); // Alex has no plan and no team
            assertEquals(AppDriver.shown.toString(), OnboardingOverviewActivity.class, screen.getClass());
            OnboardingOverviewActivity overview = (OnboardingOverviewActivity) screen;
            assertTrue(AppDriver.texts(overview).contains("3. " + overview.getString(R.string.OnBoardingOverview_plan_title)));
            ((ListView) overview.findViewById(R.id.onBoarding_overview_list)).performItemClick(null, 3, 3); // after the two details steps
            AppDriver.settle(overview);
            // Read after settling, so the queue holds the plan screen's result request.
            Intent step = startedForResult(overview, PlanOnboardingActivity.class);
            PlanOnboardingActivity plans = AppDriver.find(PlanOnboardingActivity.class);
            assertTrue(AppDriver.texts(plans).toString(), AppDriver.texts(plans).contains("Flex 10"));
            tap(plans, "Confirm"); // the first card, Flex 10
            ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            AppDriver.settle(plans);
            // The months picker is taken as the last fragment added, so it must have been added
            // after the date was accepted.
            NumberPickerDialogFragment months = (NumberPickerDialogFragment) plans.getSupportFragmentManager().getFragments().get(
                    plans.getSupportFragmentManager().getFragments().size() - 1);
            months.getDialog().findViewById(R.id.dialogOKButton).performClick();
            AppDriver.settle(plans);
            // Accepting the months finishes the plan screen with the chosen plan as its result.
            assertTrue(plans.isFinishing());
            shadowOf(overview).receiveResult(step, shadowOf(plans).getResultCode(), shadowOf(plans).getResultIntent());
            AppDriver.settle(overview);
            // The plan step's title becomes the chosen plan's name.
            assertTrue(AppDriver.texts(overview).toString(), AppDriver.texts(overview).contains("3. Flex 10"));
            // Clears the queue, so the check below reads only the screen Done asks for.
            nextScreen();
            overview.findViewById(R.id.doneButton).performClick();
            // With a plan chosen, Done leads to payment confirmation instead of home.
            assertEquals(PlanPaymentConfirmationActivity.class.getName(), nextScreen());
        } finally {
            AppDriver.server().venueSetting("membership.require_member_plan", 0);
        }
    }

    @Test
    public void aPlanChosenBeforeTheScreenTurnsIsStillReturned() {
        AppDriver.server().venueSetting("membership.require_member_plan", 1);
        try {
            OnboardingOverviewActivity overview = (OnboardingOverviewActivity) signIn("alex.morgan@harbourworks.example", "harbour-admin");
            ((ListView) overview.findViewById(R.id.onBoarding_overview_list)).performItemClick(null, 3, 3); // the plan step
            Intent step = startedForResult(overview, PlanOnboardingActivity.class);
            nextScreen(); // started here instead, so that it can be recreated
            // Built from the captured step intent, so the recreated screen gets the same extras.
            ActivityController<PlanOnboardingActivity> screen = Robolectric.buildActivity(PlanOnboardingActivity.class, step).setup();
            tap(screen.get(), "Confirm"); // the first card, Flex 10
            ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            AppDriver.settle(screen.get());
            screen.recreate(); // the phone turns while the duration is asked
            PlanOnboardingActivity plans = screen.get();
            AppDriver.settle(plans);
            // After recreate the picker is found again by its tag "numberPicker", because the
            // screen and its fragments are new objects.
            NumberPickerDialogFragment months = (NumberPickerDialogFragment) plans.getSupportFragmentManager().findFragmentByTag("numberPicker");
            months.getDialog().findViewById(R.id.dialogOKButton).performClick();
            AppDriver.settle(plans);
            assertTrue(plans.isFinishing());
            // The finished screen's result carries the plan chosen before the turn under the extra
            // "plan".
            assertEquals("Flex 10", shadowOf(plans).getResultIntent().<MemberPlan>getParcelableExtra("plan").planName);
        } finally {
            AppDriver.server().venueSetting("membership.require_member_plan", 0);
        }
    }
}
