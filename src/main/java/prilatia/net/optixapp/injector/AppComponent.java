/*
 * Declares the application-wide dependency graph built from AppModule, which has two kinds of
 * methods. The no-argument methods hand out objects from the graph, such as the Retrofit client,
 * Gson and the venue and connect repositories, to callers that do not use field injection. The
 * void inject overloads fill the injected fields of Android components and other objects that are
 * not created by the graph. Because the interface carries @Singleton, each @Singleton binding
 * exists once per component instance, so the app must build one component and share it for those
 * objects to be shared.
 */
package prilatia.net.optixapp.injector;

import com.google.gson.Gson;

import dagger.Component;

import javax.inject.Singleton;

import retrofit2.Retrofit;

import prilatia.net.optixapp.PrilatiaApplication;
import prilatia.net.optixapp.activities.GenericActivity;
import prilatia.net.optixapp.activities.HomeActivity;
import prilatia.net.optixapp.activities.MainActivity;
import prilatia.net.optixapp.activities.bookings.BookingEditActivity;
import prilatia.net.optixapp.activities.bookings.BookingSchedulerActivity;
import prilatia.net.optixapp.activities.bookings.MyRoomBookingsActivity;
import prilatia.net.optixapp.activities.bookings.PlanSelectionActivity;
import prilatia.net.optixapp.activities.bookings.RoomBookingDetailActivity;
import prilatia.net.optixapp.activities.bookings.RoomDetailsActivity;
import prilatia.net.optixapp.activities.bookings.comfirmation.RoomBookingConfirmationActivity;
import prilatia.net.optixapp.activities.invoicing.AddressSearchActivity;
import prilatia.net.optixapp.activities.login.LoginEmailActivity;
import prilatia.net.optixapp.activities.login.LoginMethodSelectionActivity;
import prilatia.net.optixapp.activities.login.LoginOnboardingActivity;
import prilatia.net.optixapp.activities.login.LoginPasswordActivity;
import prilatia.net.optixapp.activities.login.LoginSsoActivity;
import prilatia.net.optixapp.activities.more.SettingsActivity;
import prilatia.net.optixapp.activities.onboarding.OnboardingActivity;
import prilatia.net.optixapp.activities.schedule.ScheduleConfirmationActivity;
import prilatia.net.optixapp.beacons.geofence.GPSService;
import prilatia.net.optixapp.beacons.geofence.GeoFenceTransitionsIntentReceiver;
import prilatia.net.optixapp.beacons.monitoring.BeaconsMonitoringAlarm;
import prilatia.net.optixapp.beacons.service.BeaconsMonitoringService;
import prilatia.net.optixapp.beacons.service.BeaconsRangingService;
import prilatia.net.optixapp.beacons.service.ReportingService;
import prilatia.net.optixapp.beacons.service.WifiService;
import prilatia.net.optixapp.beacons.ui.BeaconsEditActivity;
import prilatia.net.optixapp.beacons.ui.BeaconsListActivity;
import prilatia.net.optixapp.beacons.ui.BeaconsSetupActivity;
import prilatia.net.optixapp.beacons.ui.BeaconsTestingActivity;
import prilatia.net.optixapp.beacons.ui.PresenceStatusActivity;
import prilatia.net.optixapp.bookings.active.ActiveBookingActivity;
import prilatia.net.optixapp.bookings.active.ExtendBookingDialogFragment;
import prilatia.net.optixapp.bookings.desk.MultiDeskBookingConfirmationActivity;
import prilatia.net.optixapp.bookings.desk.MultiDeskSelectionActivity;
import prilatia.net.optixapp.bookings.desk.SingleDeskBookingConfirmationActivity;
import prilatia.net.optixapp.bookings.filter.BookingCapacityFilterFragment;
import prilatia.net.optixapp.bookings.filter.BookingMoreFilterFragment;
import prilatia.net.optixapp.bookings.filter.BookingTimeFilterFragment;
import prilatia.net.optixapp.bookings.resource.ResourceListingFragment;
import prilatia.net.optixapp.canvas.ui.CanvasWebViewActivity;
import prilatia.net.optixapp.connect.UserProfileViewActivity;
import prilatia.net.optixapp.connect.data.ConnectRepository;
import prilatia.net.optixapp.connect.directory.PresenceFilterFragment;
import prilatia.net.optixapp.connect.directory.SkillsFilterFragment;
import prilatia.net.optixapp.connect.ui.ConnectFragment;
import prilatia.net.optixapp.feed.FeedFragment;
import prilatia.net.optixapp.feed.service.FeedDetailSetUpService;
import prilatia.net.optixapp.feed.service.FeedListDownloaderService;
import prilatia.net.optixapp.feed.ui.CreatePostActivity;
import prilatia.net.optixapp.feed.ui.FeedDetailActivity;
import prilatia.net.optixapp.feed.ui.FeedLikeActivity;
import prilatia.net.optixapp.feed.ui.LocationSelectionActivity;
import prilatia.net.optixapp.homepage.ui.HomepageFragment;
import prilatia.net.optixapp.login.LoginContainerEmailActivity;
import prilatia.net.optixapp.login.OAuthLoginWebviewActivity;
import prilatia.net.optixapp.login.SearchVenueActivity;
import prilatia.net.optixapp.login.VenueListActivity;
import prilatia.net.optixapp.menu.MenuFragment;
import prilatia.net.optixapp.notifications.NotificationBookingExtendService;
import prilatia.net.optixapp.notifications.NotificationCheckInService;
import prilatia.net.optixapp.notifications.NotificationHandlerService;
import prilatia.net.optixapp.onboarding.OnboardingOverviewActivity;
import prilatia.net.optixapp.onboarding.onBoardingPayment.PlanPaymentConfirmationActivity;
import prilatia.net.optixapp.onboarding.onBoardingPlan.PlanOnboardingActivity;
import prilatia.net.optixapp.onboarding.onBoardingUserDetails.UserDetailsOnboardingActivity;
import prilatia.net.optixapp.payments.ui.ConfirmPaymentActivity;
import prilatia.net.optixapp.payments.ui.MainPaymentMethodsActivity;
import prilatia.net.optixapp.payments.ui.PaymentMethodsActivity;
import prilatia.net.optixapp.services.ActiveOnBoardingCheckService;
import prilatia.net.optixapp.services.BookingService;
import prilatia.net.optixapp.services.DeviceSettingsService;
import prilatia.net.optixapp.services.EmailDeepLinkService;
import prilatia.net.optixapp.services.MyFirebaseInstanceIDService;
import prilatia.net.optixapp.services.UnverifiedPaymentService;
import prilatia.net.optixapp.teams.ui.FlexSearchActivity;
import prilatia.net.optixapp.teams.ui.TeamAddUserActivity;
import prilatia.net.optixapp.teams.ui.TeamCreateDetailActivity;
import prilatia.net.optixapp.teams.ui.TeamDirectoryActivity;
import prilatia.net.optixapp.teams.ui.TeamOverviewActivity;
import prilatia.net.optixapp.teams.ui.TeamOverviewDetailActivity;
import prilatia.net.optixapp.teams.ui.TeamProfileActivity;
import prilatia.net.optixapp.teams.ui.TeamProfileFormActivity;
import prilatia.net.optixapp.user.survey.NPSActivityDelegate;
import prilatia.net.optixapp.user.ui.MyPrivateDetailActivity;
import prilatia.net.optixapp.user.ui.MyProfileActivity;
import prilatia.net.optixapp.utilities.OptixDb;
import prilatia.net.optixapp.utilities.PersistenceUtil;
import prilatia.net.optixapp.venue.VenueRepository;
import prilatia.net.optixapp.venue.WorkspacesFilterSyncService;
import prilatia.net.optixapp.venue.WorkspacesSyncService;
import prilatia.net.optixapp.venue.feedback.ReportFeedbackSummaryActivity;
import prilatia.net.optixapp.venue.venueLocation.VenueLocationProfileActivity;
import prilatia.net.optixapp.venue.venueLocation.VenueLocationSelectionActivity;
import prilatia.net.optixapp.venue.venueLocation.VenueLocationSelectionFragment;
import prilatia.net.optixapp.venue.venueLocation.VenueLocationSelectionMapFragment;

