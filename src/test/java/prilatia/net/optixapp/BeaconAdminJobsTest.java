/*
 * Runs the venue admin's beacon jobs through the app's screens. Most tests first build the beacons
 * list with beaconsList: it enables beacons for the venue, turns Bluetooth and GPS on in the
 * shadows, signs in, opens presence from the menu, grants both permissions, then opens
 * manageBeacons. From there the tests drive radar pairing, new-beacon setup, moving and placing
 * HW-1, search, the version row and ranged distance. The SDK's static NEARBY set stands for what
 * the phone hears, and DEVICE_SETTINGS holds what the app wrote to a beacon. Server results are
 * read back with api.
 */
package prilatia.net.optixapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static prilatia.net.optixapp.AppDriver.textView;
import static prilatia.net.optixapp.AppDriver.unroll;
import static prilatia.net.optixapp.AppDriver.tap;
import static prilatia.net.optixapp.AppDriver.api;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.location.LocationManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.estimote.coresdk.recognition.packets.ConfigurableDevice;
import com.estimote.coresdk.service.BeaconManager;
import com.estimote.mgmtsdk.connection.api.DeviceConnectionProvider;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import prilatia.net.optixapp.activities.HomeActivity;
import prilatia.net.optixapp.beacons.ui.BeaconsEditActivity;
import prilatia.net.optixapp.beacons.ui.BeaconsListActivity;
import prilatia.net.optixapp.beacons.ui.BeaconsRadarActivity;
import prilatia.net.optixapp.beacons.ui.BeaconsRadarConfirmActivity;
import prilatia.net.optixapp.beacons.ui.BeaconsSetupActivity;
import prilatia.net.optixapp.beacons.ui.BeaconsTestingActivity;
import prilatia.net.optixapp.venue.feedback.WorkspaceSelectorActivity;

