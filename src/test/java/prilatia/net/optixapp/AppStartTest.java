/*
 * Starts the app from MainActivity through AppDriver under Robolectric and checks where the start
 * sends each kind of user. A signed-out start must open WelcomeActivity and reach
 * LoginEmailActivity by pressing the onboarding button. A signed-in start must reach HomeActivity
 * with its bottom navigation built. AppDriver.endProcess runs after each test, so one test's
 * process does not carry into the next.
 */
package prilatia.net.optixapp;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import prilatia.net.optixapp.activities.HomeActivity;
import prilatia.net.optixapp.activities.MainActivity;
import prilatia.net.optixapp.activities.login.LoginEmailActivity;
import prilatia.net.optixapp.activities.onboarding.WelcomeActivity;

/** The start: MainActivity loads the venue from the server, then routes by the sign-in state. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @After
    public void endProcess() {
        AppDriver.endProcess();
    }

    private static Activity start() {
        return AppDriver.launch(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
    }

    @Test
    public void loggedOutUserGoesThroughTheIntroToTheLoginScreen() {
        Activity screen = start();
        // The failure message lists the screen's texts, so a wrong start shows where it actually
        // landed.
        assertEquals(AppDriver.texts(screen).toString(), WelcomeActivity.class, screen.getClass());
        // Presses the button at most three times and stops as soon as the login screen is current,
        // so an intro that never ends fails the final assert instead of looping.
        for (int i = 0; i < 3 && !(screen instanceof LoginEmailActivity); i++) {
            ((Button) screen.findViewById(R.id.onboarding_primary_button)).performClick();
            screen = AppDriver.settle(screen);
        }
        assertEquals(AppDriver.texts(screen).toString(), LoginEmailActivity.class, screen.getClass());
    }

    @Test
    public void loggedInUserReachesHomeWithItsTabs() {
        AppDriver.signIn("jamie.rivera@bluefin.example", "bluefin-jamie");
        HomeActivity home = AppDriver.find(HomeActivity.class);
        // Four bottom tabs are expected; the other tests use index 3 of this bar as the menu tab.
        assertEquals(4, ((AHBottomNavigation) home.findViewById(R.id.navigation)).getItemsCount());
    }
}
