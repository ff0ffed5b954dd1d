package prilatia.net.optixapp;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static prilatia.net.optixapp.AppDriver.api;

import android.app.Service;
import android.content.Intent;
import android.location.LocationManager;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.simulator.StaticBeaconSimulator;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import prilatia.net.optixapp.beacons.service.BeaconsMonitoringService;
import prilatia.net.optixapp.beacons.service.BeaconsRangingService;

/**
 * Region monitoring, which the app starts when ranging gives up. In a class of its own: it needs a
 * process where no earlier test has started the app's presence services.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {VenuePresenceJobsTest.PlayLocationSettings.class, VenuePresenceJobsTest.PlayFusedLocation.class, VenuePresenceJobsTest.PlayGeofencing.class})
public class PresenceMonitoringJobTest {

    @After
    public void endProcess() {
        AppDriver.server().venueSetting("membership.enable_beacons", 0);
        AppDriver.server().venueSetting("membership.location_services", 0);
        BeaconManager.setBeaconSimulator(null);
        VenuePresenceJobsTest.endPresenceServices();
        AppDriver.endProcess();
    }

    /** Waits for the app to start a service of this type, passing over the others it starts meanwhile. */
    private static Intent awaitStart(Class<? extends Service> type) {
        for (int i = 0; i < 8; i++, AppDriver.settle(null)) {
            for (Intent s; (s = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
                if (s.getComponent().getClassName().equals(type.getName())) return s;
            }
        }
        throw new AssertionError("the app started no " + type.getSimpleName());
    }

    @Test
    public void whenRangingGivesUpRegionMonitoringWaitsForTheMemberAndRangingReportsThemAtTheDocks() throws Exception {
        AppDriver.server().venueSetting("membership.enable_beacons", 1);
        AppDriver.server().venueSetting("membership.location_services", 1);
        shadowOf(VenuePresenceJobsTest.locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        StaticBeaconSimulator heard = VenuePresenceJobsTest.phoneHears();         // nobody's beacon around
        VenuePresenceJobsTest.signedInHome("jamie.rivera@bluefin.example", "bluefin-jamie");
        Intent ranging = awaitStart(BeaconsRangingService.class);     // once the venue's beacon region is known; it runs here:
        // in the background AltBeacon scans every few minutes, so its 4 scans outlast 15 of the service's 40-second ticks.
        TestScheduler clock = new TestScheduler();
        RxJavaPlugins.setIoSchedulerHandler(s -> clock);
        Robolectric.buildService(BeaconsRangingService.class, ranging).create().startCommand(0, 1);
        RxJavaPlugins.setIoSchedulerHandler(null);
        clock.advanceTimeBy(15 * 40, TimeUnit.SECONDS);
        Thread.sleep(3500);
        AppDriver.settle(null);
        Intent started = awaitStart(BeaconsMonitoringService.class);      // ranging has given up
        ServiceController<BeaconsMonitoringService> monitoring = Robolectric.buildService(BeaconsMonitoringService.class, started).create().startCommand(0, 1);
        Thread.sleep(3500);
        AppDriver.settle(null);
        String before = AppDriver.server().presenceReport("jamie.rivera@bluefin.example");     // none sent since ranging gave up

        heard.setBeacons(Collections.singletonList(VenuePresenceJobsTest.HW1));       // Jamie walks into the Crane Room
        Thread.sleep(3500);
        AppDriver.settle(null);
        assertTrue(shadowOf(monitoring.get()).isStoppedBySelf());
        VenuePresenceJobsTest.runPresenceServices();
        assertFalse(String.valueOf(before).equals(AppDriver.server().presenceReport("jamie.rivera@bluefin.example")));
        assertTrue(api("presence/whereami?venue_id=20516"), api("presence/whereami?venue_id=20516").contains("\"in_venue\":true,\"location_id\":1201"));
    }
}