/** The venue admin's beacon screens (through the Estimote SDK stand-in), against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {VenuePresenceJobsTest.PlayLocationSettings.class, VenuePresenceJobsTest.PlayFusedLocation.class})
public class BeaconAdminJobsTest {

    /** A beacon lying next to the phone (about half a metre) and one across the room. */
    private static final ConfigurableDevice NEAR = new ConfigurableDevice("d7a1c3e5f0b2", "D7:A1:C3:E5:F0:B2", -62, -4);
    // Apart from its id and address, FAR differs from NEAR only in the third argument, -85 against
    // -62; the radar test expects FAR to be passed over and NEAR to be paired.
    private static final ConfigurableDevice FAR = new ConfigurableDevice("e1f2a3b4c5d6", "E1:F2:A3:B4:C5:D6", -85, -4);

    @After
    public void endProcess() {
        // The static SDK collections and the server's venue settings outlive a single test, so
        // they are reset here before the process ends.
        BeaconManager.NEARBY.clear();
        DeviceConnectionProvider.DEVICE_SETTINGS.clear();
        AppDriver.server().venueSetting("membership.enable_beacons", 0);
        AppDriver.server().venueSetting("membership.location_services", 0);
        // Clears the AltBeacon simulator so that none stays set for the next test.
        org.altbeacon.beacon.BeaconManager.setBeaconSimulator(null);
        VenuePresenceJobsTest.endPresenceServices();
        AppDriver.endProcess();
    }

    // Clicks the view with this id and returns whatever screen AppDriver.settle reports once the
    // app has run, which can be a newly opened activity rather than the one clicked.
    private static Activity click(Activity screen, int id) {
        screen.findViewById(id).performClick();
        return AppDriver.settle(screen);
    }

    /** The user allows what the screen last asked for, and the screen hears the answer. */
    private static void allowRequestedPermissions(Activity screen) {
        // Uses the last request the screen made, so this must be called right after the tap that
        // caused it.
        ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        // Granting on the application first means later permission checks agree with the answer
        // delivered on the next line.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        // A new int array is all zeros, which equals PackageManager.PERMISSION_GRANTED, so every
        // requested permission is reported as granted.
        screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[asked.requestedPermissions.length]);
        AppDriver.settle(screen);
    }

    /** Opens the menu tab and taps the row with this text. */
    private static Activity openFromMenu(HomeActivity home, String row) {
        ((AHBottomNavigation) home.findViewById(R.id.navigation)).setCurrentItem(3);
        // Settles after switching tabs so the menu list is built before it is unrolled and
        // searched by text.
        AppDriver.settle(home);
        unroll(home, R.id.navList);
        return tap(home, row);
    }

    /** Alex, with beacons on in the venue and Bluetooth and location on in the phone, opens the beacons list. */
    private static Activity beaconsList() {
        // All three switches are set before sign-in, so the app already finds beacons, Bluetooth
        // and GPS on when it starts.
        AppDriver.server().venueSetting("membership.enable_beacons", 1);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        LocationManager location = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        AppDriver.signIn("alex.morgan@harbourworks.example", "harbour-admin");
        HomeActivity home = AppDriver.find(HomeActivity.class);
        Activity presence = openFromMenu(home, home.getString(R.string.drawer_item_beacons));
        // The list is unrolled again before each permission row is tapped, so the row is laid out
        // at the moment tap looks for it.
        unroll(presence, R.id.recyclerView);
        tap(presence, "Location permissions");
        allowRequestedPermissions(presence);
        unroll(presence, R.id.recyclerView);
        tap(presence, "Bluetooth permissions");
        allowRequestedPermissions(presence);
        // The manageBeacons item is clicked through the shadow, and the screen it leads to must be
        // BeaconsListActivity.
        shadowOf(presence).clickMenuItem(R.id.manageBeacons);
        Activity beacons = AppDriver.settle(presence);
        assertEquals(BeaconsListActivity.class, beacons.getClass());
        // The list is returned already unrolled, so callers can read or tap its rows straight
        // away.
        unroll(beacons, R.id.recyclerView);
        return beacons;
    }

    @Test
    public void theRadarConnectsOnlyToABeaconHeldCloseToThePhone() {
        // FAR is heard before the radar opens and NEAR only afterwards, so the radar must stay put
        // until the next settle finds NEAR.
        BeaconManager.NEARBY.add(FAR);
        Activity radar = click(beaconsList(), R.id.fab);
        assertEquals(BeaconsRadarActivity.class, radar.getClass());
        BeaconManager.NEARBY.add(NEAR);        // the admin brings the new beacon to the phone
        Activity confirm = AppDriver.settle(radar);
        assertEquals(BeaconsRadarConfirmActivity.class, confirm.getClass());
        // The confirm screen gets the chosen device as its configurable_device extra, and that
        // device must be NEAR itself.
        assertEquals(NEAR, confirm.getIntent().getParcelableExtra("configurable_device"));
        // Answering no_light must finish the confirm screen.
        click(confirm, R.id.no_light);
        assertTrue(confirm.isFinishing());
    }

    @Test
    public void adminSetsUpANewBeaconInTheTagusRoom() throws Exception {
        // With NEAR already heard, the fab leads straight to the confirm screen, whose next button
        // opens the workspace selector.
        BeaconManager.NEARBY.add(NEAR);
        Activity confirm = click(beaconsList(), R.id.fab);
        Activity selector = click(confirm, R.id.next_button);
        assertEquals(WorkspaceSelectorActivity.class, selector.getClass());
        unroll(selector, R.id.recyclerView);
        tap(selector, "Tagus Room");
        Activity setup = click(selector, R.id.next_button);
        assertEquals(BeaconsSetupActivity.class, setup.getClass());
        assertTrue(AppDriver.texts(setup).toString(), AppDriver.texts(setup).contains("Tagus Room"));
        click(setup, R.id.next_button);      // then home, with the beacons list opened over it

        // DEVICE_SETTINGS maps a device id to the settings the app wrote to that beacon; the name,
        // minor and transmit power written to NEAR are checked one by one.
        Map<String, Object> written = DeviceConnectionProvider.DEVICE_SETTINGS.get(NEAR.deviceId);
        assertEquals("HW-2", written.get("deviceInfo.name"));
        assertEquals(2, written.get("beacon.minor"));
        assertEquals(-12, written.get("beacon.transmitPower"));
        // The server must also list a workspace entry described as HW-2, so the setup reached both
        // the beacon and the server.
        String workspaces = api("workspaces?venue_id=20516");
        assertTrue(workspaces, workspaces.contains("\"description\":\"HW-2\""));
        Activity list = AppDriver.find(BeaconsListActivity.class);
        // The list opened after setup must be told to reload through force_refresh, and once
        // unrolled it must show the new beacon with its room.
        assertTrue(list.getIntent().getBooleanExtra("force_refresh", false));
        unroll(list, R.id.recyclerView);
        List<String> shown = AppDriver.texts(list);
        assertTrue(shown.toString(), shown.contains("HW-2") && shown.contains("Tagus Room"));
    }

    /** Hands a finished screen's result back to the screen that started it. */
    private static void returnResult(Activity from, Activity to) {
        // from must already be finishing. Its result code and result intent are handed to to
        // through receiveResult, matched by the intent that started from.
        assertTrue(from.isFinishing());
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        AppDriver.settle(to);
    }

    /** From the beacons list: HW-1's edit screen, then its location row, which opens the setup screen for it. */
    private static Activity setupOfHw1(Activity beacons) {
        Activity edit = tap(beacons, "HW-1");
        Activity setup = click(edit, R.id.location);
        assertEquals(BeaconsSetupActivity.class, setup.getClass());
        return setup;
    }

    @Test
    public void adminMovesTheCraneRoomBeaconToTheTagusRoomWithAWiderRange() throws Exception {
        Activity setup = setupOfHw1(beaconsList());
        // The edit screen is looked up now, while setup sits over it, so that setup's saved result
        // can later be returned to it.
        Activity edit = AppDriver.find(BeaconsEditActivity.class);
        Activity selector = click(setup, R.id.location);
        unroll(selector, R.id.recyclerView);
        tap(selector, "Tagus Room");
        // Tapping a room finishes the selector, and its result carries the chosen room back into
        // setup.
        returnResult(selector, setup);
        ((SeekBar) setup.findViewById(R.id.seekbar)).setProgress(3);         // 10 m
        assertTrue(AppDriver.texts(setup).toString(), AppDriver.texts(setup).containsAll(Arrays.asList("Tagus Room", "10m")));
        click(setup, R.id.toolbar_save_button);
        returnResult(setup, edit);
        assertTrue(AppDriver.texts(edit).toString(), AppDriver.texts(edit).contains("Tagus Room"));
        // The regex keeps only the brace-free JSON object whose description is HW-1, so the next
        // check reads that beacon's fields and not another workspace's. If nothing matches,
        // replaceAll leaves the whole response and the assert message shows it.
        String hw1 = api("workspaces?venue_id=20516").replaceAll("(?s).*(\\{[^{}]*\"description\":\"HW-1\"[^{}]*\\}).*", "$1");
        // ws_id and beacon_range are compared as quoted strings, the form in which the server
        // returns them.
        assertTrue(hw1, hw1.contains("\"ws_id\":\"3101\"") && hw1.contains("\"beacon_range\":\"10.0\""));
    }

    @Test
    public void adminPlacesTheCraneRoomBeaconOnTheFloorPlan() throws Exception {
        Activity setup = setupOfHw1(beaconsList());
        // Before the drag, the setup screen must already name HW-1's floor plan.
        assertTrue(AppDriver.texts(setup).toString(), AppDriver.texts(setup).contains("Docks ground floor"));
        View map = setup.findViewById(R.id.zoomable_layout);
        long t = android.os.SystemClock.uptimeMillis();     // drags the plan 40 px left, 30 px up under the cursor
        map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 150, 150, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 110, 120, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 110, 120, 0));
        // Saving finishes setup with no result handed back, and the new position is then read from
        // the server.
        click(setup, R.id.toolbar_save_button);
        assertTrue(setup.isFinishing());
        String plans = api("venues/floorplans/get?venue_id=20516&location_id=1201");
        assertTrue(plans, plans.contains("\"description\":\"HW-1\"") && plans.contains("\"floorplan_id\":\"8101\""));
        // Only the leading digits of location_x are checked, so later decimals of the dragged
        // position may vary.
        assertTrue(plans, plans.contains("\"location_x\":\"0.6"));
    }

    /** Signs in and taps the version row at the foot of the menu. */
    private static Activity tapVersionRow(String email, String password) {
        AppDriver.signIn(email, password);
        HomeActivity home = AppDriver.find(HomeActivity.class);
        ((AHBottomNavigation) home.findViewById(R.id.navigation)).setCurrentItem(3);
        AppDriver.settle(home);
        unroll(home, R.id.navList);
        RecyclerView menu = home.findViewById(R.id.navList);
        for (int i = 0; i < menu.getAdapter().getItemCount(); i++) {
            // Clicks each row whose adapter view type is 3. findViewHolderForAdapterPosition
            // returns null for a row that has no laid-out holder, so it relies on the unroll
            // above.
            if (menu.getAdapter().getItemViewType(i) == 3) menu.findViewHolderForAdapterPosition(i).itemView.performClick();
        }
        // Returns the screen the click led to; for a user the row opens nothing for, home stays
        // current.
        return AppDriver.settle(home);
    }

    @Test
    public void theAppMakersStaffOpenTheBeaconsTestingScreenFromTheVersionRow() {
        Activity testing = tapVersionRow("casey.park@company.example", "company-casey");
        assertEquals(BeaconsTestingActivity.class, testing.getClass());
        List<String> shown = AppDriver.texts(testing);
        // Each room text on the testing screen starts with a bar, so the expected texts include
        // it.
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("| Tagus Room", "| Crane Room")));
    }

    @Test
    public void forAVenuesOwnAdminTheVersionRowOpensNothing() {
        // The same tap made as the venue's own admin must leave HomeActivity current.
        assertEquals(HomeActivity.class, tapVersionRow("alex.morgan@harbourworks.example", "harbour-admin").getClass());
    }

    @Test
    public void adminSearchesTheBeaconsByNameOrRoom() {
        Activity beacons = beaconsList();
        // With no beacon ranged, the list shows the out-of-range text.
        assertTrue(AppDriver.texts(beacons).contains(beacons.getString(R.string.beacons_out_of_range)));    // none ranged
        MenuItem item = ((Toolbar) beacons.findViewById(R.id.toolbar)).getMenu().findItem(R.id.search);
        item.expandActionView();
        SearchView search = (SearchView) item.getActionView();
        // Each query is submitted with true. "tagus" must hide HW-1, and "CRANE" in capitals must
        // show it again, so the filter matches the room name without regard to case.
        search.setQuery("tagus", true);
        AppDriver.settle(beacons);
        assertFalse(AppDriver.texts(beacons).toString(), AppDriver.texts(beacons).contains("HW-1"));
        search.setQuery("CRANE", true);
        AppDriver.settle(beacons);
        unroll(beacons, R.id.recyclerView);
        assertTrue(AppDriver.texts(beacons).toString(), AppDriver.texts(beacons).contains("HW-1"));
    }

    @Test
    public void theBeaconsListShowsHowFarTheRangedCraneRoomBeaconIs() throws Exception {
        AppDriver.server().venueSetting("membership.location_services", 1);      // the list reloads after each presence report
        Activity beacons = beaconsList();
        // HW1 is made audible, then the pending ranging and its presence report run; after that,
        // HW-1's row must show the 0-2m band.
        VenuePresenceJobsTest.phoneHears(VenuePresenceJobsTest.HW1);
        VenuePresenceJobsTest.runPresenceServices();      // the ranging that opening the list restarted, then its report
        unroll(beacons, R.id.recyclerView);
        List<String> shown = AppDriver.texts(beacons);
        assertTrue(shown.toString(), shown.contains("HW-1") && shown.contains("0-2m"));
    }
}