@Singleton
@Component(modules = AppModule.class)
public interface AppComponent {

    PrilatiaApplication app();
    Retrofit retrofit();
    Gson gson();

    VenueRepository venueRepository();
    ConnectRepository connectRepository();

    /**
     * OptixDb and PersistenceUtil are the storage types that DataModule passes into
     * ConnectDatabase. Exposing them here lets code outside field injection reach them as well.
     */
    OptixDb optixDb();
    PersistenceUtil persistenceUtil();

    void inject(PrilatiaApplication target);
    void inject(GenericActivity target);
    /**
     * Injected fields stay null until this call has run, so an activity must make it before
     * reading any of them.
     */
    void inject(HomeActivity target);
    void inject(MainActivity target);

    // Data Syncing Services
    void inject(BeaconsMonitoringAlarm target);
    /**
     * Android creates its services itself through a no-argument constructor, so the services
     * listed here cannot take dependencies as constructor parameters and depend on these calls
     * instead.
     */
    void inject(BeaconsMonitoringService target);
    void inject(BeaconsRangingService target);
    void inject(EmailDeepLinkService target);
    void inject(MyFirebaseInstanceIDService target);
    void inject(NotificationHandlerService target);
    void inject(WorkspacesFilterSyncService target);
    void inject(WorkspacesSyncService target);
    void inject(ActiveOnBoardingCheckService target);
    void inject(FeedDetailSetUpService target);
    void inject(FeedListDownloaderService target);

