package prilatia.net.optixapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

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
import prilatia.net.optixapp.activities.MainActivity;
import prilatia.net.optixapp.api.APIAuthService;
import prilatia.net.optixapp.dataModels.BookingInfo;
import prilatia.net.optixapp.dataModels.User;
import prilatia.net.optixapp.dataModels.Workspace;
import prilatia.net.optixapp.utilities.OptixNavUtils;

/** Managing a booking once it is made (view, answer, cancel, end, edit, invite, extend), against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class BookingManageJobsTest {
    private static final int TAGUS_ROOM = 3101;
    private HomeActivity home;

    @After
    public void endProcess() {
        AppDriver.endProcess();
    }

    private void signIn(String email, String password) {
        start();
        final User[] signedIn = new User[1];
        new APIAuthService(RuntimeEnvironment.getApplication()).login(email, password, new APIAuthService.APIAuthService_Login() {
            @Override public void apiAuthService_LoginSuccess(User user) { signedIn[0] = user; }
            @Override public void apiAuthService_LoginFailed(int code, String title, String subtitle) {
                throw new AssertionError(code + " " + title + " " + subtitle);
            }
        });
        AppDriver.settle(null);
        assertTrue(signedIn[0] != null);
        Activity screen = start();
        for (int i = 0; i < 3 && !(screen instanceof HomeActivity); i++) screen = AppDriver.settle(screen);
        home = AppDriver.find(HomeActivity.class);
    }

    private static Activity start() {
        return AppDriver.launch(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
    }

    /** Calls the stand-in server as the signed-in member (how the state a job starts from is made); returns its "response". */
    private static JSONObject call(String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + AppDriver.server().port() + "/api/" + path).openConnection();
        c.setRequestProperty("access_token", APIAuthService.getAccessToken(RuntimeEnvironment.getApplication()));
        if (form != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = c.getOutputStream()) { out.write(form.getBytes(StandardCharsets.UTF_8)); }
        }
        try (Scanner in = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A")) {
            return new JSONObject(in.next()).getJSONObject("response");
        }
    }

    /** Books the workspace as the signed-in member, a number of days ahead at the hour (Lisbon), or now when days < 0. */
    private static int book(int wsId, int days, int hour, int minutes, String title, String... invitees) throws Exception {
        ZonedDateTime lisbon = ZonedDateTime.now(ZoneId.of("Europe/Lisbon"));
        long start = days < 0 ? lisbon.toEpochSecond() / 900 * 900
                : lisbon.plusDays(days).with(TemporalAdjusters.nextOrSame(DayOfWeek.MONDAY)).withHour(hour).withMinute(0).withSecond(0).toEpochSecond();
        StringBuilder form = new StringBuilder("start=" + start + "&duration=" + minutes * 60 + "&ws_id[0]=" + wsId + "&title=" + title.replace(' ', '+'));
        for (int i = 0; i < invitees.length; i++) form.append("&participants[").append(i).append("]=").append(invitees[i]);
        return call("bookings/create/", form.toString()).getJSONArray("bookings").getJSONObject(0).getInt("booking_id");
    }

    private static JSONObject booking(int id) throws Exception {
        return call("bookings/get/" + id + "/", null);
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
            if (view != null) view.draw(new Canvas(Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888)));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(30);
        }
        return AppDriver.settle(screen);
    }

    /** Job 7: the organiser opens a booking from My bookings and cancels it. */
    @Test
    public void viewAndCancelABooking() throws Exception {
        signIn("jamie.rivera@bluefin.example", "bluefin-jamie");
        int id = book(TAGUS_ROOM, 3, 10, 60, "Budget talk");
        Activity detail = openBooking(Workspace.BOOKING_TYPE_ROOM, "Budget talk");
        assertTrue(AppDriver.texts(detail).contains("Tagus Room"));
        detail.findViewById(R.id.booking_detail_cancel_booking_button).performClick();
        confirmDialog();
        afterLoadingScreen(detail);
        assertTrue(detail.isFinishing());
        assertEquals(detail.getString(R.string.activityBookingDetailActivity_cancel_toast), ShadowToast.getTextOfLatestToast());
        assertEquals(4, booking(id).getInt("status"));
    }
}
