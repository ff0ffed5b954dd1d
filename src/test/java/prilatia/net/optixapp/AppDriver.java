package prilatia.net.optixapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import prilatia.net.optixapp.activities.MainActivity;
import prilatia.net.optixapp.api.APIAuthService;
import prilatia.net.optixapp.dataModels.User;
import standin.server.StandInServer;

/**
 * Runs the app as its host would here: the stand-in server on this machine, the app's one setting
 * (optix.server) pointed at it, and each activity the app starts launched in turn by Robolectric.
 */
public final class AppDriver {
    private static StandInServer server;
    /** The screens launched since the last launch() call, in order. */
    public static final List<Activity> shown = new ArrayList<>();

    private AppDriver() {}

    /** Starts the stand-in server once for the JVM and points the app at it. */
    public static synchronized StandInServer server() {
        if (server == null) {
            try {
                if (System.getProperty("standin.quiet") == null) System.setProperty("standin.quiet", "true");
                server = StandInServer.start(0);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            System.setProperty("optix.server", "http://127.0.0.1:" + server.port());
        }
        return server;
    }

    /**
     * Ends the app's process state that outlives one test's application: the Picasso singleton that
     * ImageLoader installs once per process.
     */
    public static void endProcess() {
        try {
            java.lang.reflect.Field singleton = com.squareup.picasso.Picasso.class.getDeclaredField("singleton");
            singleton.setAccessible(true);
            singleton.set(null, null);
            // The Volley service keeps the first test's application (and its signed-out prefs after a logout).
            java.lang.reflect.Field instance = prilatia.net.optixapp.api.APIService.class.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Launches the activity, then follows the screens the app starts until it settles. */
    public static Activity launch(Class<? extends Activity> type, Intent intent) {
        server();
        // A device always has an ANDROID_ID; Robolectric's settings start without one.
        android.provider.Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID, "0123456789abcdef");
        shown.clear();
        Activity current = Robolectric.buildActivity(type, intent).setup().get();
        shown.add(current);
        return settle(current);
    }

    /**
     * Lets the app's background calls and the main looper run; whenever the app starts another
     * activity, that one is created and becomes the current screen. Returns the last screen once
     * nothing has changed for a while.
     */
    public static Activity settle(Activity current) {
        long quietSince = System.currentTimeMillis();
        long deadline = quietSince + 20_000;
        while (System.currentTimeMillis() < deadline && System.currentTimeMillis() - quietSince < 2_500) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                try {
                    @SuppressWarnings("unchecked")
                    Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
                    current = Robolectric.buildActivity(type, next).setup().get();
                    shown.add(current);
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
                quietSince = System.currentTimeMillis();
                continue;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                break;
            }
        }
        return current;
    }

    /** Starts the app signed out, then signs the user in through the app's own login call. */
    public static void login(String email, String password) {
        launch(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        final boolean[] signedIn = new boolean[1];
        new APIAuthService(RuntimeEnvironment.getApplication()).login(email, password,
                new APIAuthService.APIAuthService_Login() {
                    @Override public void apiAuthService_LoginSuccess(User user) { signedIn[0] = true; }
                    @Override public void apiAuthService_LoginFailed(int code, String title, String subtitle) {
                        throw new AssertionError(code + " " + title + " " + subtitle);
                    }
                });
        settle(null);
        if (!signedIn[0]) throw new AssertionError(email + " was not signed in");
    }

    /**
     * Signs the user in, then starts the app again as its user would; returns the screen it
     * settles on (Home, or onboarding when that is due).
     */
    public static Activity signIn(String email, String password) {
        login(email, password);
        Activity screen = launch(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        for (int i = 0; i < 3 && screen instanceof MainActivity; i++) screen = settle(screen);
        return screen;
    }

    /** The last launched screen of the given type. */
    public static <T extends Activity> T find(Class<T> type) {
        for (int i = shown.size() - 1; i >= 0; i--) if (type.isInstance(shown.get(i))) return type.cast(shown.get(i));
        throw new AssertionError("no " + type.getSimpleName() + " among " + shown);
    }

    /** The texts that the screen shows, in view order, then those of a dialog open over it. */
    public static List<String> texts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) collect(dialog.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) texts.add(text.toString().trim());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), texts);
        }
    }

    /** The first text view under v that shows exactly this text, or null. */
    public static TextView textView(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return (TextView) v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            TextView t = textView(((ViewGroup) v).getChildAt(i), text);
            if (t != null) return t;
        }
        return null;
    }

    /** Clicks the shown text where it is clickable (itself or its nearest clickable parent), without waiting. */
    public static void press(Activity screen, String text) {
        View v = textView(screen.getWindow().getDecorView(), text);
        if (v == null) throw new AssertionError(text + " not in " + texts(screen));
        while (!v.isClickable()) v = (View) v.getParent();
        v.performClick();
    }

    /** Taps the shown text where it is clickable; returns the screen that follows. */
    public static Activity tap(Activity screen, String text) {
        press(screen, text);
        return settle(screen);
    }

    /** A finger's tap on the view: down, then up. */
    public static void touch(View v) {
        long t = android.os.SystemClock.uptimeMillis();
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 10, 10, 0));
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, 10, 10, 0));
    }

    /** Lays the list out tall enough to hold all its rows, as a long screen would. */
    public static android.support.v7.widget.RecyclerView unroll(Activity screen, int id) {
        android.support.v7.widget.RecyclerView list = screen.findViewById(id);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        return list;
    }

    /** The stand-in server's answer to a GET made with the signed-in user's token. */
    public static String api(String pathAndQuery) throws IOException {
        String token = RuntimeEnvironment.getApplication().getSharedPreferences("prilatia.net.optixapp.workup", 0).getString("auth_accessToken", "");
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL("http://127.0.0.1:" + server().port() + "/api/" + pathAndQuery).openConnection();
        c.setRequestProperty("access_token", token);
        try (java.util.Scanner in = new java.util.Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A")) {
            return in.hasNext() ? in.next() : "";
        }
    }

    /**
     * Days from today (in the seed venue's zone, Europe/Lisbon) to the first Monday to Thursday at least that many days ahead: both seed
     * locations are open then, at their longest hours, on whatever day and at whatever hour the tests run.
     */
    public static int weekdayAhead(int atLeast) {
        java.time.LocalDate today = java.time.LocalDate.now(java.time.ZoneId.of("Europe/Lisbon"));
        int i = atLeast;
        while (today.plusDays(i).getDayOfWeek().getValue() > 4) i++;
        return i;
    }

    /** Shows the booking listing (rooms or desks) for the day that many days ahead: its Date tab, then that day on its strip of days. */
    public static Activity listingDay(Activity listing, int days) {
        ((android.support.v4.view.ViewPager) listing.findViewById(R.id.pager)).setCurrentItem(2);
        settle(listing);
        android.support.v7.widget.RecyclerView strip = listing.findViewById(R.id.calendarRecyclerView);
        strip.scrollToPosition(days);
        settle(listing);
        strip.findViewHolderForAdapterPosition(days).itemView.performClick();
        return settle(listing);
    }

    /** The listing of rooms or desks for the next Monday to Thursday, as "make a booking" on My bookings opens it. */
    public static Activity listing(Activity home, String type) {
        prilatia.net.optixapp.utilities.OptixNavUtils.Bookings.showMyBookings(home, type);
        prilatia.net.optixapp.activities.bookings.MyRoomBookingsActivity mine = (prilatia.net.optixapp.activities.bookings.MyRoomBookingsActivity) settle(home);
        mine.onCreateBookingClicked();
        return listingDay(settle(mine), weekdayAhead(1));
    }

    /** Taps the first row of the listing tab on screen. */
    public static Activity tapFirstResource(Activity listing) {
        for (android.support.v4.app.Fragment f : ((android.support.v4.app.FragmentActivity) listing).getSupportFragmentManager().getFragments()) {
            if (f instanceof prilatia.net.optixapp.bookings.resource.ResourceListingFragment && f.getUserVisibleHint()) {
                ((android.support.v7.widget.RecyclerView) f.getView().findViewById(R.id.workspaceListView)).findViewHolderForAdapterPosition(0).itemView.performClick();
            }
        }
        return settle(listing);
    }

    /**
     * From Home through My bookings' make a booking: the first room listed free on the next Monday to Thursday, at the time
     * its scheduler offers; returns the room confirmation screen that its Next opens.
     */
    public static Activity roomConfirmation(Activity home) {
        Activity scheduler = tapFirstResource(listing(home, prilatia.net.optixapp.dataModels.Workspace.BOOKING_TYPE_ROOM));
        draw(scheduler.getWindow().getDecorView());
        scheduler.findViewById(R.id.next_button).performClick();
        return settle(scheduler);
    }

    /** Robolectric lays windows out but never draws them; views that work out positions in onDraw need one. */
    public static void draw(View view) {
        view.draw(new Canvas(Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888)));
    }

    /** Draws the screen into a PNG file. */
    public static void screenshot(Activity activity, File file) throws IOException {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** On the invitee picker opened from host: the name typed, its first suggestion picked, the picker done and its result handed back. */
    static void invite(Activity host, Activity invitees, String name) {
        ((EditText) invitees.findViewById(R.id.input_invitee_name)).setText(name);
        settle(invitees);
        ListView suggestions = invitees.findViewById(R.id.activity_add_invitees_suggestions_list);
        suggestions.performItemClick(suggestions, 0, 0);
        ((EditText) invitees.findViewById(R.id.input_invitee_name)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        shadowOf(host).receiveResult(invitees.getIntent(), shadowOf(invitees).getResultCode(), shadowOf(invitees).getResultIntent());
    }
}
