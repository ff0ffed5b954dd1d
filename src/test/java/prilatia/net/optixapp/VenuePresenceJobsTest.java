/*
 * Runs the venue and presence features of the app, as a signed-in member or admin, against the
 * server that AppDriver.server() exposes, and checks the outcome through that server's API. Three
 * Robolectric shadows stand in for Play services' location settings, fused location and
 * geofencing: the first two answer from the device's LocationManager, and the third keeps the
 * geofence request so a test can send transitions itself. Presence services that the app starts
 * are run by runPresenceServices, which keeps at most one controller per class in the shared
 * RUNNING map. The @After method turns the venue settings off, removes the beacon simulator and
 * destroys any services still in that map before ending the process.
 */
package prilatia.net.optixapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static prilatia.net.optixapp.AppDriver.textView;
import static prilatia.net.optixapp.AppDriver.unroll;
import static prilatia.net.optixapp.AppDriver.tap;
import static prilatia.net.optixapp.AppDriver.api;
import static prilatia.net.optixapp.AppDriver.touch;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.service.BeaconService;
import org.altbeacon.beacon.simulator.StaticBeaconSimulator;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.os.Handler;
import android.os.Looper;
import java.util.Collections;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.android.controller.ServiceController;
import android.app.Activity;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;

import java.util.List;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStates;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowToast;

import prilatia.net.optixapp.activities.HomeActivity;
import prilatia.net.optixapp.activities.MainActivity;
import prilatia.net.optixapp.beacons.geofence.LocationUtils;
import prilatia.net.optixapp.beacons.monitoring.WifiManagementDelegate;
import prilatia.net.optixapp.beacons.ui.BeaconsEditActivity;
import prilatia.net.optixapp.beacons.ui.BeaconsListActivity;
import prilatia.net.optixapp.beacons.ui.PresenceStatusActivity;
import prilatia.net.optixapp.venue.venueLocation.VenueLocation;
import prilatia.net.optixapp.utilities.PersistenceUtil;
import prilatia.net.optixapp.venue.feedback.ReportFeedbackGridActivity;
import prilatia.net.optixapp.venue.feedback.ReportFeedbackSummaryActivity;
import prilatia.net.optixapp.venue.feedback.WorkspaceSelectorActivity;
import prilatia.net.optixapp.venue.venueLocation.VenueLocationProfileActivity;
import prilatia.net.optixapp.venue.venueLocation.VenueLocationSelectionActivity;
import prilatia.net.optixapp.venue.venueLocation.WrongLocationBottomFragment;

