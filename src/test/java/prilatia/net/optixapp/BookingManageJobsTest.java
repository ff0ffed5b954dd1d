package prilatia.net.optixapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ListView;
import android.widget.ScrollView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.DayOfWeek;
import java.time.Duration;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import prilatia.net.optixapp.activities.GenericActivity;
import prilatia.net.optixapp.activities.HomeActivity;
import prilatia.net.optixapp.activities.bookings.BookingSchedulerActivity;
import prilatia.net.optixapp.activities.bookings.MyRoomBookingsActivity;
import prilatia.net.optixapp.activities.bookings.RoomBookingDetailActivity;
import prilatia.net.optixapp.bookings.active.ActiveBookingBottomSheetFragment;
import prilatia.net.optixapp.api.APIAuthService;
import prilatia.net.optixapp.dataModels.BookingInfo;
import prilatia.net.optixapp.dataModels.Workspace;
import prilatia.net.optixapp.utilities.OptixNavUtils;
import prilatia.net.optixapp.widgets.SchedulerGridView;
import prilatia.net.optixapp.widgets.SchedulerSelectionBoxView;

/** Managing a booking once it is made (view, answer, cancel, end, edit, invite, extend), against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class BookingManageJobsTest {
    private static final int TAGUS_ROOM = 3101;
    private static final int FIXED_DESK_1 = 3202;
    private static final int FIXED_DESK_2 = 3203;
    private HomeActivity home;

    /** Token and id of each booking a test made: cancelled afterwards, so the next test's tray and slots start clear. */
    private final List<String[]> made = new ArrayList<>();

    @After
    public void endProcess() throws Exception {
        AppDriver.endProcess();
        for (String[] booking : made) call(booking[0], "bookings/cancel/", "booking_id=" + booking[1]);
    }

    /** Signs Jamie (member 202) in from the start screen and lands on Home. */
    private void signIn() {
        AppDriver.signIn("jamie.rivera@bluefin.example", "bluefin-jamie");
        home = AppDriver.find(HomeActivity.class);
    }


    /** Calls the stand-in server as the signed-in member (how the state a job starts from is made); returns its "response". */
    private static JSONObject call(String token, String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + AppDriver.server().port() + "/api/" + path).openConnection();
        if (token != null) c.setRequestProperty("access_token", token);
        if (form != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = c.getOutputStream()) { out.write(form.getBytes(StandardCharsets.UTF_8)); }
        }
        try (Scanner in = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A")) {
            return new JSONObject(in.next()).optJSONObject("response");
        }
    }

    private static String me() {
        return APIAuthService.getAccessToken(RuntimeEnvironment.getApplication());
    }

    private static String jamie() throws Exception {
        return tokenOf("jamie.rivera@bluefin.example", "bluefin-jamie");
    }

    private static String tokenOf(String email, String password) throws Exception {
        return call(null, "auth/login/", "email=" + email + "&password=" + password).getString("access_token");
    }

    /** Books the workspace as the member with that token on a Monday at least that many days ahead at the hour (Lisbon); days -1 starts it
     * in this quarter hour, -2 75 minutes after that. */
    private int book(String token, int wsId, int days, int hour, int minutes, String title, String... invitees) throws Exception {
        ZonedDateTime lisbon = ZonedDateTime.now(ZoneId.of("Europe/Lisbon"));
        long start = days < 0 ? lisbon.toEpochSecond() / 900 * 900 - (days + 1) * 75 * 60
                : lisbon.plusDays(days).with(TemporalAdjusters.nextOrSame(DayOfWeek.MONDAY)).withHour(hour).withMinute(0).withSecond(0).toEpochSecond();
        StringBuilder form = new StringBuilder("start=" + start + "&duration=" + minutes * 60 + "&ws_id[0]=" + wsId + "&title=" + title.replace(' ', '+'));
        for (int i = 0; i < invitees.length; i++) form.append("&participants[").append(i).append("]=").append(invitees[i]);
        int id = call(token, "bookings/create/", form.toString()).getJSONArray("bookings").getJSONObject(0).getInt("booking_id");
        made.add(new String[]{token, String.valueOf(id)});
        return id;
    }

    private static JSONObject booking(int id) throws Exception {
        return call(me(), "bookings/get/" + id + "/", null);
    }

    /** Opens My bookings (rooms or desks) and taps the booking with that title in the tab on screen. */
    private Activity openBooking(String type, String title) {
        OptixNavUtils.Bookings.showMyBookings(home, type);
        Activity mine = AppDriver.settle(home);
        for (ListView list : views(mine.getWindow().getDecorView(), ListView.class, new ArrayList<ListView>())) {
            ListAdapter adapter = list.getAdapter();
            for (int i = 0; list.isShown() && i < adapter.getCount(); i++) {
                if (adapter.getItem(i) instanceof BookingInfo && title.equals(((BookingInfo) adapter.getItem(i)).bookingTitle)) {
                    list.performItemClick(list, i, i);
                    return AppDriver.settle(mine);
                }
            }
        }
        throw new AssertionError(title + " not in My bookings");
    }

    private static <T extends View> List<T> views(View view, Class<T> type, List<T> out) {
        if (type.isInstance(view)) out.add(type.cast(view));
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) views(((ViewGroup) view).getChildAt(i), type, out);
        return out;
    }

    private static void confirmDialog() {
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Draws the loading overlay (its completion tick animation runs only when drawn) until it's gone, then follows the app. */
    private static Activity afterLoadingScreen(Activity screen) throws Exception {
        Field overlay = GenericActivity.class.getDeclaredField("loadingScreen");
        overlay.setAccessible(true);
        for (int i = 0; i < 60 && (i < 5 || overlay.get(screen) != null); i++) {
            View view = (View) overlay.get(screen);
            if (view != null) AppDriver.draw(view);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(30);
        }
        return AppDriver.settle(screen);
    }

    /** Types into the text dialog that is open and presses OK. */
    private static void enterInDialog(String text) {
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.dialogEditTextView)).setText(text);
        dialog.findViewById(R.id.dialogOKButton).performClick();
    }

    /** The booking's edit screen, reached from its detail screen. */
    private Activity edit(String title) {
        Activity detail = openBooking(Workspace.BOOKING_TYPE_ROOM, title);
        detail.findViewById(R.id.booking_detail_fab).performClick();
        return AppDriver.settle(detail);
    }

    /** The active booking tray's fragment on screen, once the tray has loaded. */
    private static View tray(Activity screen) {
        for (Fragment f : ((FragmentActivity) screen).getSupportFragmentManager().getFragments()) {
            if (f instanceof ActiveBookingBottomSheetFragment) return f.getView();
        }
        throw new AssertionError("no active booking tray");
    }

    /** The extend dialog's rows as the member sees them, after it priced the options. */
    private static RecyclerView extendOptions(Activity screen) {
        Activity settled = AppDriver.settle(screen);
        DialogFragment dialog = (DialogFragment) ((FragmentActivity) settled).getSupportFragmentManager().findFragmentByTag("extendBooking");
        RecyclerView list = dialog.getDialog().findViewById(R.id.extend_booking_list_layout);
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1000, list.getMeasuredHeight());
        return list;
    }

    private static String rowText(RecyclerView list, int position) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.titleTextView)).getText().toString();
    }

    /** The organiser opens a booking from My bookings and cancels it. */
    @Test
    public void viewAndCancelABooking() throws Exception {
        int id = book(jamie(), TAGUS_ROOM, 3, 10, 60, "Budget talk");
        signIn();
        Activity detail = openBooking(Workspace.BOOKING_TYPE_ROOM, "Budget talk");
        assertTrue(AppDriver.texts(detail).contains("Tagus Room"));
        detail.findViewById(R.id.booking_detail_cancel_booking_button).performClick();
        confirmDialog();
        afterLoadingScreen(detail);
        assertTrue(detail.isFinishing());
        assertEquals(detail.getString(R.string.activityBookingDetailActivity_cancel_toast), ShadowToast.getTextOfLatestToast());
        assertEquals(4, booking(id).getInt("status"));
    }

    /** Rule: a cancel that never reaches the server says the booking could not be cancelled, and the booking stays. */
    @Test
    public void aCancelThatFailsSaysSo() throws Exception {
        int id = book(jamie(), TAGUS_ROOM, 3, 12, 60, "Retro");
        signIn();
        Activity detail = openBooking(Workspace.BOOKING_TYPE_ROOM, "Retro");
        AppDriver.server().dropNext("bookings/cancel", 50);
        try {
            detail.findViewById(R.id.booking_detail_cancel_booking_button).performClick();
            confirmDialog();
            afterLoadingScreen(detail);
        } finally {
            AppDriver.server().dropNext("bookings/cancel", 0);
        }
        List<String> shown = AppDriver.texts(detail);
        assertTrue(shown.toString(), shown.contains(detail.getString(R.string.FeedFragment_booking_cancel_failed)));
        assertEquals(1, booking(id).getInt("status"));
    }

    /** An invitee answers not going, maybe and going; the organiser's booking keeps each answer. */
    @Test
    public void answerAnInvitation() throws Exception {
        int id = book(tokenOf("alex.morgan@harbourworks.example", "harbour-admin"), TAGUS_ROOM, 3, 16, 60, "Community lunch", "jamie.rivera@bluefin.example");
        signIn();
        Activity detail = openBooking(Workspace.BOOKING_TYPE_ROOM, "Community lunch");
        assertTrue(detail.findViewById(R.id.booking_detail_cancel_booking_button).getVisibility() != View.VISIBLE);
        int[] buttons = {R.id.notGoingButton, R.id.maybeButton, R.id.goingButton};
        int[] statuses = {3, 4, 2};
        for (int i = 0; i < buttons.length; i++) {
            detail.findViewById(buttons[i]).performClick();
            AppDriver.settle(detail);
            assertEquals(statuses[i], booking(id).getJSONObject("invitation").getInt("status"));
        }
    }

    /** The organiser edits a booking's title and notes and saves them. */
    @Test
    public void editABookingsTitleAndNotes() throws Exception {
        int id = book(jamie(), TAGUS_ROOM, 3, 12, 60, "Planning");
        signIn();
        Activity edit = edit("Planning");
        edit.findViewById(R.id.booking_confirmation_title_row).performClick();
        enterInDialog("Quarterly planning");
        edit.findViewById(R.id.booking_confirmation_notes_row).performClick();
        enterInDialog("Bring the roadmap");
        edit.findViewById(R.id.room_booking_edit_save_button).performClick();
        afterLoadingScreen(edit);
        AppDriver.find(MyRoomBookingsActivity.class);
        JSONObject saved = booking(id);
        assertEquals("Quarterly planning", saved.getString("title"));
        assertEquals("Bring the roadmap", saved.getString("body"));
    }

    /** The organiser moves a booking an hour later on the scheduler its time row opens, and saves it. */
    @Test
    public void changeABookingsTime() throws Exception {
        int id = book(jamie(), TAGUS_ROOM, 3, 10, 60, "Standup");
        signIn();
        long start = booking(id).getLong("check_in_timestamp");
        Activity edit = edit("Standup");
        edit.findViewById(R.id.room_booking_edit_datetime_row).performClick();
        Activity scheduler = AppDriver.settle(edit);
        dragSelection(scheduler, 60);
        scheduler.findViewById(R.id.action_button_room_save).performClick();
        shadowOf(edit).receiveResult(scheduler.getIntent(), shadowOf(scheduler).getResultCode(), shadowOf(scheduler).getResultIntent());
        AppDriver.settle(edit);
        edit.findViewById(R.id.room_booking_edit_save_button).performClick();
        afterLoadingScreen(edit);
        JSONObject saved = booking(id);
        assertEquals(start + 3600, saved.getLong("check_in_timestamp"));
        assertEquals(start + 7200, saved.getLong("check_out_timestamp"));
    }

    /** Scrolls the scheduler to the selection, as the member would, then drags the selection down by the given minutes. */
    private static void dragSelection(Activity scheduler, int minutes) {
        ScrollView scroll = scheduler.findViewById(R.id.scrollView);
        ViewGroup content = scheduler.findViewById(R.id.scrollViewContentLayout);
        SchedulerGridView grid = (SchedulerGridView) content.getChildAt(0);
        SchedulerSelectionBoxView box = (SchedulerSelectionBoxView) content.getChildAt(1);
        AppDriver.draw(scheduler.getWindow().getDecorView());
        scroll.scrollTo(0, box.getTopThumbCenter().y - (int) grid.getSubIntervalHeight());
        AppDriver.draw(scheduler.getWindow().getDecorView());
        float x = (grid.getGridX1() + grid.getGridX2()) / 2f, y = (box.getTopThumbCenter().y + box.getBottomThumbCenter().y) / 2f - scroll.getScrollY();
        float dy = grid.getSubIntervalHeight() * minutes / 15f;
        long t = SystemClock.uptimeMillis();
        scroll.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        scroll.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_MOVE, x, y + dy / 2, 0));
        scroll.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_UP, x, y + dy, 0));
        AppDriver.draw(scheduler.getWindow().getDecorView());
    }

    /** A room booked on the next weekday at the offered time, with notes, paid with another choice from the plan list. */
    @Test
    public void bookARoomWithNotesOnAnotherPlan() throws Exception {
        signIn();
        Activity confirm = AppDriver.roomConfirmation(home);
        confirm.findViewById(R.id.booking_confirmation_notes_row).performClick();
        enterInDialog("Projector needed");
        ListView costs = confirm.findViewById(R.id.booking_confirmation_cost_list_view);
        costs.performItemClick(costs.getAdapter().getView(0, null, costs), 0, 0);
        Activity plans = AppDriver.settle(confirm);
        ListView rows = plans.findViewById(R.id.selectionListView);
        rows.performItemClick(rows.getAdapter().getView(4, null, rows), 4, 4);
        shadowOf(confirm).receiveResult(plans.getIntent(), shadowOf(plans).getResultCode(), shadowOf(plans).getResultIntent());
        AppDriver.settle(confirm);
        confirm.findViewById(R.id.booking_confirmation_book_button).performClick();
        afterLoadingScreen(confirm);
        int id = ((BookingInfo) AppDriver.find(RoomBookingDetailActivity.class).getIntent().getParcelableExtra("booking")).bookingId;
        made.add(new String[]{me(), String.valueOf(id)});
        JSONObject saved = booking(id);
        assertEquals("Projector needed", saved.getString("body"));
        assertEquals("organization", saved.getString("invoice_type"));
    }

    /** Rule: a scheduler reopened on a booking spec that the planner no longer holds (as Android restores the screen in a new
     * process, whose planner starts empty) tells the member the booking expired and goes back Home. */
    @Test
    public void anExpiredBookingSpecGoesBackHome() {
        signIn();
        Activity after = AppDriver.launch(BookingSchedulerActivity.class, BookingSchedulerActivity.getStartingIntent(home, 1700000000));
        assertEquals(home.getString(R.string.bookincPlanner_spec_expired_description), ShadowToast.getTextOfLatestToast());
        assertTrue(after instanceof HomeActivity);
    }

    /** The organiser invites a member found by name to a booking. */
    @Test
    public void inviteSomeoneToABooking() throws Exception {
        int id = book(jamie(), TAGUS_ROOM, 3, 14, 60, "Interview");
        signIn();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        Activity edit = edit("Interview");
        edit.findViewById(R.id.room_booking_edit_invitees_section_row).performClick();
        Activity invitees = AppDriver.settle(edit);
        AppDriver.invite(edit, invitees, "Sam");
        edit.findViewById(R.id.room_booking_edit_save_button).performClick();
        afterLoadingScreen(edit);
        JSONObject participant = booking(id).getJSONArray("participants").getJSONObject(0);
        assertEquals("sam.taylor@bluefin.example", participant.getString("email"));
    }

    /** The tray shows the booking under way; the organiser extends it by 15 minutes, then ends it. */
    @Test
    public void extendAndEndTheActiveBooking() throws Exception {
        int id = book(jamie(), FIXED_DESK_1, -1, 0, 60, "Heads down");
        signIn();
        long checkout = booking(id).getLong("check_out_timestamp");
        OptixNavUtils.Bookings.showMyBookings(home, Workspace.BOOKING_TYPE_DESK);
        Activity mine = AppDriver.settle(home);
        assertEquals("Fixed desk 1", ((TextView) tray(mine).findViewById(R.id.wsName)).getText().toString());
        tray(mine).findViewById(R.id.extendBookingButton).performClick();
        RecyclerView options = extendOptions(mine);
        options.findViewHolderForAdapterPosition(0).itemView.performClick();
        AppDriver.settle(mine);
        assertEquals(checkout + 15 * 60, booking(id).getLong("check_out_timestamp"));

        tray(mine).findViewById(R.id.endBookingButton).performClick();
        confirmDialog();
        AppDriver.settle(mine);
        assertTrue(booking(id).getLong("check_out_timestamp") <= System.currentTimeMillis() / 1000 + 60);
    }

    /** The server's validate refuses an extension that runs into the next booking of the desk: those options show as not available. */
    @Test
    public void extendingIntoTheNextBookingIsRefused() throws Exception {
        int id = book(jamie(), FIXED_DESK_2, -1, 0, 60, "Calls");
        book(jamie(), FIXED_DESK_2, -2, 0, 60, "Next");
        signIn();
        OptixNavUtils.Bookings.showMyBookings(home, Workspace.BOOKING_TYPE_DESK);
        Activity mine = AppDriver.settle(home);
        tray(mine).findViewById(R.id.extendBookingButton).performClick();
        RecyclerView options = extendOptions(mine);
        String notAvailable = mine.getString(R.string.extend_booking_not_available);
        assertTrue(rowText(options, 0).startsWith("Until"));
        assertEquals(notAvailable, rowText(options, 1));
        assertEquals(notAvailable, rowText(options, 2));
        assertTrue(booking(id).getLong("check_out_timestamp") > 0);
    }
}
