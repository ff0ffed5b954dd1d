package prilatia.net.optixapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.app.job.JobWorkItem;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;
import android.view.View;
import android.widget.TextView;
import android.support.v4.app.JobIntentService;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import javax.imageio.ImageIO;
import java.time.DayOfWeek;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;
import java.time.temporal.TemporalAdjusters;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowJobScheduler;
import org.robolectric.shadows.ShadowLog;

import timber.log.Timber;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.google.firebase.iid.FirebaseInstanceId;

import prilatia.net.optixapp.activities.HomeActivity;
import prilatia.net.optixapp.activities.MainActivity;
import prilatia.net.optixapp.activities.bookings.MyRoomBookingsActivity;
import prilatia.net.optixapp.activities.invoicing.DetailInvoiceActivity;
import prilatia.net.optixapp.activities.more.SettingsActivity;
import prilatia.net.optixapp.activities.plans.PlanActivity;
import prilatia.net.optixapp.beacons.ui.PresenceStatusActivity;
import prilatia.net.optixapp.connect.chat.ConversationsActivity;
import prilatia.net.optixapp.teams.ui.TeamOverviewActivity;
import prilatia.net.optixapp.utilities.PersistenceUtil;
import prilatia.net.optixapp.teams.ui.TeamOverviewDetailActivity;
import prilatia.net.optixapp.api.APIAuthService;
import prilatia.net.optixapp.api.APIVenueService;
import prilatia.net.optixapp.feed.service.FeedListDownloaderService;
import prilatia.net.optixapp.payments.ui.MainPaymentMethodsActivity;
import prilatia.net.optixapp.feed.ui.FeedDetailActivity;
import prilatia.net.optixapp.connect.ConnectService;
import prilatia.net.optixapp.services.ActiveOnBoardingCheckService;
import prilatia.net.optixapp.services.DeviceSettingsService;
import prilatia.net.optixapp.services.EmailDeepLinkService;
import prilatia.net.optixapp.venue.WorkspacesFilterSyncService;
import prilatia.net.optixapp.venue.WorkspacesSyncService;
import prilatia.net.optixapp.services.MyFirebaseInstanceIDService;
import prilatia.net.optixapp.services.MyFirebaseMessagingService;
import prilatia.net.optixapp.services.BookingService;
import prilatia.net.optixapp.bookings.active.ActiveBookingBottomSheetFragment;
import prilatia.net.optixapp.dataModels.Workspace;
import prilatia.net.optixapp.utilities.OptixNavUtils;
import android.support.v4.app.FragmentActivity;