/** Venue and presence jobs, run from the app's screens against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
@Config(shadows = {VenuePresenceJobsTest.PlayLocationSettings.class, VenuePresenceJobsTest.PlayFusedLocation.class, VenuePresenceJobsTest.PlayGeofencing.class})
public class VenuePresenceJobsTest {

    // Runs after every test, in this order: venue settings off, no beacon simulator, services
    // destroyed, process ended, so a service still running cannot see the next test's settings.
    @After
    public void endProcess() {
        AppDriver.server().venueSetting("membership.enable_beacons", 0);
        AppDriver.server().venueSetting("membership.location_services", 0);
        BeaconManager.setBeaconSimulator(null);
        endPresenceServices();
        AppDriver.endProcess();
    }

    /**
     * Play services' location settings and fused location need the Play services app, which a device
     * has and Robolectric doesn't: here they answer from the device's own LocationManager.
     */
    @Implements(SettingsClient.class)
    public static class PlayLocationSettings {
        /**
         * Every check succeeds; the states report the GPS provider's enabled flag in four
         * positions and false in two, so turning GPS off in the LocationManager shadow is the only
         * way to make location look off to the app.
         */
        @Implementation
        public Task<LocationSettingsResponse> checkLocationSettings(LocationSettingsRequest request) {
            boolean gps = locationManager().isProviderEnabled(LocationManager.GPS_PROVIDER);
            LocationSettingsResponse response = new LocationSettingsResponse();
            // Builds the settings result from the gps flag read just above.
            response.setResult(new LocationSettingsResult(Status.RESULT_SUCCESS, new LocationSettingsStates(gps, gps, false, gps, gps, false)));
            return Tasks.forResult(response);
        }
    }

    @Implements(FusedLocationProviderClient.class)
    public static class PlayFusedLocation {
        @Implementation
        public Task<Location> getLastLocation() {
            // Returns the last known GPS fix from the LocationManager shadow; gpsFix sets this
            // fix.
            return Tasks.forResult(locationManager().getLastKnownLocation(LocationManager.GPS_PROVIDER));
        }

        @Implementation
        public Task<Void> requestLocationUpdates(LocationRequest request, LocationCallback callback, Looper looper) {
            Location fix = locationManager().getLastKnownLocation(LocationManager.GPS_PROVIDER);
            new Handler(looper).post(() -> callback.onLocationResult(LocationResult.create(Collections.singletonList(fix))));
            return Tasks.forResult(null);
        }
    }

    /** Play services' geofencing keeps the app's request; the test delivers transitions to its PendingIntent as the host would. */
    @Implements(GeofencingClient.class)
    public static class PlayGeofencing {
        /**
         * Static so that a test can read the geofences the app registered and fire the app's own
         * transition intent; each addGeofences call replaces the previous values.
         */
        static GeofencingRequest request;
        static PendingIntent transitions;

        @Implementation
        public Task<Void> addGeofences(GeofencingRequest request, PendingIntent transitions) {
            PlayGeofencing.request = request;
            PlayGeofencing.transitions = transitions;
            return Tasks.forResult(null);
        }
    }

    // The application's LocationManager, whose shadow the tests set up with providers and fixes.
    static LocationManager locationManager() {
        return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
    }

    /** The user allows what the screen last asked for, and the screen hears the answer. */
    private static void allowRequestedPermissions(Activity screen) {
        // Only the last permission request of the screen is answered, so call this right after the
        // tap that asks for the permissions.
        ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        // The zero-filled array means PERMISSION_GRANTED (0) for each permission, matching the
        // grant on the application just before.
        screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[asked.requestedPermissions.length]);
        AppDriver.settle(screen);
    }

    /** Runs the presence services the app has started (as the system would), until none is left. */
    static void runPresenceServices() throws Exception {
        // Drains the queue of started services one intent at a time; starts made while a service
        // runs join the queue and are handled by the same loop.
        android.app.Application app = RuntimeEnvironment.getApplication();
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            // Intents without a component are given an empty name and are then skipped like any
            // other class outside a .beacons. package.
            String name = i.getComponent() == null ? "" : i.getComponent().getClassName();
            if (!name.contains(".beacons.")) continue;
            @SuppressWarnings("unchecked")
            Class<? extends Service> type = (Class<? extends Service>) Class.forName(name);
            // A second start of a class that is already running reuses its controller, so the
            // service only gets another onStartCommand and not a second create.
            if (!RUNNING.containsKey(name)) RUNNING.put(name, Robolectric.buildService(type, i).create());    // one of each at a time
            RUNNING.get(name).startCommand(0, 1);
            Thread.sleep(3500);     // Wi-Fi detection waits 3 s for further starts
            // Settling with no screen runs the work the service posted to the main looper.
            AppDriver.settle(null);
            // Services the app stopped through stopService are destroyed and dropped from RUNNING,
            // so a later start creates them afresh.
            for (Intent s; (s = shadowOf(app).getNextStoppedService()) != null; ) {
                if (RUNNING.containsKey(s.getComponent().getClassName())) RUNNING.remove(s.getComponent().getClassName()).destroy();
            }
            // Destroy only runs for services that called stopSelf, because of the short-circuit
            // &&; it returns the controller, so the condition is true and those entries leave the
            // map.
            RUNNING.values().removeIf(c -> shadowOf(c.get()).isStoppedBySelf() && c.destroy() != null);
        }
    }

    /** The presence services running, by class: the system runs one of each and ends those the app stops. */
    private static final java.util.Map<String, ServiceController<? extends Service>> RUNNING = new java.util.HashMap<>();

    /** Ends the presence services still running, as the end of the app's process does. */
    static void endPresenceServices() {
        // Each remaining service gets onDestroy before the map is cleared.
        RUNNING.values().forEach(ServiceController::destroy);
        RUNNING.clear();
    }

    static HomeActivity signedInHome(String email, String password) {
        // Signs in through AppDriver and returns the HomeActivity that AppDriver finds among the
        // shown screens.
        AppDriver.signIn(email, password);
        return AppDriver.find(HomeActivity.class);
    }

    /** Opens the menu tab and taps the item with this title. */
    private static Activity openFromMenu(HomeActivity home, int title) {
        ((AHBottomNavigation) home.findViewById(R.id.navigation)).setCurrentItem(3);
        // Item 3 of the bottom navigation is the menu tab, whose list is unrolled so every title
        // can be tapped.
        AppDriver.settle(home);
        unroll(home, R.id.navList);
        return tap(home, home.getString(title));
    }

    /** Hands a finished screen's result back to the screen that started it. */
    private static void returnResult(Activity from, Activity to) {
        // Only a finished screen carries a result, so the check comes first; the result is then
        // delivered for the intent that started the finished screen.
        assertTrue(from.isFinishing());
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        AppDriver.settle(to);
    }

    @Test
    public void memberSwitchesTheLocationFromHome() {
        HomeActivity home = signedInHome("jamie.rivera@bluefin.example", "bluefin-jamie");
        // After sign-in, location 1201 is selected; choosing the Old Town row and returning the
        // picker's result must change it to 1202.
        assertEquals(1201, PersistenceUtil.getSelectedVenueLocationId(home));
        home.findViewById(R.id.venueNameTextView).performClick();
        Activity pick = AppDriver.settle(home);
        assertEquals(VenueLocationSelectionActivity.class, pick.getClass());
        unroll(pick, R.id.recyclerView);
        // The list must show this full address line, so the rows carry addresses as well as names.
        assertTrue(AppDriver.texts(pick).toString(), AppDriver.texts(pick).contains("Travessa da Sé 4, 2º andar, Lisbon, Portugal"));
        tap(pick, "Harbour Works Old Town");
        returnResult(pick, home);
        assertEquals(1202, PersistenceUtil.getSelectedVenueLocationId(home));
    }

    @Test
    public void memberChecksInAndOutFromHome() throws Exception {
        HomeActivity home = signedInHome("jamie.rivera@bluefin.example", "bluefin-jamie");
        // Climbs from the "Book a room" text up to the RecyclerView that holds the quick actions.
        View actions = textView(home.getWindow().getDecorView(), "Book a room");
        while (!(actions instanceof RecyclerView)) actions = (View) actions.getParent();
        // Scrolls by 200 px at most 20 times, 4000 px in all, stopping once a "Check in" view
        // exists.
        for (int i = 0; i < 20 && textView(actions, "Check in") == null; i++) actions.scrollBy(200, 0); // swipes along the quick actions
        AppDriver.settle(home);
        tap(home, "Check in");
        // The server's check-in status for location 1201 must report has_checkin true after the
        // tap, and false after the cancelling tap below.
        assertTrue(api("members/checkin/status/?location_id=1201"), api("members/checkin/status/?location_id=1201").contains("\"has_checkin\":true"));
        tap(home, "Checked in");        // the venue allows cancelling a check-in
        assertTrue(api("members/checkin/status/?location_id=1201"), api("members/checkin/status/?location_id=1201").contains("\"has_checkin\":false"));
        // After cancelling, the action's text must go back to "Check in".
        assertTrue(AppDriver.texts(home).toString(), AppDriver.texts(home).contains("Check in"));
    }

    // The h2000dp qualifier gives this test a screen 2000 dp high.
    @Test
    @Config(qualifiers = "h2000dp")
    public void memberOpensTheLocationProfileFromHome() {
        HomeActivity home = signedInHome("jamie.rivera@bluefin.example", "bluefin-jamie");
        // Climbs from an article title to the RecyclerView that holds the articles.
        View news = textView(home.getWindow().getDecorView(), "December members' dinner");
        while (!(news instanceof RecyclerView)) news = (View) news.getParent();
        news.scrollBy(5000, 0);     // swipes along the articles
        Activity profile = tap(home, "Your location");
        assertEquals(VenueLocationProfileActivity.class, profile.getClass());
        List<String> shown = AppDriver.texts(profile);
        // The profile must show the location's name, one of its amenities and a member's name.
        for (String s : new String[]{"Harbour Works Docks", "Kitchen", "Alex Morgan"}) {
            assertTrue(s + " in " + shown, shown.contains(s));
        }
    }

    @Test
    public void memberReportsAnIssueWithTheWorkspaceItConcerns() throws Exception {
        HomeActivity home = signedInHome("jamie.rivera@bluefin.example", "bluefin-jamie");
        // The report-issue item of the menu opens the grid of issue kinds.
        Activity grid = openFromMenu(home, R.string.drawer_item_report_issue);
        assertEquals(ReportFeedbackGridActivity.class, grid.getClass());
        unroll(grid, R.id.gridView);
        Activity summary = tap(grid, "Printer");
        assertEquals(ReportFeedbackSummaryActivity.class, summary.getClass());
        touch(summary.findViewById(R.id.option2));                  // Needs ink
        // The position button opens the workspace selector, whose result is handed back to the
        // summary.
        summary.findViewById(R.id.positionBtn).performClick();
        Activity workspaces = AppDriver.settle(summary);
        assertEquals(WorkspaceSelectorActivity.class, workspaces.getClass());
        unroll(workspaces, R.id.recyclerView);
        tap(workspaces, "Crane Room");
        returnResult(workspaces, summary);

        summary.findViewById(R.id.submitButton).performClick();
        AppDriver.settle(summary);
        // A successful submit shows the success toast and finishes the summary, whose result is
        // then passed to the grid, which finishes too.
        assertEquals(summary.getString(R.string.report_issue_success), ShadowToast.getTextOfLatestToast());
        returnResult(summary, grid);
        assertTrue(grid.isFinishing());
        String timeline = api("members/mobile/timeline?member_id=202");
        // The timeline entry must read as the item and option joined: Printer with Needs ink gives
        // the title "printer: needs ink", and the workspace title is Crane Room.
        assertTrue(timeline, timeline.contains("\"title\":\"printer: needs ink\"") && timeline.contains("\"ws_title\":\"Crane Room\""));
    }

    @Test
    public void anIssueWithoutAChosenOptionIsNotSent() throws Exception {
        HomeActivity home = signedInHome("jamie.rivera@bluefin.example", "bluefin-jamie");
        Activity grid = openFromMenu(home, R.string.drawer_item_report_issue);
        unroll(grid, R.id.gridView);
        Activity summary = tap(grid, "Wifi");
        // Submitting without choosing an option must show the missing-option toast and leave the
        // summary open.
        summary.findViewById(R.id.submitButton).performClick();
        AppDriver.settle(summary);
        assertEquals(summary.getString(R.string.report_issue_missing_option), ShadowToast.getTextOfLatestToast());
        assertFalse(summary.isFinishing());
        // No timeline entry starts with "wifi:", so nothing reached the server.
        assertFalse(api("members/mobile/timeline?member_id=202").contains("wifi:"));
    }

    /** Alex, with beacons on in the venue and Bluetooth and location on in the phone, opens the presence screen. */
    private static Activity presenceScreen() {
        // Beacons on for the venue, Bluetooth enabled and GPS enabled are set before sign-in, so
        // the presence screen opens with these settings in place.
        AppDriver.server().venueSetting("membership.enable_beacons", 1);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        HomeActivity home = signedInHome("alex.morgan@harbourworks.example", "harbour-admin");
        // The beacons item of the menu opens the presence status screen, whose list is unrolled so
        // all its rows can be read and tapped.
        Activity presence = openFromMenu(home, R.string.drawer_item_beacons);
        assertEquals(PresenceStatusActivity.class, presence.getClass());
        unroll(presence, R.id.recyclerView);
        return presence;
    }

    /** Grants the permissions the presence screen lists, then opens the beacons list from its menu. */
    private static Activity beaconsList(Activity presence) {
        // Each permission row asks for its permissions, and both are granted before the beacons
        // list is opened from the options menu.
        tap(presence, "Location permissions");
        allowRequestedPermissions(presence);
        // Unrolled again, because the list can change after the first grant.
        unroll(presence, R.id.recyclerView);
        tap(presence, "Bluetooth permissions");
        allowRequestedPermissions(presence);
        shadowOf(presence).clickMenuItem(R.id.manageBeacons);
        Activity beacons = AppDriver.settle(presence);
        assertEquals(BeaconsListActivity.class, beacons.getClass());
        unroll(beacons, R.id.recyclerView);
        return beacons;
    }

    @Test
    public void adminChecksPresenceSettingsGrantsPermissionsAndSeesTheBeacons() {
        // The admin's presence screen lists both permission rows, and the beacons list shows the
        // beacon HW-1 with its room.
        Activity presence = presenceScreen();
        List<String> shown = AppDriver.texts(presence);
        assertTrue(shown.toString(), shown.contains("Location permissions") && shown.contains("Bluetooth permissions"));
        shown = AppDriver.texts(beaconsList(presence));
        assertTrue(shown.toString(), shown.contains("HW-1") && shown.contains("Crane Room"));
    }

    @Test
    public void adminDeletesTheCraneRoomBeacon() throws Exception {
        Activity beacons = beaconsList(presenceScreen());
        // Tapping HW-1 opens its edit screen; the delete button asks for confirmation in a dialog
        // whose positive button is clicked.
        Activity edit = tap(beacons, "HW-1");
        assertEquals(BeaconsEditActivity.class, edit.getClass());
        edit.findViewById(R.id.delete_button).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppDriver.settle(edit);
        // The edit screen finishes after the delete, and its result goes back to the list.
        returnResult(edit, beacons);
        // Pauses and resumes the list as returning to it would, so whatever the list does on
        // resume runs before the checks.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(beacons);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(beacons);     // back on the list
        AppDriver.settle(beacons);
        unroll(beacons, R.id.recyclerView);
        assertFalse(AppDriver.texts(beacons).toString(), AppDriver.texts(beacons).contains("HW-1"));
        // The beacon must be gone from both the list and the server's workspaces for the venue.
        assertFalse(api("workspaces?venue_id=20516").contains("HW-1"));
    }

    /** Location reporting on in the venue; Jamie's phone allows location and is on this Wi-Fi. Jamie signs in. */
    private static HomeActivity onVenueWifi(String ssid) {
        // Location services on for the venue and both location permissions granted before sign-in.
        AppDriver.server().venueSetting("membership.location_services", 1);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // The Wi-Fi connection info with this SSID is set on the WifiManager shadow, which is
        // where the app reads the current network.
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setSSID(ssid);
        shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        return signedInHome("jamie.rivera@bluefin.example", "bluefin-jamie");
    }

    @Test
    public void aMemberOnTheVenueWifiIsReportedPresentFromTheStart() throws Exception {
        onVenueWifi("HarbourWorks-Docks");
        // Sign-in alone must not yet place the member at 1201; only running the presence services
        // below reports presence.
        assertFalse(api("presence/whereami?venue_id=20516"), api("presence/whereami?venue_id=20516").contains("\"location_id\":1201"));
        runPresenceServices();
        // The report must say in_venue true at location 1201, the location whose Wi-Fi the phone
        // is on.
        assertTrue(api("presence/whereami?venue_id=20516"), api("presence/whereami?venue_id=20516").contains("\"in_venue\":true,\"location_id\":1201"));
    }

    @Test
    public void aPresenceReportWhoseConnectionIsLostIsSentAgain() throws Exception {
        onVenueWifi("HarbourWorks-Docks");
        // OkHttp itself retries once per pooled connection (at most 5), then once on a new one: the sixth loss reaches the app.
        AppDriver.server().dropNext("presence/store", 6);
        // With the first six presence/store requests dropped by the server, the app has to send
        // the report again itself.
        runPresenceServices();
        // Polls the server every 200 ms up to 200 times, about 40 s, because the repeated report
        // is sent off the main thread.
        for (int i = 0; i < 200 && !api("presence/whereami?venue_id=20516").contains("\"location_id\":1201"); i++) Thread.sleep(200);
        assertTrue(api("presence/whereami?venue_id=20516"), api("presence/whereami?venue_id=20516").contains("\"in_venue\":true,\"location_id\":1201"));
    }

    @Test
    public void aMemberAtTheOtherLocationIsOfferedToSwitchToIt() throws Exception {
        // On the Old Town Wi-Fi while location 1201 is selected, the next launch must offer to
        // switch.
        onVenueWifi("HarbourWorks-OldTown");
        runPresenceServices();
        AppDriver.launch(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        HomeActivity home = AppDriver.find(HomeActivity.class);
        assertEquals(1201, PersistenceUtil.getSelectedVenueLocationId(home));
        // The offer is the bottom sheet tagged wrong_location_dialog_fragment; its done button
        // switches the selection to 1202.
        WrongLocationBottomFragment sheet = (WrongLocationBottomFragment) home.getSupportFragmentManager().findFragmentByTag("wrong_location_dialog_fragment");
        sheet.getView().findViewById(R.id.doneButton).performClick();
        AppDriver.settle(home);
        assertEquals(1202, PersistenceUtil.getSelectedVenueLocationId(home));
    }

    @Test
    public void presenceRulesVenueRadiusAndWifiName() {
        HomeActivity home = signedInHome("jamie.rivera@bluefin.example", "bluefin-jamie");
        final List<VenueLocation> locations = new java.util.ArrayList<>();
        // Loads the venue's locations through the app's own repository; settling lets the
        // subscription fill the list before it is used.
        PrilatiaApplication.appComponent(home).venueRepository().getLocations(false).subscribe(locations::addAll);
        AppDriver.settle(home);
        Location fix = new Location("gps");
        fix.setLatitude(38.7050);        // about 100 m from the Docks (radius 200 m)
        fix.setLongitude(-9.1770);
        // The fix about 100 m from the Docks lies within its 200 m radius, so location 1201 is
        // returned; the fix over a kilometre away matches no location and gives null.
        assertEquals(1201, LocationUtils.withinAnyVenueRange(fix, locations).locationId);
        fix.setLatitude(38.7150);        // over a kilometre from both
        assertEquals(null, LocationUtils.withinAnyVenueRange(fix, locations));

        WifiManagementDelegate wifi = new WifiManagementDelegate(home);
        // Only the venue's Wi-Fi name counts; a guest network must answer false.
        assertTrue(wifi.isConnectedToVenueWifi(home, "HarbourWorks-Docks").blockingFirst());
        assertFalse(wifi.isConnectedToVenueWifi(home, "CafeGuest").blockingFirst());
    }

    /** The phone's GPS fix, taken now. */
    private static Location gpsFix(double latitude, double longitude) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        // A 12 m accuracy with the current wall time and an elapsed-realtime just before now makes
        // the fix a fresh GPS reading.
        fix.setAccuracy(12);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos() - 1);
        // Setting it as the last known GPS location is what the fused location shadows and the app
        // read.
        shadowOf(locationManager()).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        return fix;
    }

    /** The hourly GPS check the app has set, if any. */
    private static ShadowAlarmManager.ScheduledAlarm gpsAlarm() {
        AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        for (ShadowAlarmManager.ScheduledAlarm a : shadowOf(alarms).getScheduledAlarms()) {
            // Alarms without a PendingIntent are skipped; the first whose target class name ends
            // in .GPSAlarm is returned, or null when none is set.
            if (a.operation != null && shadowOf(a.operation).getSavedIntent().getComponent().getClassName().endsWith(".GPSAlarm")) return a;
        }
        return null;
    }

    @Test
    public void enteringTheDocksGeofenceReportsPresenceSilencesThePhoneAndTheHourlyGpsCheckFollows() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Access to the notification policy is granted and silent mode is chosen, so entering the
        // venue can switch the phone to no interruptions.
        shadowOf(notifications).setNotificationPolicyAccessGranted(true);
        PersistenceUtil.setSilentModePermission(app, true);            // "silent mode in the venue" chosen in Settings
        // A Wi-Fi that is not the venue's, so presence here has to come from the geofence and not
        // from Wi-Fi.
        onVenueWifi("CafeGuest");
        runPresenceServices();
        assertEquals(2, PlayGeofencing.request.getGeofences().size());  // one per venue location

        Location docks = gpsFix(38.7050, -9.1770);
        // Sends the app's transition PendingIntent with an enter transition and the triggering fix
        // under the Play services extras, as the host would on entering the Docks geofence.
        PlayGeofencing.transitions.send(app, 0, new Intent()
                .putExtra("com.google.android.location.intent.extra.transition", Geofence.GEOFENCE_TRANSITION_ENTER)
                .putExtra("com.google.android.location.intent.extra.triggering_location", docks));
        runPresenceServices();
        assertTrue(api("presence/whereami?venue_id=20516"), api("presence/whereami?venue_id=20516").contains("\"in_venue\":true,\"location_id\":1201"));
        // Entering the venue must report presence at 1201 and set the interruption filter to none.
        assertEquals(NotificationManager.INTERRUPTION_FILTER_NONE, notifications.getCurrentInterruptionFilter());

        ShadowAlarmManager.ScheduledAlarm hourly = gpsAlarm();
        // Time left until the alarm; it must lie between 3 500 000 and 3 600 000 ms, that is
        // between about 58 min 20 s and one hour.
        long in = hourly.getTriggerAtMs() - android.os.SystemClock.elapsedRealtime();
        assertTrue(String.valueOf(in), in > 3500_000L && in <= 3600_000L);     // in an hour
        gpsFix(38.7150, -9.1770);       // an hour later the member has left
        // Firing the alarm with a fix over a kilometre away must restore all interruptions.
        hourly.operation.send();
        AppDriver.settle(null);
        runPresenceServices();
        assertEquals(NotificationManager.INTERRUPTION_FILTER_ALL, notifications.getCurrentInterruptionFilter());
        // A different alarm object shows that a new check was scheduled after the fired one.
        assertTrue(gpsAlarm() != hourly);   // and the next check is set
    }

    /** HW-1, the Crane Room's beacon, as the phone hears it. */
    static final Beacon HW1 = new Beacon.Builder().setId1("f7826da6-4fa2-4e98-8024-bc5b71e0893e")
            .setId2("20516").setId3("1").setRssi(-62).setTxPower(-59).build();

    /**
     * Bluetooth LE on, its permissions granted, and AltBeacon's own simulator feeding its scan cycles with what the
     * phone hears (as in a debug build); AltBeacon's scanning service is bound as the system would.
     */
    static StaticBeaconSimulator phoneHears(Beacon... beacons) {
        android.app.Application app = RuntimeEnvironment.getApplication();
        // Location and Bluetooth permissions, the adapter on and the Bluetooth LE feature present
        // are set before AltBeacon starts.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        // Marks the app as debuggable, which is what lets AltBeacon use the simulator.
        app.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        StaticBeaconSimulator heard = new StaticBeaconSimulator();
        // The simulator gets its own mutable list holding the given beacons.
        heard.setBeacons(new java.util.ArrayList<>(java.util.Arrays.asList(beacons)));
        BeaconManager.setBeaconSimulator(heard);
        Intent scanning = new Intent(app, BeaconService.class);
        // BeaconService is created by hand, and its binder is registered so the app's bindService
        // to that component receives it.
        BeaconService scanner = Robolectric.buildService(BeaconService.class, scanning).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(scanning.getComponent(), scanner.onBind(scanning));
        return heard;
    }

    @Test
    public void theCraneRoomBeaconRangedThroughAltBeaconPlacesTheMemberAtTheDocks() throws Exception {
        // Both beacons and location reporting are on, so hearing HW-1 should place the member at
        // location 1201 once the presence services run.
        AppDriver.server().venueSetting("membership.enable_beacons", 1);
        AppDriver.server().venueSetting("membership.location_services", 1);
        phoneHears(HW1);
        signedInHome("jamie.rivera@bluefin.example", "bluefin-jamie");
        runPresenceServices();
        assertTrue(api("presence/whereami?venue_id=20516"), api("presence/whereami?venue_id=20516").contains("\"in_venue\":true,\"location_id\":1201"));
    }
}
