/*
 * Drives the booking app's screens under Robolectric to check room, desk and meeting booking jobs
 * against the server that AppDriver runs on the local host. Each test starts signed in on Home. It
 * opens a listing, scheduler or meeting form, taps, drags and fills dialogs through the real
 * views, then asserts on the texts those screens render. texts flattens a view tree, and tab,
 * rows, chip and tapResource act on the listing tab that is on screen. afterLoadingScreen waits
 * out the loading overlay, and post with samBooks acts as a second member over HTTP, so a test can
 * create a clash before the app asks the server. AppDriver.settle follows most taps so the app
 * finishes its work before the next step reads the screen.
 */
package prilatia.net.optixapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.ScrollView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import prilatia.net.optixapp.activities.GenericActivity;
import prilatia.net.optixapp.activities.HomeActivity;
import prilatia.net.optixapp.activities.bookings.MyRoomBookingsActivity;
import prilatia.net.optixapp.activities.bookings.RoomBookingDetailActivity;
import prilatia.net.optixapp.bookings.filter.BookingCapacityFilterFragment;
import prilatia.net.optixapp.bookings.resource.ResourceListingFragment;
import prilatia.net.optixapp.dataModels.Workspace;
import prilatia.net.optixapp.dataModels.exceptions.VolleyNetworkException;
import prilatia.net.optixapp.fragments.Dialogs.NumberPickerDialogFragment;
import prilatia.net.optixapp.fragments.SchedulerFragment;
import prilatia.net.optixapp.utilities.AppUtil;
import prilatia.net.optixapp.widgets.SchedulerGridView;
import prilatia.net.optixapp.widgets.SchedulerSelectionBoxView;

/** Booking jobs of part B (filters, favourites, times, plans, desks, the meeting scheduler), run from the app's screens. */
@RunWith(RobolectricTestRunner.class)
public class DeskScheduleJobsTest {
    /**
     * Home screen of the signed-in member, found again before every test; the tests open every
     * other screen from it.
     */
    private HomeActivity home;

    /**
     * Runs before each test, so every test starts from a fresh sign-in on Home rather than from
     * the state another test left.
     */
    @Before
    public void signIn() {
        AppDriver.signIn("jamie.rivera@bluefin.example", "bluefin-jamie");
        home = AppDriver.find(HomeActivity.class);
    }

    /**
     * Ends the app's process after each test so no screen, session or cached data carries into the
     * next one.
     */
    @After
    public void endProcess() {
        AppDriver.endProcess();
    }


