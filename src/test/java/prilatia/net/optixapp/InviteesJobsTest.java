/*
 * Robolectric tests that book a room with one invitee chosen in the invitee picker, then read the
 * booking back from the server to check who was invited. Setup signs a member in, grants contacts
 * permission and registers PhoneContacts under the contacts authority, so the picker's contact
 * queries are answered from its fixed rows. The helpers are called in order: confirmation titles a
 * booking, pick opens the picker and types, and pickAndBook taps a suggestion, returns the
 * picker's result, books and finds the stored booking by its title.
 */
package prilatia.net.optixapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;
import android.widget.ListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import prilatia.net.optixapp.activities.GenericActivity;
import prilatia.net.optixapp.activities.HomeActivity;
import prilatia.net.optixapp.activities.bookings.BookingInviteesActivity;
import prilatia.net.optixapp.activities.bookings.RoomBookingDetailActivity;
import prilatia.net.optixapp.activities.bookings.comfirmation.contacts.ContactItem;

/** A room booked with invitees picked from the team and from the phone's contacts. */
@RunWith(RobolectricTestRunner.class)
public class InviteesJobsTest {

    /** The phone's contacts, as the device's contacts provider answers the app's three queries: {id, given, family, e-mail or null}. */
    public static class PhoneContacts extends ContentProvider {
        /**
         * The second person has no e-mail, so the address query returns no row for them and the
         * picker never offers them.
         */
        static final String[][] PEOPLE = {{"1", "Pat", "Quinn", "pat.quinn@mail.example"}, {"2", "Pat", "Ortiz", null}};

        /**
         * Picks the answer from the URI path. A path starting "contacts" is a name search, which
         * returns {id, display name, null, null} in the caller's projection. A single-segment path
         * returns one person's names, keyed by the id in args[0]. A two-segment path returns that
         * person's e-mail with type 1, and only when there is one.
         */
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            List<String> path = uri.getPathSegments();
            MatrixCursor c = new MatrixCursor(path.get(0).equals("contacts") ? projection : new String[]{"contact_id", "data1", "data2", "data3"});
            // With no third path segment the filter is empty, and every name contains "", so all
            // people match. "contacts/filter/Pat" becomes "pat", which matches both rows.
            String filter = path.size() > 2 ? path.get(2).toLowerCase() : "";
            for (String[] p : PEOPLE) {
                if (path.get(0).equals("contacts") && (p[1] + " " + p[2]).toLowerCase().contains(filter)) c.addRow(new Object[]{p[0], p[1] + " " + p[2], null, null});
                else if (path.size() == 1 && p[0].equals(args[0])) c.addRow(new Object[]{p[0], p[1] + " " + p[2], p[1], p[2]});
                else if (path.size() == 2 && p[0].equals(args[0]) && p[3] != null) c.addRow(new Object[]{p[0], p[3], 1, null});
            }
            return c;
        }
        /**
         * Only query answers anything; the write methods change nothing and report that nothing
         * was changed.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Before
    public void signIn() {
        AppDriver.signIn("jamie.rivera@bluefin.example", "bluefin-jamie");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        // Registered after the permission grant, under the platform contacts authority, so the
        // app's ContentResolver queries for contacts reach PhoneContacts.
        Robolectric.setupContentProvider(PhoneContacts.class, "com.android.contacts");
    }

    @After
    public void endProcess() {
        AppDriver.endProcess();
    }

    /** The room confirmation screen for the first free slot of the first room on the next Monday to Thursday, titled. */
    private static Activity confirmation(String title) {
        Activity confirm = AppDriver.roomConfirmation(AppDriver.find(HomeActivity.class));
        confirm.findViewById(R.id.booking_confirmation_title_row).performClick();
        // The title row opens its dialog through the main looper, so the looper is drained before
        // the latest dialog is read.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.dialogEditTextView)).setText(title);
        dialog.findViewById(R.id.dialogOKButton).performClick();
        return confirm;
    }

    /** Opens the invitee picker from the confirmation screen, types the text and returns the suggestions shown. */
    private static ListView pick(Activity confirm, String typed) {
        confirm.findViewById(R.id.invitees_flexbox).performClick();
        // settle is expected to return the picker activity that the tap just started.
        Activity invitees = AppDriver.settle(confirm);
        ((EditText) invitees.findViewById(R.id.input_invitee_name)).setText(typed);
        // A second settle lets the suggestions list refilter for the typed text before it is
        // returned.
        AppDriver.settle(invitees);
        return invitees.findViewById(R.id.activity_add_invitees_suggestions_list);
    }

