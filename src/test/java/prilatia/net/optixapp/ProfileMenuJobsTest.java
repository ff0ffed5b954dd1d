package prilatia.net.optixapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.Context;
import android.content.Intent;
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
import org.robolectric.annotation.Config;

import prilatia.net.optixapp.activities.HomeActivity;
import prilatia.net.optixapp.activities.more.CustomExtensionActivity;
import prilatia.net.optixapp.activities.bookings.RoomListingActivity;
import prilatia.net.optixapp.activities.invoicing.InvoiceListActivity;
import prilatia.net.optixapp.activities.more.SettingsActivity;
import prilatia.net.optixapp.services.PlansService;
import prilatia.net.optixapp.teams.ui.TeamOverviewActivity;
import prilatia.net.optixapp.user.ui.MyPrivateDetailActivity;

/** The profile, settings, menu and onboarding jobs, run from the app's screens against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class ProfileMenuJobsTest {

    @After
    public void endProcess() {
        AppDriver.endProcess();
    }

    /** Signs in from the email screen as a user would; returns the screen the app settles on. */
    private static Activity signIn(String email, String password) {
        Activity screen = SignInJobsTest.submit(SignInJobsTest.emailScreen(), R.id.emailTextField, email, R.id.next_button);
        return SignInJobsTest.submit(screen, R.id.passwordTextField, password, R.id.login_button);
    }

    /** Jamie's home screen with the "More" tab open; returns its list. */
    private static RecyclerView menu(HomeActivity home) {
        ((AHBottomNavigation) home.findViewById(R.id.navigation)).setCurrentItem(3);
        AppDriver.settle(home);
        return (RecyclerView) home.findViewById(R.id.navList);
    }

    private static TextView textView(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return (TextView) v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            TextView t = textView(((ViewGroup) v).getChildAt(i), text);
            if (t != null) return t;
        }
        return null;
    }

    /** The menu row that shows the text. */
    private static View row(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) if (textView(list.getChildAt(i), text) != null) return list.getChildAt(i);
        throw new AssertionError("no row " + text + " in " + AppDriver.texts((Activity) list.getContext()));
    }

    /** Taps the menu row and returns the screen it opens. */
    private static Activity open(HomeActivity home, RecyclerView list, String text) {
        row(list, text).performClick();
        return AppDriver.settle(home);
    }

    /** The screen the app asked to start last, by class name (null: none). */
    private static String nextScreen() {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    /** Runs the background job the app scheduled, as the system would. */
    private static void runScheduledJob(Class<? extends JobService> type) {
        boolean scheduled = false;
        for (JobInfo job : ((JobScheduler) RuntimeEnvironment.getApplication().getSystemService(Context.JOB_SCHEDULER_SERVICE)).getAllPendingJobs()) {
            scheduled |= job.getService().getClassName().equals(type.getName());
        }
        assertTrue(type.getSimpleName() + " scheduled", scheduled);
        Robolectric.buildService(type).create().get().onStartJob(null);
    }

    @Test
    public void moreTabListsTheVenuesItemsOpensTheirScreensAndShowsBadges() {
        signIn("jamie.rivera@bluefin.example", "bluefin-jamie");
        HomeActivity home = AppDriver.find(HomeActivity.class);
        RecyclerView list = menu(home);
        String shown = AppDriver.texts(home).toString();
        for (String s : new String[]{"Book a room", "Book a desk", "Team", "Plans", "Payment methods", "Invoices", "Report issue", "House rules"}) {
            assertTrue(s + " in " + shown, shown.contains(s));
        }
        runScheduledJob(PlansService.class); // the team's offered plan waits for Jamie, its admin
        AppDriver.settle(home);
        assertEquals("1", ((TextView) row(list, "Plans").findViewById(R.id.unreadCountTextView)).getText().toString());

        nextScreen();
        String[][] opens = {{"Book a desk", RoomListingActivity.class.getName()}, {"Invoices", InvoiceListActivity.class.getName()},
                {"Team", TeamOverviewActivity.class.getName()}};
        for (String[] item : opens) {
            row(list, item[0]).performClick();
            assertEquals(item[0], item[1], nextScreen());
        }
        row(list, "Jamie Rivera").performClick(); // the header swaps in the user's own items
        AppDriver.settle(home);
        row(list, "Settings").performClick();
        assertEquals(SettingsActivity.class.getName(), nextScreen());
        row(list, "Your private detail").performClick();
        assertEquals(MyPrivateDetailActivity.class.getName(), nextScreen());
    }
}