    /** The texts of the views under root (all rows of a RecyclerView, drawn or not). */
    private static List<String> texts(View view, List<String> out) {
        // A TextView is kept when its own visibility is VISIBLE, even if a parent is hidden,
        // because the recursion below does not stop at hidden groups.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) out.add(((TextView) view).getText().toString());
        // An AdapterView that is shown is read from its adapter, one fresh row view per item, so
        // rows scrolled out of sight count too.
        if (view instanceof AdapterView && view.isShown()) {
            Adapter adapter = ((AdapterView<?>) view).getAdapter();
            for (int i = 0; adapter != null && i < adapter.getCount(); i++) texts(adapter.getView(i, null, (ViewGroup) view), out);
            // Returning here skips the attached children, which would otherwise add the drawn rows
            // a second time.
            return out;
        }
        // A shown RecyclerView gets the same treatment: a new holder is created and bound for
        // every position, so the result holds all rows whatever is laid out.
        if (view instanceof RecyclerView && view.isShown()) {
            RecyclerView.Adapter adapter = ((RecyclerView) view).getAdapter();
            for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
                // Each row is inflated into a holder the list does not own, so this reads data
                // without moving or recycling the list's own rows.
                RecyclerView.ViewHolder holder = adapter.createViewHolder((ViewGroup) view, adapter.getItemViewType(i));
                adapter.bindViewHolder(holder, i);
                texts(holder.itemView, out);
            }
            return out;
        }
        // Any other group, and an adapter view that is not shown, is walked child by child in
        // drawing order.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), out);
        return out;
    }

    /**
     * Picks the listing fragment whose user-visible hint is set, i.e. the tab on screen, and fails
     * the test with an AssertionError when there is none.
     */
    private static ResourceListingFragment tab(Activity listing) {
        for (Fragment f : ((FragmentActivity) listing).getSupportFragmentManager().getFragments()) {
            if (f instanceof ResourceListingFragment && f.getUserVisibleHint()) return (ResourceListingFragment) f;
        }
        throw new AssertionError("no listing tab");
    }

    /** The rows the listing tab shows. */
    private static String rows(Activity listing) {
        // Goes through texts, so the string holds every row of the tab's list, including rows
        // below the fold.
        return texts(tab(listing).getView().findViewById(R.id.workspaceListView), new ArrayList<>()).toString();
    }

    /** Taps a filter chip of the tab: 0 clear, 1 time, 2 capacity, 3 more. */
    private static void chip(Activity listing, int index) {
        // Chips are children of the flexbox in order, so the index picks one; a wrong index throws
        // from getChildAt(...).findViewById rather than tapping another chip.
        ViewGroup chips = tab(listing).getView().findViewById(R.id.flexboxLayout);
        chips.getChildAt(index).findViewById(R.id.chip_background).performClick();
        AppDriver.settle(listing);
    }

    private static <T extends Fragment> T dialog(Activity screen, String tag) {
        // The unchecked cast is not checked here; a fragment of another type surfaces as a
        // ClassCastException where the caller assigns the result.
        @SuppressWarnings("unchecked") T f = (T) ((FragmentActivity) screen).getSupportFragmentManager().findFragmentByTag(tag);
        // A dialog that was closed or never shown fails with the tag in the message, so the next
        // step never runs on a detached fragment.
        assertTrue(tag + " not open", f != null && f.isAdded());
        return f;
    }

    /** Taps the first row of the listing tab on screen. */
    private static Activity tapFirstResource(Activity listing) {
        return tapResource(listing, 0);
    }

    private static Activity tapResource(Activity listing, int row) {
        RecyclerView list = tab(listing).getView().findViewById(R.id.workspaceListView);
        // Scrolling first and then idling the main looper lets the list lay the row out; without
        // it the holder for a row off screen would be null and the click would throw.
        list.scrollToPosition(row);
        shadowOf(Looper.getMainLooper()).idle();
        list.findViewHolderForAdapterPosition(row).itemView.performClick();
        return AppDriver.settle(listing);
    }

    /** Calls the stand-in server as another member would (form POST, signed in by token); returns the reply. */
    private static JsonObject post(String token, String path, String form) throws Exception {
        // The URL is built from the port AppDriver's server reports, so these calls reach the same
        // server the app under test uses.
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + AppDriver.server().port() + "/api/" + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        // The login call passes a null token and sends no access_token header; every later call
        // sends the token that login returned.
        if (token != null) c.setRequestProperty("access_token", token);
        c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        // HttpURLConnection throws an IOException from getInputStream when the status is an error,
        // so a refused call fails the test here with no JSON to parse.
        try (InputStreamReader in = new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8)) {
            return new JsonParser().parse(in).getAsJsonObject();
        }
    }

    /** Sam books the workspace on the server, ahead of whoever else is looking at that time. */
    private static void samBooks(int wsId, long start, int seconds) throws Exception {
        // Logs in as the second member and pulls the token from response.access_token of the
        // reply.
        String token = post(null, "auth/login", "email=sam.taylor%40bluefin.example&password=bluefin-sam")
                .getAsJsonObject("response").get("access_token").getAsString();
        // The percent-encoded brackets send the workspace id as the first entry of the ws_id array
        // field; start is in epoch seconds and duration is in seconds.
        JsonObject reply = post(token, "bookings/create", "ws_id%5B0%5D=" + wsId + "&start=" + start + "&duration=" + seconds + "&title=Interview");
        // The reply's own status.code must be 200, and the whole reply is the failure message, so
        // a refusal shows the server's reason.
        assertEquals(reply.toString(), 200, reply.getAsJsonObject("status").get("code").getAsInt());
    }

    /** Rule: a time that another member booked meanwhile is refused, with the server's reason, when the scheduler checks it with the server. */
    @Test
    public void aClashingTimeIsRefused() throws Exception {
        // Row 1 is the listing's second room, not the one the favourite test uses.
        Activity scheduler = tapResource(AppDriver.listing(home, Workspace.BOOKING_TYPE_ROOM), 1);
        RecyclerView days = scheduler.findViewById(R.id.calendarRecyclerView);
        // weekdayAhead() is called for both the scroll and the click, so they refer to the same
        // day cell; the draw between them gives that cell a holder.
        days.scrollToPosition(weekdayAhead());
        AppDriver.settle(scheduler);
        AppDriver.draw(scheduler.getWindow().getDecorView());
        days.findViewHolderForAdapterPosition(weekdayAhead()).itemView.performClick();
        AppDriver.settle(scheduler);
        AppDriver.draw(scheduler.getWindow().getDecorView());
        SchedulerFragment schedule = (SchedulerFragment) ((FragmentActivity) scheduler).getSupportFragmentManager().findFragmentById(R.id.contentViewLayout);
        // The booking start is Lisbon midnight of that day plus the scheduler's start in minutes;
        // a start of 540 minutes gives 09:00 that day as epoch seconds.
        long start = java.time.LocalDate.now(java.time.ZoneId.of("Europe/Lisbon")).plusDays(weekdayAhead())
                .atStartOfDay(java.time.ZoneId.of("Europe/Lisbon")).plusMinutes(schedule.getStartTimeMinutes()).toEpochSecond();
        // The other member takes workspace 3102 for 1800 seconds from that same start, so the 30
        // minutes overlap the range the scheduler still shows as chosen.
        samBooks(3102, start, 1800);
        scheduler.findViewById(R.id.next_button).performClick();
        // assertSame proves the next button left the member on the scheduler: the clash stopped
        // the move to the confirmation.
        assertSame(scheduler, AppDriver.settle(scheduler));
        String shown = AppDriver.texts(scheduler).toString();
        // The server's reason shows as given, not as an expired session; no confirmation screen opens.
        assertTrue(shown, shown.contains(scheduler.getString(R.string.errorSchedulerGetCostEstimates)) && shown.contains("Crane Room is already booked at that time."));
        assertFalse(shown, shown.contains("Login again"));
    }

    /** Rule: the app's check of a room at 3 in the morning, when the location is closed, is refused by the server. */
    @Test
    public void aTimeOutsideOpeningHoursIsRefused() {
        ResourceListingFragment rooms = tab(AppDriver.listing(home, Workspace.BOOKING_TYPE_ROOM));
        // 03:00 Lisbon time on the chosen weekday, in epoch seconds, then narrowed to int for the
        // repository call.
        long night = java.time.LocalDate.now(java.time.ZoneId.of("Europe/Lisbon")).plusDays(weekdayAhead())
                .atTime(3, 0).atZone(java.time.ZoneId.of("Europe/Lisbon")).toEpochSecond();
        try {
            // Calls the listing's repository directly, without the scheduler, and blockingFirst
            // waits for the server's answer on the test thread.
            rooms.bookingsRepository.validateBooking(java.util.Collections.singletonList(3101), (int) night, null, 3600, null, null, null, null).blockingFirst();
            // An AssertionError is an Error, not a RuntimeException, so the catch below does not
            // swallow this failure.
            throw new AssertionError("a closed hour was accepted");
        } catch (RuntimeException e) {
            // blockingFirst may wrap the failure in a RuntimeException, so the cause is used when
            // present and the exception itself otherwise.
            Throwable cause = e.getCause() != null ? e.getCause() : e;
            assertTrue(cause.toString(), cause instanceof VolleyNetworkException && ((VolleyNetworkException) cause).detail.contains("closed"));
        }
    }

    /** A room marked favourite on its details screen is what the listing's favourites filter keeps. */
    @Test
    public void favouriteARoomFromItsDetails() {
        Activity listing = AppDriver.listing(home, Workspace.BOOKING_TYPE_ROOM);
        Activity scheduler = tapFirstResource(listing);
        // Opens the room details from the scheduler's menu item rather than by touch, through the
        // shadow of the activity.
        shadowOf(scheduler).clickMenuItem(R.id.action_button_room_details);
        Activity details = AppDriver.settle(scheduler);
        SwitchCompat favourite = details.findViewById(R.id.room_details_favourites).findViewById(R.id.switchButton);
        // The room starts as a non-favourite, so the click below turns the favourite on rather
        // than off.
        assertFalse(favourite.isChecked());
        favourite.performClick();
        AppDriver.settle(details);
        // The details screen reports the change in its result intent under fav_wsid; 3101 is the
        // first room of the listing, the one tapped.
        assertEquals(3101, shadowOf(details).getResultIntent().getIntExtra("fav_wsid", -1));
        // Finishing details and scheduler returns to the listing, which must then be settled
        // before its chips are used.
        details.finish();
        scheduler.finish();
        AppDriver.settle(listing);

        // Chip 3 opens the more-filters dialog, where the favourites switch sits.
        chip(listing, 3);
        DialogFragment more = dialog(listing, "more_filter_dialog_fragment");
        more.getView().findViewById(R.id.favoriteSwitchLayout).findViewById(R.id.switchButton).performClick();
        AppDriver.settle(listing);
        more.getView().findViewById(R.id.doneButton).performClick();
        AppDriver.settle(listing);
        // Only the room just made favourite may stay: Tagus Room is kept and Crane Room is
        // filtered out.
        assertTrue(rows(listing), rows(listing).contains("Tagus Room") && !rows(listing).contains("Crane Room"));
    }

    private static <T> T child(ViewGroup group, Class<T> type) {
        // Returns the first direct child of the given type; a nested one is not found, and none at
        // all fails the test.
        for (int i = 0; i < group.getChildCount(); i++) if (type.isInstance(group.getChildAt(i))) return type.cast(group.getChildAt(i));
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** Drags the scheduler's bottom thumb down by the given minutes, as a finger would. */
    private static void dragEnd(Activity scheduler, int minutes) {
        // Drawing first gives the grid and the selection box real sizes, so the thumb position and
        // row height read below are not zero.
        AppDriver.draw(scheduler.getWindow().getDecorView());
        ScrollView scroll = scheduler.findViewById(R.id.scrollView);
        ViewGroup content = scheduler.findViewById(R.id.scrollViewContentLayout);
        SchedulerGridView grid = child(content, SchedulerGridView.class);
        Point thumb = child(content, SchedulerSelectionBoxView.class).getBottomThumbCenter();
        // Scrolls so the thumb sits one sub-interval below the top of the visible area, leaving
        // room for the drag to move downward.
        scroll.scrollTo(0, thumb.y - (int) grid.getSubIntervalHeight()); // the member scrolls the thumb into view first
        // Touch events arrive in the scroll view's own coordinates, so the content position is
        // shifted by the scroll offset.
        float y = thumb.y - scroll.getScrollY();
        // One sub-interval is 15 minutes of the grid, so dragging 60 minutes moves the finger four
        // sub-interval heights.
        float dy = grid.getSubIntervalHeight() * minutes / 15f;
        long t = android.os.SystemClock.uptimeMillis();
        // Down, a move halfway at 300 ms and up at the full distance at 600 ms share one down
        // time, so the scroll view sees them as a single gesture.
        scroll.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, thumb.x, y, 0));
        scroll.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_MOVE, thumb.x, y + dy / 2, 0));
        scroll.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_UP, thumb.x, y + dy, 0));
        // The closing draw lets the selection box and the scheduler's minutes reflect the finished
        // drag before the test reads them.
        AppDriver.draw(scheduler.getWindow().getDecorView());
    }

    /** The position in a 365-day strip starting today of the first Monday to Thursday after the listing's day. */
    private static int weekdayAhead() {
        // Both the inner and the outer value come from AppDriver; each call computes the position
        // again, so calls within one test agree as long as the date does not change.
        return AppDriver.weekdayAhead(AppDriver.weekdayAhead(1) + 1);
    }

    /** Another day picked on the room's scheduler and the time range stretched by an hour go to the confirmation. */
    @Test
    public void pickADayAndATimeRangeForARoom() {
        Activity scheduler = tapFirstResource(AppDriver.listing(home, Workspace.BOOKING_TYPE_ROOM));
        RecyclerView days = scheduler.findViewById(R.id.calendarRecyclerView);
        days.scrollToPosition(weekdayAhead());
        AppDriver.settle(scheduler);
        AppDriver.draw(scheduler.getWindow().getDecorView());
        days.findViewHolderForAdapterPosition(weekdayAhead()).itemView.performClick();
        AppDriver.settle(scheduler);
        AppDriver.draw(scheduler.getWindow().getDecorView());
        SchedulerFragment schedule = (SchedulerFragment) ((FragmentActivity) scheduler).getSupportFragmentManager().findFragmentById(R.id.contentViewLayout);
        // Start and duration are read before the drag so the checks below can show that only the
        // end moved.
        int start = schedule.getStartTimeMinutes();
        int duration = schedule.getDurationMinutes();
        // Stretches the end by 60 minutes: start must stay the same and duration must grow by
        // exactly 60.
        dragEnd(scheduler, 60);
        assertEquals(start, schedule.getStartTimeMinutes());
        assertEquals(duration + 60, schedule.getDurationMinutes());
        scheduler.findViewById(R.id.next_button).performClick();
        Activity confirm = AppDriver.settle(scheduler);
        // The confirmation is expected to show the day as "MMM d, yyyy" and the range as "h:mm a -
        // h:mm a", both in US English.
        java.time.format.DateTimeFormatter hm = java.time.format.DateTimeFormatter.ofPattern("h:mm a", java.util.Locale.US);
        String day = java.time.LocalDate.now(java.time.ZoneId.of("Europe/Lisbon")).plusDays(weekdayAhead())
                .format(java.time.format.DateTimeFormatter.ofPattern("MMM d, yyyy", java.util.Locale.US));
        // The range runs from start to start plus the stretched duration; with start 540 and
        // duration 60 it reads "9:00 AM - 11:00 AM".
        String range = java.time.LocalTime.MIN.plusMinutes(start).format(hm) + " - " + java.time.LocalTime.MIN.plusMinutes(start + duration + 60).format(hm);
        String shown = AppDriver.texts(confirm).toString();
        // The price is 25 per hour for the stretched length, times 1.23, to two places: a
        // 60-minute duration grows to 120 minutes and gives 25 × 2 × 1.23 = €61.50.
        assertTrue(shown, shown.contains(day) && shown.contains(range) && shown.contains(String.format("€%.2f", 25 * (duration + 60) / 60.0 * 1.23)));
    }

    /** Draws the loading overlay (its completion tick animation runs only when drawn) until it's gone, then follows the app. */
    private static Activity afterLoadingScreen(Activity screen) throws Exception {
        // The overlay is a private field of GenericActivity, read by reflection because the screen
        // offers no accessor for it.
        Field overlay = GenericActivity.class.getDeclaredField("loadingScreen");
        overlay.setAccessible(true);
        // Runs at least 5 rounds even while the overlay is null, so an overlay that appears late
        // is still waited for, and at most 60 rounds, about 6 seconds of looper time.
        for (int i = 0; i < 60 && (i < 5 || overlay.get(screen) != null); i++) {
            if (overlay.get(screen) != null) AppDriver.draw((View) overlay.get(screen));
            // Each round moves the main looper's clock 100 ms and then sleeps 30 ms of real time
            // before the next check.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(30);
        }
        // Returns whatever screen the app has moved to once the overlay is gone, which may not be
        // the screen passed in.
        return AppDriver.settle(screen);
    }

    /** A desk booked for a day ahead from the desk listing, on the member's desk plan. */
    @Test
    public void bookASingleDesk() throws Exception {
        // Tapping a desk row leads straight to the confirmation, which is expected to offer the
        // member's plan.
        Activity confirm = tapFirstResource(AppDriver.listing(home, Workspace.BOOKING_TYPE_DESK));
        assertTrue(AppDriver.texts(confirm).toString(), AppDriver.texts(confirm).contains("Resident"));
        confirm.findViewById(R.id.confirmButton).performClick();
        afterLoadingScreen(confirm);
        Activity booking = AppDriver.find(RoomBookingDetailActivity.class);
        String shown = texts(booking.getWindow().getDecorView(), new ArrayList<>()).toString();
        // Paid from the plan, the booked desk must show a price of €0.00.
        assertTrue(shown, shown.contains("Open desks") && shown.contains("Resident") && shown.contains("€0.00"));
    }

    /** The desk's payment switched from the plan to the team's invoice. */
    @Test
    public void payADeskBookingOnTheTeamInvoice() throws Exception {
        Activity confirm = tapFirstResource(AppDriver.listing(home, Workspace.BOOKING_TYPE_DESK));
        ListView costs = confirm.findViewById(R.id.desk_booking_confirmation_cost_list_view);
        // Tapping the first cost row opens the list of payment choices.
        costs.performItemClick(costs.getAdapter().getView(0, null, costs), 0, 0);
        Activity plans = AppDriver.settle(confirm);
        ListView rows = plans.findViewById(R.id.selectionListView);
        String shown = texts(rows, new ArrayList<>()).toString();
        assertTrue(shown, shown.contains("Resident") && shown.contains("Add to invoice") && shown.contains("Add to teams invoice"));
        // Row 4 is the team invoice choice; picking it finishes the choices screen at once.
        rows.performItemClick(rows.getAdapter().getView(4, null, rows), 4, 4);
        assertTrue(plans.isFinishing());
        // Robolectric does not hand the result back on its own, so the finished screen's result is
        // given to the confirmation here.
        shadowOf(confirm).receiveResult(plans.getIntent(), Activity.RESULT_OK, shadowOf(plans).getResultIntent());
        AppDriver.settle(confirm);
        shown = texts(confirm.getWindow().getDecorView(), new ArrayList<>()).toString();
        // With the team invoice chosen, the price that was €0.00 on the plan becomes €24.60.
        assertTrue(shown, shown.contains("Add to teams invoice") && shown.contains("€24.60"));
        confirm.findViewById(R.id.confirmButton).performClick();
        afterLoadingScreen(confirm);
        Activity booking = AppDriver.find(RoomBookingDetailActivity.class);
        shown = texts(booking.getWindow().getDecorView(), new ArrayList<>()).toString();
        // The booking then shows "No plan", because the invoice and not the plan pays for it.
        assertTrue(shown, shown.contains("Open desks") && shown.contains("No plan") && shown.contains("€24.60"));
    }

    /** The desk list of the Old Town's window bay: the location picked on Home, the area tapped on the desk listing, then "edit". */
    private Activity windowBayDesks() {
        // Tapping the venue name on Home opens the location picker.
        home.findViewById(R.id.venueNameTextView).performClick();
        Activity pick = AppDriver.settle(home);
        // The picker's list is unrolled first so the location's row exists when it is tapped by
        // its text.
        AppDriver.unroll(pick, R.id.recyclerView);
        AppDriver.tap(pick, "Harbour Works Old Town");
        // Passes the picker's result code and intent back to Home by hand; Home then shows that
        // location's listings.
        shadowOf(home).receiveResult(pick.getIntent(), shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
        Activity confirm = tapFirstResource(AppDriver.listing(home, Workspace.BOOKING_TYPE_DESK));
        // The edit button on the desk confirmation opens the area's desk selection, which the
        // helper returns.
        confirm.findViewById(R.id.editButton).performClick();
        return AppDriver.settle(confirm);
    }

    private static String deskName(RecyclerView desks, int row) {
        // Uses the attached child at that index, not the adapter position, so it relies on the
        // list having been unrolled from the top.
        return ((TextView) desks.getChildAt(row).findViewById(R.id.textView)).getText().toString();
    }

    /** A second desk of the area checked beside the one offered, both booked at once, and listed in My bookings. */
    @Test
    public void bookSeveralDesksInAnArea() throws Exception {
        Activity select = windowBayDesks();
        RecyclerView desks = AppDriver.unroll(select, R.id.desksRecyclerView);
        String first = deskName(desks, 0);
        String second = deskName(desks, 1);
        // Row 0 is the desk already offered; tapping row 1 adds the second desk of the area.
        desks.getChildAt(1).performClick();
        select.findViewById(R.id.confirmButton).performClick();
        Activity confirm = AppDriver.settle(select);
        List<String> shown = texts(confirm.getWindow().getDecorView(), new ArrayList<>());
        // Both desk names must show, and the total must be €49.20, which is 2 × €24.60.
        assertTrue(shown.toString(), shown.contains(first) && shown.contains(second) && shown.contains("€49.20"));
        confirm.findViewById(R.id.confirmButton).performClick();
        afterLoadingScreen(confirm);
        // Reads the member's active desk bookings straight from the server to prove both desks
        // were stored, not only shown.
        String stored = AppDriver.api("bookings/?booked_as=desk&time_filter=active");
        assertTrue(stored, stored.contains("\"ws_name\":\"" + first + "\"") && stored.contains("\"ws_name\":\"" + second + "\""));
        // After booking, the app is expected to land on My bookings, where both desks must be
        // listed.
        String mine = texts(AppDriver.find(MyRoomBookingsActivity.class).getWindow().getDecorView(), new ArrayList<>()).toString();
        assertTrue(mine, mine.contains(first) && mine.contains(second));
    }

    /** Rule: a desk of the area that another member holds for the day is left out of the area's desk list. */
    @Test
    public void aDeskTakenInTheAreaIsNotOffered() throws Exception {
        // The other member books workspace 3214 from midnight of the listing's day, Lisbon time,
        // for 2 × 86400 = 172800 seconds, which is two whole days.
        samBooks(3214, java.time.LocalDate.now(java.time.ZoneId.of("Europe/Lisbon")).plusDays(AppDriver.weekdayAhead(1)).atStartOfDay(java.time.ZoneId.of("Europe/Lisbon")).toEpochSecond(), 2 * 86400);
        String desks = texts(AppDriver.unroll(windowBayDesks(), R.id.desksRecyclerView), new ArrayList<>()).toString();
        // The rest of the area is still offered, while the desk booked above must be missing from
        // the list.
        assertTrue(desks, desks.contains("Window bay desk 3") && !desks.contains("Window bay desk 4"));
    }

    /** The create form of "Schedule a meeting" from the More tab's menu. */
    private Activity scheduleForm() {
        ((com.aurelhubert.ahbottomnavigation.AHBottomNavigation) home.findViewById(R.id.navigation)).setCurrentItem(3);
        // Item 3 of the bottom navigation is the More tab, whose menu holds the schedule entry.
        AppDriver.settle(home);
        RecyclerView menu = home.findViewById(R.id.navList);
        // The menu gets a 1080 × 20000 layout so that every row becomes an attached child the loop
        // can reach.
        menu.measure(0, 0);
        menu.layout(0, 0, 1080, 20000);
        // Every row whose texts include the schedule label is clicked, not only the first one
        // found.
        for (int i = 0; i < menu.getChildCount(); i++) {
            if (texts(menu.getChildAt(i), new ArrayList<>()).contains(home.getString(R.string.drawer_item_schedule))) menu.getChildAt(i).performClick();
        }
        // Returns the create form that the menu entry opened.
        return AppDriver.settle(home);
    }

    /** The create form of "Schedule a meeting", titled, and the recommendations it leads to. */
    private Activity recommendations(String title) throws Exception {
        return recommendations(scheduleForm(), title);
    }

    private static Activity recommendations(Activity create, String title) throws Exception {
        ((EditText) create.findViewById(R.id.scheduleCreateEditText)).setText(title);
        // Waits out the loading overlay that the search starts, so the screen returned is the list
        // of recommendations.
        create.findViewById(R.id.scheduleCreateNextButton).performClick();
        return afterLoadingScreen(create);
    }

    private static String slot(ListView slots, int row) {
        // The first visible text of the row's fresh view is taken as the slot's label.
        return texts(slots.getAdapter().getView(row, null, slots), new ArrayList<>()).get(0);
    }

    /** A meeting titled on the create form, the first free slot of the server's free/busy booked from the confirmation;
     * the next search leaves that time out, as the member is busy then. */
    @Test
    public void scheduleAMeetingFromARecommendation() throws Exception {
        Activity recommend = recommendations("Roadmap sync");
        ListView slots = recommend.findViewById(R.id.itemsListView);
        // The first slot's label is kept, both to find it on the confirmation and to compare it
        // with the later search.
        String first = slot(slots, 0);
        slots.performItemClick(slots.getAdapter().getView(0, null, slots), 0, 0);
        Activity confirm = afterLoadingScreen(recommend);
        // Idles 800 ms of looper time, past the 700 ms delay, so the room check has run before the
        // screen is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800)); // the room pager's validation runs after 700 ms
        String shown = texts(confirm.getWindow().getDecorView(), new ArrayList<>()).toString();
        assertTrue(shown, shown.contains("Roadmap sync") && shown.contains(first) && shown.contains("Tagus Room"));
        confirm.findViewById(R.id.scheduleConfirmationNextButton).performClick();
        afterLoadingScreen(confirm);
        shown = texts(AppDriver.find(RoomBookingDetailActivity.class).getWindow().getDecorView(), new ArrayList<>()).toString();
        assertTrue(shown, shown.contains("Roadmap sync") && shown.contains("Tagus Room"));

        // A second search, on a new form; the first slot offered must not be the time just booked.
        slots = recommendations("Follow-up").findViewById(R.id.itemsListView);
        assertFalse(first, first.equals(slot(slots, 0)));     // the booked time is busy now
    }

    /** Rule: a meeting that runs until the location closes (a 12-hour day at the Docks) is still offered its free rooms. */
    @Test
    public void aMeetingUntilClosingTimeIsOfferedARoom() throws Exception {
        Activity create = scheduleForm();
        ListView options = create.findViewById(R.id.itemsListView);
        // Row 1 of the form's options opens the duration picker, shown under the tag "dialog".
        options.performItemClick(options.getChildAt(1), 1, 1);
        AppDriver.settle(create);
        NumberPickerDialogFragment durations = dialog(create, "dialog");
        NumberPicker picker = durations.getView().findViewById(R.id.durationPicker);
        // Chooses the picker entry whose label equals the app's own text for 720 minutes, so the
        // test needs no fixed index into the list.
        picker.setValue(java.util.Arrays.asList(picker.getDisplayedValues()).indexOf(AppUtil.durationLongStringOneDigit(create, 720)));
        // Calling onScrollStateChange with SCROLL_STATE_IDLE stands for the end of a scroll, which
        // is when the dialog takes the picker's value.
        durations.onScrollStateChange(picker, NumberPicker.OnScrollListener.SCROLL_STATE_IDLE);
        durations.getView().findViewById(R.id.dialogOKButton).performClick();
        AppDriver.settle(create);
        ListView slots = recommendations(create, "Workshop day").findViewById(R.id.itemsListView);
        // A 12-hour meeting whose first slot ends at 8:00 PM runs right up to the closing time.
        assertTrue(slot(slots, 0), slot(slots, 0).contains("8:00 PM"));     // ends as the Docks close
        slots.performItemClick(slots.getAdapter().getView(0, null, slots), 0, 0);
        // The slot list belongs to the recommendations screen, so its context is the screen that
        // waits for the loading overlay.
        Activity confirm = afterLoadingScreen((Activity) slots.getContext());
        String shown = AppDriver.texts(confirm).toString();
        // Either room may be offered; what counts is that rooms are listed and no room error
        // appears.
        assertTrue(shown, (shown.contains("Tagus Room") || shown.contains("Crane Room")) && !shown.contains("Available rooms error"));
    }

    /** A team member invited on the meeting's create form stays on its invitees row, in place of the prompt, as the form scrolls. */
    @Test
    public void inviteSomeoneOnTheMeetingForm() {
        // Grants contacts access up front so the invitees screen can open without a permission
        // prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        Activity create = scheduleForm();
        // Before anyone is invited, the invitees row shows its prompt text.
        assertTrue(AppDriver.texts(create).toString(), AppDriver.texts(create).contains(create.getString(R.string.ScheduleCreate_addInvitees)));
        ListView options = create.findViewById(R.id.itemsListView);
        // Row 0 of the options is the invitees row, which opens the invitees screen.
        options.getChildAt(0).performClick();
        Activity invitees = AppDriver.settle(create);
        // The invited team member's name must then replace the prompt on the row.
        AppDriver.invite(create, invitees, "Sam");
        AppDriver.settle(create);
        // Scrolling down and back makes the list bind the invitees row again, which checks that
        // the name survives a fresh bind.
        options.scrollListBy(100);      // the member scrolls the options down and back: the invitees row is drawn again
        options.scrollListBy(-100);
        AppDriver.settle(create);
        String shown = AppDriver.texts(create).toString();
        assertTrue(shown, shown.contains("Sam") && !shown.contains(create.getString(R.string.ScheduleCreate_addInvitees)));
    }

    /** The listing narrowed by capacity and by title, then the clear chip shows every room again. */
    @Test
    public void filterRoomsByCapacityAndTitleThenClear() {
        Activity listing = AppDriver.listing(home, Workspace.BOOKING_TYPE_ROOM);
        // With no filter set, both rooms are listed.
        assertTrue(rows(listing), rows(listing).contains("Tagus Room") && rows(listing).contains("Crane Room"));

        chip(listing, 2);
        BookingCapacityFilterFragment capacity = dialog(listing, "capacity_filter_dialog_fragment");
        NumberPicker picker = capacity.getView().findViewById(R.id.capacityPicker);
        // Picker value 4 is a capacity of 4 people, after which only the larger room may stay.
        picker.setValue(4); // 1 any, then 2, 3, 4, 5 ...
        // As with durations, the idle scroll state makes the dialog take the picker's value before
        // Done is pressed.
        capacity.onScrollStateChange(picker, NumberPicker.OnScrollListener.SCROLL_STATE_IDLE);
        AppDriver.settle(listing);
        capacity.getView().findViewById(R.id.doneButton).performClick();
        AppDriver.settle(listing);
        assertTrue(rows(listing), rows(listing).contains("Tagus Room") && !rows(listing).contains("Crane Room"));

        // Chip 0 clears the capacity filter first, so the title search below is checked on its
        // own.
        chip(listing, 0);
        chip(listing, 3);
        DialogFragment more = dialog(listing, "more_filter_dialog_fragment");
        ((EditText) more.getView().findViewById(R.id.searchTitleEdit)).setText("crane");
        AppDriver.settle(listing);
        more.getView().findViewById(R.id.doneButton).performClick();
        AppDriver.settle(listing);
        assertTrue(rows(listing), !rows(listing).contains("Tagus Room") && rows(listing).contains("Crane Room"));

        // The clear chip removes the title filter too, and both rooms come back.
        chip(listing, 0);
        assertTrue(rows(listing), rows(listing).contains("Tagus Room") && rows(listing).contains("Crane Room"));
    }
}