    /** Taps the suggestion, finishes the picker and hands its result back; books, and returns the booking stored on the server. */
    private static JSONObject pickAndBook(Activity confirm, ListView suggestions, int row, String title) throws Exception {
        suggestions.performItemClick(suggestions, row, row);
        // The list's context is the picker activity, so its IME action and result can be reached
        // from the list alone.
        Activity invitees = (Activity) suggestions.getContext();
        ((EditText) invitees.findViewById(R.id.input_invitee_name)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        // Robolectric does not route a finished activity's result back, so the picker's result
        // code and intent are handed to the confirmation screen by hand.
        shadowOf(confirm).receiveResult(invitees.getIntent(), shadowOf(invitees).getResultCode(), shadowOf(invitees).getResultIntent());
        confirm.findViewById(R.id.booking_confirmation_book_button).performClick();
        // The private loadingScreen field of GenericActivity is read by reflection; while it is
        // non-null the booking request is still in flight.
        Field overlay = GenericActivity.class.getDeclaredField("loadingScreen");
        overlay.setAccessible(true);
        // Runs at least 5 rounds and at most 60, and stops early once the overlay is gone. Each
        // round advances the main looper 100 ms and sleeps 30 ms of real time, so work off the
        // main thread can finish.
        for (int i = 0; i < 60 && (i < 5 || overlay.get(confirm) != null); i++) {
            if (overlay.get(confirm) != null) AppDriver.draw((View) overlay.get(confirm));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(30);
        }
        AppDriver.settle(confirm);
        // Lists the member's active bookings from the server and returns the first one whose title
        // matches. A title that is missing fails the test and prints the whole list.
        JSONArray mine = new JSONObject(AppDriver.api("bookings/?time_filter=active")).getJSONObject("response").getJSONArray("bookings");
        for (int i = 0; i < mine.length(); i++) if (title.equals(mine.getJSONObject(i).optString("title"))) return mine.getJSONObject(i);
        throw new AssertionError(title + " not booked: " + mine);
    }

    private static List<String> emails(ListView list) {
        List<String> out = new ArrayList<>();
        // Every suggestion is a ContactItem. The first row carries an empty address, as the
        // assertions' leading ", " shows, so the tests tap row 1 for the first real invitee.
        for (int i = 0; i < list.getAdapter().getCount(); i++) out.add(((ContactItem) list.getAdapter().getItem(i)).getEmailAddress());
        return out;
    }

    /** Before anything is typed the picker suggests the member's team (less the member): Sam is invited from it. */
    @Test
    public void inviteATeamMember() throws Exception {
        Activity confirm = confirmation("Team sync");
        ListView suggestions = pick(confirm, "");
        assertEquals("[, sam.taylor@bluefin.example]", emails(suggestions).toString());
        JSONObject booking = pickAndBook(confirm, suggestions, 1, "Team sync");
        assertEquals("sam.taylor@bluefin.example", booking.getJSONArray("participants").getJSONObject(0).getString("email"));
    }

    /** A phone contact found by name is invited by its e-mail (the booking's invitees list shows it); a contact without an e-mail is not offered. */
    @Test
    public void inviteAPhoneContact() throws Exception {
        Activity confirm = confirmation("Supplier visit");
        ListView suggestions = pick(confirm, "Pat");
        // "Pat" matches both contacts by name, but only the one with an e-mail appears after the
        // empty first row.
        assertEquals("[, pat.quinn@mail.example]", emails(suggestions).toString());
        JSONObject booking = pickAndBook(confirm, suggestions, 1, "Supplier visit");
        assertEquals("pat.quinn@mail.example", booking.getJSONArray("participants").getJSONObject(0).getString("email"));
        // The booking's detail screen is checked to confirm that its invitees list shows the
        // address.
        Activity detail = AppDriver.find(RoomBookingDetailActivity.class);
        detail.findViewById(R.id.booking_detail_invitees_layout_holder).performClick();
        Activity invitees = AppDriver.settle(detail);
        assertTrue(invitees instanceof BookingInviteesActivity && AppDriver.texts(invitees).toString().contains("pat.quinn@mail.example"));
    }

    /** The soft keyboard's backspace key (down, then up) in the invitee search deletes one character, and the suggestions follow the text left. */
    @Test
    public void softKeyboardBackspaceDeletesOneCharacter() {
        ListView suggestions = pick(confirmation("Supplier visit"), "Pats");
        EditText name = ((Activity) suggestions.getContext()).findViewById(R.id.input_invitee_name);
        // The caret goes to the end so that the delete key removes the last character, turning
        // "Pats" into "Pat".
        name.setSelection(name.length());
        // An input connection from the field carries key events the way a soft keyboard does.
        InputConnection keyboard = name.onCreateInputConnection(new EditorInfo());
        keyboard.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        keyboard.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
        AppDriver.settle((Activity) suggestions.getContext());
        assertEquals("Pat", name.getText().toString());
        assertEquals("[, pat.quinn@mail.example]", emails(suggestions).toString());
    }
}
