package prilatia.net.optixapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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
import android.support.v4.app.JobIntentService;

import java.io.InputStream;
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
import org.robolectric.shadows.ShadowJobScheduler;

import prilatia.net.optixapp.activities.HomeActivity;
import prilatia.net.optixapp.activities.MainActivity;
import prilatia.net.optixapp.api.APIAuthService;
import prilatia.net.optixapp.api.APIVenueService;
import prilatia.net.optixapp.dataModels.User;
import prilatia.net.optixapp.feed.ui.FeedDetailActivity;
import prilatia.net.optixapp.services.MyFirebaseMessagingService;

/**
 * Push messages, notification actions, deep links and background jobs, run signed in as Jamie against the
 * stand-in server: a push is delivered by starting the messaging service as Firebase does, a notification action
 * by sending its PendingIntent, and a queued job or JobIntentService work by running it as the system would.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PushBackgroundJobsTest.KeptWork.class)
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
        start(new Intent(app, MainActivity.class));
        final User[] signedIn = new User[1];
        new APIAuthService(app).login("jamie.rivera@bluefin.example", "bluefin-jamie", new APIAuthService.APIAuthService_Login() {
            @Override public void apiAuthService_LoginSuccess(User user) { signedIn[0] = user; }
            @Override public void apiAuthService_LoginFailed(int code, String title, String subtitle) {
                throw new AssertionError(code + " " + title + " " + subtitle);
            }
        });
        AppDriver.settle(null);
        assertNotNull(signedIn[0]);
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

    /** Job 29: a push about a comment shows a notification; tapping it opens the post. */
    @Test
    public void commentPushShowsANotificationThatOpensThePost() throws Exception {
        push("venue_id", "20516", "type", "new-comment", "post_id", "6003", "title", "Sam commented", "body", "Found it in the kitchen!");
        Notification shown = notification("Sam commented");
        assertNotNull(shown);
        tap(shown.contentIntent);
        assertTrue(AppDriver.texts(AppDriver.find(FeedDetailActivity.class)).toString().contains("grey umbrella"));
    }

    /** Job 29 before the venue is loaded: the push waits in a job that loads the venue, then shows with its actions. */
    @Test
    public void pushBeforeTheVenueIsLoadedIsShownOnceItIs() throws Exception {
        APIVenueService.venue = null;
        push("venue_id", "20516", "type", "booking-ending", "booking_id", "7101", "availability_in_min", "20", "title", "Ends soon", "body", "10 min left");
        assertNull(notification("Ends soon"));
        assertTrue(shadowOf(runJob(1007)).getIsJobFinished());
        assertEquals("+15 min", notification("Ends soon").actions[0].title.toString());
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

    /** Job 30: arriving at a location brings a notification whose action checks the member in. */
    @Test
    public void checkInFromTheArrivalNotification() throws Exception {
        push("venue_id", "20516", "type", "arrived-at-location", "location_id", "1201", "title", "Welcome to the Docks", "body", "Check in?");
        Notification arrived = notification("Welcome to the Docks");
        assertEquals("Check in", arrived.actions[0].title.toString());
        tap(arrived.actions[0].actionIntent);
        assertTrue(api("members/checkin/status/?location_id=1201"), api("members/checkin/status/?location_id=1201").contains("\"has_checkin\":true"));
        assertNull(notification("Welcome to the Docks"));
    }

    /** Job 31: a booking about to end offers the extensions that fit; one extends the booking on the server. */
    @Test
    public void extendABookingFromItsEndingNotification() throws Exception {
        long monday10 = ZonedDateTime.now(ZoneId.of("Europe/Lisbon")).with(TemporalAdjusters.next(DayOfWeek.MONDAY))
                .withHour(10).truncatedTo(ChronoUnit.HOURS).toEpochSecond();
        String made = api("bookings/create/", "ws_id[0]=3102", "start=" + monday10, "duration=3600");
        String id = made.replaceAll("(?s).*\"booking_id\":(\\d+).*", "$1");
        push("venue_id", "20516", "type", "booking-ending", "booking_id", id, "availability_in_min", "40", "title", "Ends soon", "body", "10 min left");
        Notification ending = notification("Ends soon");
        assertEquals(2, ending.actions.length);
        assertEquals("+30 min", ending.actions[1].title.toString());
        tap(ending.actions[1].actionIntent);
        assertNotNull(notification("Booking successfully extended"));
        assertNull(notification("Ends soon"));
        assertTrue(api("bookings/get/" + id + "/").contains("\"duration\":1.5"));
    }
}