/**
 * Push messages, notification actions, deep links and background jobs, run signed in as Jamie against the
 * stand-in server: a push is delivered by starting the messaging service as Firebase does, a notification action
 * by sending its PendingIntent, and a queued job or JobIntentService work by running it as the system would.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {PushBackgroundJobsTest.KeptWork.class, VenuePresenceJobsTest.PlayLocationSettings.class}) // Play services answer from the device here
public class PushBackgroundJobsTest {
    private final Context app = RuntimeEnvironment.getApplication();

    /** Robolectric's JobScheduler, keeping the work of JobIntentService.enqueueWork, which it would drop. */
    @Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
    public static class KeptWork extends ShadowJobScheduler.ShadowJobSchedulerImpl {
        static final List<Intent> work = new ArrayList<>();

        @Implementation
        @Override
        public int enqueue(JobInfo job, JobWorkItem item) {
            work.add(item.getIntent());
            return super.enqueue(job, item);
        }
    }

    @Before
    public void signIn() {
        KeptWork.work.clear();
        AppDriver.login("jamie.rivera@bluefin.example", "bluefin-jamie");
    }

    @After
    public void endProcess() {
        AppDriver.endProcess();
    }

    private Activity start(Intent intent) {
        Activity screen = AppDriver.launch(MainActivity.class, intent);
        for (int i = 0; i < 3 && screen instanceof MainActivity; i++) screen = AppDriver.settle(screen);
        return screen;
    }

    private HomeActivity home() {
        start(new Intent(app, MainActivity.class));
        return AppDriver.find(HomeActivity.class);
    }

    /** Delivers a push with the data payload as Firebase does, by starting the messaging service. */
    private void push(String... data) {
        Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("from", "standin-sender");
        for (int i = 0; i < data.length; i += 2) intent.putExtra(data[i], data[i + 1]);
        startService(intent.setClass(app, MyFirebaseMessagingService.class));
    }

    @SuppressWarnings("unchecked")
    private Service startService(Intent intent) {
        try {
            Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            Service service = Robolectric.buildService(type, intent).create().startCommand(0, 1).get();
            AppDriver.settle(null);
            return service;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The notification on show with the title, or null. */
    private Notification notification(String title) {
        for (Notification n : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            if (title.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)))) return n;
        }
        return null;
    }

    /** Taps a notification or one of its actions: sends the PendingIntent and starts the service it names. */
    private void tap(android.app.PendingIntent pending) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        pending.send();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        if (started != null) startService(started);
        AppDriver.settle(null);
    }

    /** Runs the work the app queued for the JobIntentService, off the main thread as the system does. */
    private void runWork(Class<? extends JobIntentService> type) throws Exception {
        Method onHandleWork = JobIntentService.class.getDeclaredMethod("onHandleWork", Intent.class);
        onHandleWork.setAccessible(true);
        for (Intent work : new ArrayList<>(KeptWork.work)) {
            if (!work.getComponent().getClassName().equals(type.getName())) continue;
            KeptWork.work.remove(work);
            JobIntentService service = Robolectric.buildService(type, work).create().get();
            Throwable[] failed = new Throwable[1];
            Thread worker = new Thread(() -> {
                try {
                    onHandleWork.invoke(service, work);
                } catch (Throwable t) {
                    failed[0] = t;
                }
            });
            worker.start();
            while (worker.isAlive()) AppDriver.settle(null);
            if (failed[0] != null) throw new AssertionError(failed[0]);
        }
        AppDriver.settle(null);
    }

    /** Runs the scheduled job as the system does when its conditions are met; returns the job's service. */
    private JobService runJob(int id) throws Exception {
        JobScheduler scheduler = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        JobInfo job = scheduler.getPendingJob(id);
        assertNotNull("job " + id + " not scheduled", job);
        if (!job.isPeriodic()) scheduler.cancel(id);
        @SuppressWarnings("unchecked")
        JobService service = Robolectric.buildService((Class<? extends JobService>) Class.forName(job.getService().getClassName())).create().get();
        service.onStartJob(new JobParameters(null, null, id, job.getExtras(), null, null, 0, false, false, false, null, null, null));
        for (int i = 0; i < 10 && !shadowOf(service).getIsJobFinished(); i++) AppDriver.settle(null);
        return service;
    }

    /** A push about a comment shows a notification; tapping it opens the post. */
    @Test
    public void commentPushShowsANotificationThatOpensThePost() throws Exception {
        push("venue_id", "20516", "type", "new-comment", "post_id", "6003", "title", "Sam commented", "body", "Found it in the kitchen!");
        Notification shown = notification("Sam commented");
        assertNotNull(shown);
        tap(shown.contentIntent);
        assertTrue(AppDriver.texts(AppDriver.find(FeedDetailActivity.class)).toString().contains("grey umbrella"));
    }

    /** Before the venue is loaded, a push waits in a job that loads the venue, then shows with its actions, or its deep link. */
    @Test
    public void pushBeforeTheVenueIsLoadedIsShownOnceItIs() throws Exception {
        APIVenueService.venue = null;
        push("venue_id", "20516", "type", "booking-ending", "booking_id", "7101", "availability_in_min", "20", "title", "Ends soon", "body", "10 min left");
        assertNull(notification("Ends soon"));
        assertTrue(shadowOf(runJob(1007)).getIsJobFinished());
        assertEquals("+15 min", notification("Ends soon").actions[0].title.toString());
        APIVenueService.venue = null;
        push("venue_id", "20516", "type", "generic", "title", "Your bookings", "body", "See what's next", "on_click_type", "deep_link", "deep_link", "bookings/room/future");
        runJob(1007);
        tap(notification("Your bookings").contentIntent);
        AppDriver.find(MyRoomBookingsActivity.class);
    }

    /** A signed-in member's call to the stand-in server's API, as the app sends it: a GET, or a POST of the form. */
    private String api(String path, String... form) throws Exception {
        HttpURLConnection call = (HttpURLConnection) new URL(AppDriver.server().baseUrl() + "/api/" + path).openConnection();
        call.setRequestProperty("access_token", APIAuthService.getAccessToken(app));
        if (form.length > 0) {
            call.setDoOutput(true);
            call.getOutputStream().write(String.join("&", form).getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = call.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Arriving at a location brings a notification whose action checks the member in. */
    @Test
    public void checkInFromTheArrivalNotification() throws Exception {
        push("venue_id", "20516", "type", "arrived-at-location", "location_id", "1201", "title", "Welcome to the Docks", "body", "Check in?");
        Notification arrived = notification("Welcome to the Docks");
        assertEquals("Check in", arrived.actions[0].title.toString());
        tap(arrived.actions[0].actionIntent);
        assertTrue(api("members/checkin/status/?location_id=1201"), api("members/checkin/status/?location_id=1201").contains("\"has_checkin\":true"));
        assertNull(notification("Welcome to the Docks"));
    }

    /** Books the Crane Room next Monday at the hour (Lisbon time) for an hour; returns the booking id. */
    private String bookMonday(int hour) throws Exception {
        long start = ZonedDateTime.now(ZoneId.of("Europe/Lisbon")).with(TemporalAdjusters.next(DayOfWeek.MONDAY))
                .withHour(hour).truncatedTo(ChronoUnit.HOURS).toEpochSecond();
        String made = api("bookings/create/", "ws_id[0]=3102", "start=" + start, "duration=3600");
        return made.replaceAll("(?s).*\"booking_id\":(\\d+).*", "$1");
    }

    /** A booking about to end offers the extensions that fit; one extends the booking on the server. */
    @Test
    public void extendABookingFromItsEndingNotification() throws Exception {
        String id = bookMonday(10);
        push("venue_id", "20516", "type", "booking-ending", "booking_id", id, "availability_in_min", "40", "title", "Ends soon", "body", "10 min left");
        Notification ending = notification("Ends soon");
        assertEquals(2, ending.actions.length);
        assertEquals("+30 min", ending.actions[1].title.toString());
        tap(ending.actions[1].actionIntent);
        assertNotNull(notification("Booking successfully extended"));
        assertNull(notification("Ends soon"));
        assertTrue(api("bookings/get/" + id + "/").contains("\"duration\":1.5"));
    }

    /** Error path of the extension: one past closing time (20:00 on Mondays) is refused; the member is told. */
    @Test
    public void extensionPastClosingTimeIsRefused() throws Exception {
        String id = bookMonday(19);
        push("venue_id", "20516", "type", "booking-ending", "booking_id", id, "availability_in_min", "40", "title", "Ends soon", "body", "10 min left");
        tap(notification("Ends soon").actions[0].actionIntent);
        assertNotNull(notification("Something went wrong"));
        assertTrue(api("bookings/get/" + id + "/").contains("\"duration\":1.0"));
    }

    /** A generic push carries a shared deep link; tapping it opens that screen. */
    @Test
    public void genericPushOpensItsDeepLink() throws Exception {
        push("venue_id", "20516", "type", "generic", "title", "Your bookings", "body", "See what's next", "on_click_type", "deep_link", "deep_link", "bookings/room/future");
        tap(notification("Your bookings").contentIntent);
        AppDriver.find(MyRoomBookingsActivity.class);
    }

    /** A link from an e-mail starts the app, which opens the linked screen once the member is ready. */
    @Test
    public void emailLinksOpenTheirScreens() throws Exception {
        home(); // a member who has been through the start once
        Object[] routes = {"members/invoice/9001", DetailInvoiceActivity.class, "bookings", MyRoomBookingsActivity.class,
                "organizations", TeamOverviewActivity.class, "messages", ConversationsActivity.class, "settings", SettingsActivity.class,
                "payments", MainPaymentMethodsActivity.class, "reviewPlan", PlanActivity.class};
        for (int i = 0; i < routes.length; i += 2) {
            start(new Intent(Intent.ACTION_VIEW, Uri.parse("https://workup.optixapp.com/" + routes[i])).setClass(app, MainActivity.class));
            runWork(EmailDeepLinkService.class);
            assertEquals(routes[i + 1], AppDriver.shown.get(AppDriver.shown.size() - 1).getClass());
        }
    }

    /** A refreshed push token is stored on the server with the device's details. */
    @Test
    public void refreshedPushTokenIsStoredWithTheDevice() throws Exception {
        String device = "0123456789abcdef";
        api("users/devices/store/", "device_id=" + device); // a record without the device's details
        startService(new Intent("com.google.firebase.INSTANCE_ID_EVENT").setClass(app, MyFirebaseInstanceIDService.class));
        for (int i = 0; i < 10 && !AppDriver.server().device(device).contains("package_name"); i++) AppDriver.settle(null);
        String stored = AppDriver.server().device(device);
        assertTrue(stored, stored.contains("package_name") && stored.contains(FirebaseInstanceId.getInstance().getToken()));
    }

    /** The team's admin picks a new logo from the gallery on the team's screen; it reaches the server. */
    @Test
    public void teamLogoIsUploaded() throws Exception {
        Activity teams = AppDriver.launch(TeamOverviewActivity.class, new Intent(app, TeamOverviewActivity.class));
        Activity detail = teams;
        for (int i = 0; !(detail instanceof TeamOverviewDetailActivity); i++) {
            ((ListView) teams.findViewById(R.id.team_overview_list)).performItemClick(null, i, i);
            detail = AppDriver.settle(teams);
        }
        File logo = File.createTempFile("bluefin", ".png");
        ImageIO.write(new BufferedImage(60, 60, BufferedImage.TYPE_INT_RGB), "png", logo);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        detail.findViewById(R.id.team_detail_profile_image_button).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1); // from the gallery
        ShadowActivity.IntentForResult gallery = shadowOf(detail).getNextStartedActivityForResult();
        shadowOf(detail).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(logo)));
        AppDriver.settle(detail);
        assertTrue(api("organizations/get/301"), api("organizations/get/301").contains("team-301-"));
    }

    /** Crash reporting and file logging run from the start; once the member accepts sharing beacon data, beacon entries also go to Sematext. */
    @Test
    public void logsGoToCrashReportsFilesAndSematextOnceSharingIsAccepted() throws Exception {
        Activity presence = AppDriver.launch(PresenceStatusActivity.class, new Intent(app, PresenceStatusActivity.class));
        RecyclerView options = presence.findViewById(R.id.recyclerView);
        options.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        options.layout(0, 0, 1080, 4000); // every option row on show
        for (int i = 0; i < options.getChildCount(); i++) {
            View row = options.getChildAt(i);
            if ("Send beacon data to Optix".equals(((TextView) row.findViewById(R.id.titleTextView)).getText().toString())) row.findViewById(R.id.switchButton).performClick();
        }
        assertTrue(PersistenceUtil.getAcceptedSharingBeaconData(app));
        ShadowLog.clear();
        Timber.tag("optix.beacons").e(new IllegalStateException("Beacon lost"), "Scan failed");
        assertTrue(ShadowLog.getLogsForTag("Crashlytics").get(0).throwable.getMessage().equals("Beacon lost"));
        assertTrue(ShadowLog.getLogsForTag("Logsene").get(0).msg.contains("\"message\":\"Beacon lost\""));
        File[] files = new File(app.getFilesDir(), "logs").listFiles();
        assertTrue(new String(java.nio.file.Files.readAllBytes(files[0].toPath()), StandardCharsets.UTF_8).contains("Scan failed"));
    }

    /** The badge on the menu row with the title, as the menu list binds it ("" when none shows). */
    private static String menuBadge(HomeActivity home, String title) {
        RecyclerView list = home.findViewById(R.id.navList);
        RecyclerView.Adapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder row = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(row, i);
            TextView name = row.itemView.findViewById(R.id.titleTextView);
            TextView badge = row.itemView.findViewById(R.id.unreadCountTextView);
            if (name != null && title.equals(name.getText().toString())) return badge.getVisibility() == View.VISIBLE ? badge.getText().toString() : "";
        }
        throw new AssertionError("no menu row " + title);
    }

    /** Home schedules the sync every 12 h; a run refreshes the menu badges (Jamie's team has a plan offer). */
    @Test
    public void twiceDailySyncUpdatesTheMenuBadges() throws Exception {
        HomeActivity home = home();
        JobInfo daily = ((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getPendingJob(1);
        assertEquals(TimeUnit.HOURS.toMillis(12), daily.getIntervalMillis());
        assertTrue(daily.isPersisted() && daily.isRequireCharging());
        ((AHBottomNavigation) home.findViewById(R.id.navigation)).setCurrentItem(3);
        AppDriver.settle(home);
        assertEquals("", menuBadge(home, "Plans"));
        runJob(1);
        runJob(1006);
        runJob(1005);
        assertEquals("1", menuBadge(home, "Plans"));
    }

    /** Unverified payment: the sync checks every card the member sees; a team's new bank account badges Payment methods until its micro-deposits are verified. */
    @Test
    public void unverifiedBankAccountBadgesPaymentMethodsUntilVerified() throws Exception {
        HomeActivity home = home();
        ((AHBottomNavigation) home.findViewById(R.id.navigation)).setCurrentItem(3);
        AppDriver.settle(home);
        String token = "access_token=" + APIAuthService.getAccessToken(app); // the payment provider's hosted form, as the member fills it in
        String added = api("payments/webview/", token, "org_id=301", "type=bank_account", "full_name=Bluefin", "routing_number=110000000", "account_number=000123456789");
        runJob(1); // the twice-daily sync queues the check
        runJob(1051);
        assertEquals("!", menuBadge(home, "Payment methods")); // the team's bank account, listed before Jamie's verified cards
        api("payments/webview/", token, "pm_id=" + added.replaceAll("(?s).*?pm_id\\D+(\\d+).*", "$1"), "type=verify_bank_account", "amount1=0.32", "amount2=0.45");
        runJob(1);
        assertTrue(shadowOf(runJob(1051)).getIsJobFinished());
        assertEquals("", menuBadge(home, "Payment methods"));
    }

    /** Whether the screen shows the active booking tray. */
    private static boolean tray(Activity screen) {
        return ((FragmentActivity) screen).getSupportFragmentManager().findFragmentByTag(ActiveBookingBottomSheetFragment.getTAG()) != null;
    }

    /** The bookings cache job: the tray shows a cancelled booking from the cache until a booking-cancelled push has the job empty the cache. */
    @Test
    public void bookingCancelledPushEmptiesTheBookingsCache() throws Exception {
        String made = api("bookings/create/", "ws_id[0]=3202", "start=" + System.currentTimeMillis() / 1000 / 900 * 900, "duration=3600");
        HomeActivity home = home();
        assertTrue(tray(home)); // Fixed desk 1, under way
        api("bookings/cancel/", "booking_id=" + made.replaceAll("(?s).*\"booking_id\":(\\d+).*", "$1")); // cancelled elsewhere
        OptixNavUtils.Bookings.showMyBookings(home, Workspace.BOOKING_TYPE_DESK);
        assertTrue(tray(AppDriver.settle(home))); // read from the cache, saved under a minute ago
        push("venue_id", "20516", "type", "booking-cancelled", "title", "Booking cancelled", "body", "Fixed desk 1");
        runWork(BookingService.class);
        OptixNavUtils.Bookings.showMyBookings(home, Workspace.BOOKING_TYPE_DESK);
        assertFalse(tray(AppDriver.settle(home)));
    }

    /** The app as a new process starts it after the member accepted sharing beacon data in an earlier run. */
    public static class SharingAcceptedEarlier extends PrilatiaApplication {
        @Override
        public void onCreate() {
            Timber.uprootAll(); // a new process has no trees yet
            PersistenceUtil.setAcceptedSharingBeaconData(this, true);
            super.onCreate();
        }
    }

    /** Started with sharing accepted earlier, the app sends beacon entries to Sematext from the start (Home's presence power-up). */
    @Test
    @Config(application = SharingAcceptedEarlier.class)
    public void sematextLoggingIsOnFromTheStartWhenSharingWasAcceptedEarlier() {
        home();
        assertTrue(ShadowLog.getLogsForTag("Logsene").toString(), ShadowLog.getLogsForTag("Logsene").stream().anyMatch(l -> l.msg.contains("Nothing to power up")));
        ((PrilatiaApplication) app).disableSematextLogging(); // the trees outlive the test
    }

    /** Signing in from the screens, then the daily sync: run, they set the menu badges, store the device's settings and re-check onboarding. */
    @Test
    public void signingInFromTheScreensAndTheDailySyncFeedTheMenuAndTheDevice() throws Exception {
        home().logout();
        AppDriver.settle(null);
        KeptWork.work.clear();
        PersistenceUtil.setActiveOnBoardingDone(app, false);
        Activity password = SignInJobsTest.submit(SignInJobsTest.emailScreen(), R.id.emailTextField, "jamie.rivera@bluefin.example", R.id.next_button);
        SignInJobsTest.submit(password, R.id.passwordTextField, "bluefin-jamie", R.id.login_button);
        HomeActivity home = AppDriver.find(HomeActivity.class);
        api("users/devices/store/", "device_id=0123456789abcdef"); // a record without the device's settings
        runJob(1); // the daily sync that home scheduled, after the sign-in's own (connect, invoices, plans)
        for (Class<? extends JobIntentService> work : new Class[] {ConnectService.class, DeviceSettingsService.class,
                WorkspacesSyncService.class, WorkspacesFilterSyncService.class, ActiveOnBoardingCheckService.class}) runWork(work);
        runJob(1006);
        runJob(1005);
        ((AHBottomNavigation) home.findViewById(R.id.navigation)).setCurrentItem(3);
        AppDriver.settle(home);
        assertEquals("", menuBadge(home, "Invoices")); // Jamie's one invoice is paid
        assertEquals("1", menuBadge(home, "Plans")); // the team's plan offer
        assertTrue(AppDriver.server().device("0123456789abcdef"), AppDriver.server().device("0123456789abcdef").contains("\"location\""));
        assertTrue(PersistenceUtil.isActiveOnBoardingDone(app));
    }

    /** J2: after a new-post push the feed sync finds a post the member hasn't seen and badges the feed tab. */
    @Test
    public void newPostPushBadgesTheFeedTab() throws Exception {
        HomeActivity home = home();
        runWork(FeedListDownloaderService.class);
        TextView badge = ((AHBottomNavigation) home.findViewById(R.id.navigation)).getViewAtPosition(1)
                .findViewById(com.aurelhubert.ahbottomnavigation.R.id.bottom_navigation_notification);
        assertEquals(" ", badge.getText().toString());
    }

    /** Rules: in a single-venue app a push for another venue shows nothing; signing out clears the notifications and the daily sync, and later pushes show nothing. */
    @Test
    public void pushesShowOnlyForThisVenueWhileSignedIn() {
        HomeActivity home = home();
        push("venue_id", "777", "type", "new-post", "post_id", "6003", "title", "Elsewhere", "body", "Another venue");
        assertNull(notification("Elsewhere"));
        push("venue_id", "20516", "type", "new-comment", "post_id", "6003", "title", "Sam commented", "body", "Found it");
        assertNotNull(notification("Sam commented"));
        home.logout();
        AppDriver.settle(home);
        assertNull(notification("Sam commented"));
        assertNull(((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getPendingJob(1));
        push("venue_id", "20516", "type", "new-comment", "post_id", "6003", "title", "Sam again", "body", "Still there?");
        assertNull(notification("Sam again"));
    }

    /** Rule: a shared deep link the app doesn't know opens nothing. */
    @Test
    public void unknownSharedDeepLinkOpensNothing() throws Exception {
        push("venue_id", "20516", "type", "generic", "title", "Odd link", "body", "Tap me", "on_click_type", "deep_link", "deep_link", "nowhere/at/all");
        int screens = AppDriver.shown.size();
        tap(notification("Odd link").contentIntent);
        assertEquals(screens, AppDriver.shown.size());
    }
}