    /**
     * These four sit outside the commented groups but are injected the same way; where an overload
     * appears in the interface has no effect on behaviour.
     */
    void inject(GPSService target);
    void inject(GeoFenceTransitionsIntentReceiver target);
    void inject(ReportingService target);
    void inject(WifiService target);

    // Fragments
    void inject(MenuFragment target);
    /**
     * A fragment's fields become usable only after its own inject call, independent of whether its
     * hosting activity has been injected.
     */
    void inject(ResourceListingFragment target);

    // Activities
    void inject(CanvasWebViewActivity target);

    /**
     * Each type may appear only once as an inject parameter, because a second overload with the
     * same parameter type would not compile. Making a new screen injectable means adding one line
     * here.
     */
    void inject(BookingEditActivity target);
    void inject(BookingSchedulerActivity target);
    void inject(MyRoomBookingsActivity target);
    void inject(PlanSelectionActivity target);
    void inject(RoomBookingDetailActivity target);
    void inject(RoomDetailsActivity target);
    void inject(RoomBookingConfirmationActivity target);

    void inject(AddressSearchActivity target);
    void inject(LoginEmailActivity target);
    void inject(LoginMethodSelectionActivity target);
    void inject(LoginOnboardingActivity target);
    void inject(LoginPasswordActivity target);
    void inject(LoginSsoActivity target);
    void inject(SettingsActivity target);
    void inject(OnboardingActivity target);
    void inject(OnboardingOverviewActivity target);
    void inject(ScheduleConfirmationActivity target);

    void inject(BeaconsEditActivity target);
    void inject(BeaconsListActivity target);
    void inject(BeaconsSetupActivity target);
    void inject(BeaconsTestingActivity target);
    void inject(PresenceStatusActivity target);

    void inject(ActiveBookingActivity target);
    void inject(MultiDeskBookingConfirmationActivity target);
    void inject(MultiDeskSelectionActivity target);
    void inject(SingleDeskBookingConfirmationActivity target);
    void inject(ExtendBookingDialogFragment target);

    void inject(BookingCapacityFilterFragment target);
    void inject(BookingMoreFilterFragment target);
    void inject(BookingTimeFilterFragment target);

    void inject(ConnectFragment target);
    void inject(FeedFragment target);
    void inject(UserProfileViewActivity target);
    void inject(PresenceFilterFragment target);
    void inject(SkillsFilterFragment target);

    void inject(CreatePostActivity target);
    void inject(FeedDetailActivity target);
    void inject(FeedLikeActivity target);
    void inject(LocationSelectionActivity target);
    /**
     * This overload fills the six fields that HomepageFragment_MembersInjector assigns: the
     * beacons, bookings, venue and user repositories, the canvas memory cache and the auth
     * manager.
     */
    void inject(HomepageFragment target);

    void inject(LoginContainerEmailActivity target);
    void inject(OAuthLoginWebviewActivity target);
    void inject(SearchVenueActivity target);
    void inject(VenueListActivity target);

    void inject(NotificationBookingExtendService target);
    void inject(NotificationCheckInService target);

    void inject(PlanOnboardingActivity target);
    void inject(PlanPaymentConfirmationActivity target);
    void inject(UserDetailsOnboardingActivity target);
    void inject(ConfirmPaymentActivity target);
    void inject(MainPaymentMethodsActivity target);
    void inject(PaymentMethodsActivity target);

    void inject(UnverifiedPaymentService target);
    void inject(FlexSearchActivity target);

    void inject(TeamAddUserActivity target);
    void inject(TeamCreateDetailActivity target);
    void inject(TeamDirectoryActivity target);
    void inject(TeamOverviewDetailActivity target);
    void inject(TeamOverviewActivity target);
    void inject(TeamProfileFormActivity target);
    void inject(TeamProfileActivity target);

    /**
     * Targets are not limited to Android components: NPSActivityDelegate is injected like any
     * other object, as long as the caller has an instance to pass in.
     */
    void inject(NPSActivityDelegate target);

    void inject(MyPrivateDetailActivity target);
    void inject(MyProfileActivity target);
    void inject(ReportFeedbackSummaryActivity target);

    void inject(VenueLocationProfileActivity target);
    void inject(VenueLocationSelectionActivity target);
    void inject(VenueLocationSelectionFragment target);
    void inject(VenueLocationSelectionMapFragment target);

    // Services
    void inject(BookingService target);
    void inject(DeviceSettingsService target);
}
