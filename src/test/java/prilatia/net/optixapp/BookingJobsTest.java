/*
 * Drives room and desk booking screens after a @Before sign-in that keeps the HomeActivity.
 * assertShows checks what a screen shows, adding to its visible texts every row its shown lists'
 * adapters can build. Navigation goes through OptixNavUtils and AppDriver helpers. The scheduler
 * test rebuilds BookingSchedulerActivity with an ActivityController to recreate, pause and resume
 * it, and makes the server drop booking loads to bring up the Retry dialog. afterLoadingScreen
 * reads GenericActivity's private loadingScreen field by reflection to wait out the overlay after
 * booking.
 */
package prilatia.net.optixapp;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import prilatia.net.optixapp.activities.HomeActivity;
import prilatia.net.optixapp.activities.GenericActivity;
import prilatia.net.optixapp.activities.bookings.BookingSchedulerActivity;
import prilatia.net.optixapp.activities.bookings.RoomBookingDetailActivity;
import prilatia.net.optixapp.dataModels.Workspace;
import prilatia.net.optixapp.utilities.OptixNavUtils;

/** The booking jobs, run as a member would: signed in from MainActivity, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class BookingJobsTest {
    private HomeActivity home;

    @Before
    public void signIn() {
        AppDriver.signIn("jamie.rivera@bluefin.example", "bluefin-jamie");
        home = AppDriver.find(HomeActivity.class);
    }

    @After
    public void endProcess() {
        AppDriver.endProcess();
    }


    /** The screen's texts plus every row of its lists (a ListView draws only the rows that fit). */
    private static void assertShows(Activity screen, String... texts) {
        List<String> shown = AppDriver.texts(screen);
        rows(screen.getWindow().getDecorView(), shown);
        // Each text is looked for in the joined string of all texts, so it may match part of a
        // longer text.
        for (String t : texts) assertTrue(t + " not in " + shown, shown.toString().contains(t));
    }

    private static void rows(View view, List<String> out) {
        // Only shown lists are read, so a pager's hidden pages add no rows. Each adapter row is
        // built with getView and no convert view.
        if (view instanceof AdapterView && view.isShown()) {
            Adapter adapter = ((AdapterView<?>) view).getAdapter();
            for (int i = 0; adapter != null && i < adapter.getCount(); i++) all(adapter.getView(i, null, (ViewGroup) view), out);
        }
        if (view instanceof RecyclerView && view.isShown()) {
            RecyclerView.Adapter adapter = ((RecyclerView) view).getAdapter();
            for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
                // RecyclerView rows are created and bound through the adapter with each row's own
                // view type, so rows never laid out are read too.
                RecyclerView.ViewHolder holder = adapter.createViewHolder((ViewGroup) view, adapter.getItemViewType(i));
                adapter.bindViewHolder(holder, i);
                all(holder.itemView, out);
            }
        }
        // The walk also goes into each list's drawn children, so their texts can appear twice;
        // assertShows only checks that a text is present, so the duplicates do no harm.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) rows(((ViewGroup) view).getChildAt(i), out);
    }

    private static void all(View view, List<String> out) {
        if (view instanceof TextView) out.add(((TextView) view).getText().toString());
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) all(((ViewGroup) view).getChildAt(i), out);
    }

    /** My room and desk bookings, active and past. */
    @Test
    public void myBookingsListsRoomAndDeskBookingsActiveAndPast() {
        OptixNavUtils.Bookings.showMyBookings(home, Workspace.BOOKING_TYPE_ROOM);
        Activity rooms = AppDriver.settle(home);
        assertShows(rooms, "Tagus Room");
        ((ViewPager) rooms.findViewById(R.id.bookingPager)).setCurrentItem(1);
        assertShows(AppDriver.settle(rooms), "Crane Room");

        OptixNavUtils.Bookings.showMyBookings(home, Workspace.BOOKING_TYPE_DESK);
        Activity desks = AppDriver.settle(home);
        ((ViewPager) desks.findViewById(R.id.bookingPager)).setCurrentItem(1);
        assertShows(AppDriver.settle(desks), "Open desks");
    }

    /** Rooms free on a day picked on the listing (the next Monday to Thursday), and a room's details. */
    @Test
    public void browseRoomsByDayAndSeeARoomsDetails() {
        Activity listing = AppDriver.listing(home, Workspace.BOOKING_TYPE_ROOM);
        assertShows(listing, "Tagus Room", "Crane Room");
        Activity scheduler = AppDriver.tapFirstResource(listing);
        shadowOf(scheduler).clickMenuItem(R.id.action_button_room_details);
        assertShows(AppDriver.settle(scheduler), "Meeting room for eight");
    }

    /** Rule: a room's scheduler keeps its booking when the screen turns, and Retry after a failed load of the day loads it again. */
    @Test
    public void theSchedulerKeepsItsRoomWhenTheScreenTurnsAndRetriesAFailedLoad() {
        Activity opened = AppDriver.tapFirstResource(AppDriver.listing(home, Workspace.BOOKING_TYPE_ROOM));
        // A separate controller is built from the opened screen's intent, because recreate, pause
        // and resume are driven through a controller.
        ActivityController<BookingSchedulerActivity> turned = Robolectric.buildActivity(BookingSchedulerActivity.class, opened.getIntent()).setup();
        AppDriver.settle(turned.get());
        turned.recreate();
        BookingSchedulerActivity scheduler = turned.get();
        // assertSame checks that settling leaves the recreated scheduler current and does not move
        // to another screen.
        assertSame(scheduler, AppDriver.settle(scheduler));
        assertFalse(scheduler.isFinishing());
        assertShows(scheduler, "Tagus Room");

        // The next 50 bookings requests are dropped while the screen pauses and resumes. The count
        // goes back to 0 in finally, so later loads succeed even if this part throws.
        AppDriver.server().dropNext("bookings", 50);
        try {
            turned.pause().resume(); // the day loads again on return
            AppDriver.settle(scheduler);
        } finally {
            AppDriver.server().dropNext("bookings", 0);
        }
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        assertSame(scheduler, AppDriver.settle(scheduler));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** Types into the text dialog that is open and presses OK. */
    private static void enterInDialog(String text) {
        // The main looper is idled first so the dialog opened by the previous click is showing
        // before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.dialogEditTextView)).setText(text);
        dialog.findViewById(R.id.dialogOKButton).performClick();
    }

    /** Draws the loading overlay (its completion tick animation runs only when drawn) until it's gone, then follows the app. */
    private static Activity afterLoadingScreen(Activity screen) throws Exception {
        Field overlay = GenericActivity.class.getDeclaredField("loadingScreen");
        overlay.setAccessible(true);
        // Runs at least five rounds and at most sixty. Each round draws the overlay if it exists,
        // advances the main looper 100 ms and sleeps 30 ms. The loop stops once loadingScreen is
        // null after the fifth round, so it waits at most 6 s of looper time.
        for (int i = 0; i < 60 && (i < 5 || overlay.get(screen) != null); i++) {
            if (overlay.get(screen) != null) AppDriver.draw((View) overlay.get(screen));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(30);
        }
        return AppDriver.settle(screen);
    }

    /** Book a room on the next Monday to Thursday at the time the scheduler offers, confirmed with a title. */
    @Test
    public void bookARoomWithATitle() throws Exception {
        Activity confirm = AppDriver.roomConfirmation(home);
        // The title row opens the text dialog that enterInDialog fills with the booking title.
        confirm.findViewById(R.id.booking_confirmation_title_row).performClick();
        enterInDialog("Design review");
        confirm.findViewById(R.id.booking_confirmation_book_button).performClick();
        Activity after = afterLoadingScreen(confirm);
        // A RoomBookingDetailActivity must have been opened along the way, though the screen
        // checked for texts is the one settle returns.
        AppDriver.find(RoomBookingDetailActivity.class);
        assertShows(after, "Your bookings", "Design review");
    }
}
