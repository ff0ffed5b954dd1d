/*
 * Builds the app's shared object graph and fills the dependency fields of activities, fragments,
 * services and receivers. The constructor runs initialize and then initialize2. Together they turn
 * every module factory into a provider wrapped in DoubleCheck, so each binding is built at most
 * once per component and then shared. They then hand those providers to per-class members
 * injectors. No binding object is created during setup: an object is built on the first get() of
 * its provider, which first pulls the providers it was given. The accessor methods return those
 * shared instances, and each inject method fills the fields of an object the platform created. A
 * component can only be obtained through builder(), which requires an AppModule.
 */
package prilatia.net.optixapp.injector;

import android.content.SharedPreferences;

import com.apollographql.apollo.ApolloClient;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import dagger.MembersInjector;
import dagger.internal.DoubleCheck;
import dagger.internal.MembersInjectors;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

import prilatia.net.optixapp.PrilatiaApplication;
import prilatia.net.optixapp.PrilatiaApplication_MembersInjector;
import prilatia.net.optixapp.activities.GenericActivity;
import prilatia.net.optixapp.activities.GenericActivity_MembersInjector;
import prilatia.net.optixapp.activities.HomeActivity;
import prilatia.net.optixapp.activities.HomeActivity_MembersInjector;
import prilatia.net.optixapp.activities.MainActivity;
import prilatia.net.optixapp.activities.MainActivity_MembersInjector;
import prilatia.net.optixapp.activities.bookings.BookingEditActivity;
import prilatia.net.optixapp.activities.bookings.BookingEditActivity_MembersInjector;
import prilatia.net.optixapp.activities.bookings.BookingSchedulerActivity;
import prilatia.net.optixapp.activities.bookings.BookingSchedulerActivity_MembersInjector;
import prilatia.net.optixapp.activities.bookings.MyRoomBookingsActivity;
import prilatia.net.optixapp.activities.bookings.MyRoomBookingsActivity_MembersInjector;
import prilatia.net.optixapp.activities.bookings.PlanSelectionActivity;
import prilatia.net.optixapp.activities.bookings.PlanSelectionActivity_MembersInjector;
import prilatia.net.optixapp.activities.bookings.RoomBookingDetailActivity;
import prilatia.net.optixapp.activities.bookings.RoomBookingDetailActivity_MembersInjector;
import prilatia.net.optixapp.activities.bookings.RoomDetailsActivity;
import prilatia.net.optixapp.activities.bookings.RoomDetailsActivity_MembersInjector;
import prilatia.net.optixapp.activities.bookings.comfirmation.RoomBookingConfirmationActivity;
import prilatia.net.optixapp.activities.bookings.comfirmation.RoomBookingConfirmationActivity_MembersInjector;
import prilatia.net.optixapp.activities.invoicing.AddressSearchActivity;
import prilatia.net.optixapp.activities.invoicing.AddressSearchActivity_MembersInjector;
import prilatia.net.optixapp.activities.login.LoginEmailActivity;
import prilatia.net.optixapp.activities.login.LoginEmailActivity_MembersInjector;
import prilatia.net.optixapp.activities.login.LoginMethodSelectionActivity;
import prilatia.net.optixapp.activities.login.LoginMethodSelectionActivity_MembersInjector;
import prilatia.net.optixapp.activities.login.LoginOnboardingActivity;
import prilatia.net.optixapp.activities.login.LoginOnboardingActivity_MembersInjector;
import prilatia.net.optixapp.activities.login.LoginPasswordActivity;
import prilatia.net.optixapp.activities.login.LoginPasswordActivity_MembersInjector;
import prilatia.net.optixapp.activities.login.LoginSsoActivity;
import prilatia.net.optixapp.activities.login.LoginSsoActivity_MembersInjector;
import prilatia.net.optixapp.activities.more.SettingsActivity;
import prilatia.net.optixapp.activities.more.SettingsActivity_MembersInjector;
import prilatia.net.optixapp.activities.onboarding.OnboardingActivity;
import prilatia.net.optixapp.activities.onboarding.OnboardingActivity_MembersInjector;
import prilatia.net.optixapp.activities.schedule.ScheduleConfirmationActivity;
import prilatia.net.optixapp.activities.schedule.ScheduleConfirmationActivity_MembersInjector;
import prilatia.net.optixapp.beacons.BeaconsRepository;
import prilatia.net.optixapp.beacons.geofence.GPSService;
import prilatia.net.optixapp.beacons.geofence.GPSService_MembersInjector;
import prilatia.net.optixapp.beacons.geofence.GeoFenceTransitionsIntentReceiver;
import prilatia.net.optixapp.beacons.geofence.GeoFenceTransitionsIntentReceiver_MembersInjector;
import prilatia.net.optixapp.beacons.monitoring.BeaconsMonitoringAlarm;
import prilatia.net.optixapp.beacons.monitoring.BeaconsMonitoringAlarm_MembersInjector;
import prilatia.net.optixapp.beacons.monitoring.MeasurementsStorage;
import prilatia.net.optixapp.beacons.service.BeaconsMonitoringService;
import prilatia.net.optixapp.beacons.service.BeaconsMonitoringService_MembersInjector;
import prilatia.net.optixapp.beacons.service.BeaconsRangingService;
import prilatia.net.optixapp.beacons.service.BeaconsRangingService_MembersInjector;
import prilatia.net.optixapp.beacons.service.ReportingService;
import prilatia.net.optixapp.beacons.service.ReportingService_MembersInjector;
import prilatia.net.optixapp.beacons.service.WifiService;
import prilatia.net.optixapp.beacons.ui.BeaconsEditActivity;
import prilatia.net.optixapp.beacons.ui.BeaconsEditActivity_MembersInjector;
import prilatia.net.optixapp.beacons.ui.BeaconsListActivity;
import prilatia.net.optixapp.beacons.ui.BeaconsListActivity_MembersInjector;
import prilatia.net.optixapp.beacons.ui.BeaconsSetupActivity;
import prilatia.net.optixapp.beacons.ui.BeaconsSetupActivity_MembersInjector;
import prilatia.net.optixapp.beacons.ui.BeaconsTestingActivity;
import prilatia.net.optixapp.beacons.ui.BeaconsTestingActivity_MembersInjector;
import prilatia.net.optixapp.beacons.ui.PresenceStatusActivity;
import prilatia.net.optixapp.beacons.ui.PresenceStatusActivity_MembersInjector;
import prilatia.net.optixapp.bookings.BookingsRepository;
import prilatia.net.optixapp.bookings.active.ActiveBookingActivity;
import prilatia.net.optixapp.bookings.active.ActiveBookingActivity_MembersInjector;
import prilatia.net.optixapp.bookings.active.ExtendBookingDialogFragment;
import prilatia.net.optixapp.bookings.active.ExtendBookingDialogFragment_MembersInjector;
import prilatia.net.optixapp.bookings.desk.MultiDeskBookingConfirmationActivity;
import prilatia.net.optixapp.bookings.desk.MultiDeskBookingConfirmationActivity_MembersInjector;
import prilatia.net.optixapp.bookings.desk.MultiDeskSelectionActivity;
import prilatia.net.optixapp.bookings.desk.MultiDeskSelectionActivity_MembersInjector;
import prilatia.net.optixapp.bookings.desk.SingleDeskBookingConfirmationActivity;
import prilatia.net.optixapp.bookings.desk.SingleDeskBookingConfirmationActivity_MembersInjector;
import prilatia.net.optixapp.bookings.filter.BookingCapacityFilterFragment;
import prilatia.net.optixapp.bookings.filter.BookingCapacityFilterFragment_MembersInjector;
import prilatia.net.optixapp.bookings.filter.BookingMoreFilterFragment;
import prilatia.net.optixapp.bookings.filter.BookingMoreFilterFragment_MembersInjector;
import prilatia.net.optixapp.bookings.filter.BookingTimeFilterFragment;
import prilatia.net.optixapp.bookings.filter.BookingTimeFilterFragment_MembersInjector;
import prilatia.net.optixapp.bookings.resource.ResourceListingFragment;
import prilatia.net.optixapp.bookings.resource.ResourceListingFragment_MembersInjector;
import prilatia.net.optixapp.canvas.data.CanvasMemoryCache;
import prilatia.net.optixapp.canvas.ui.CanvasWebViewActivity;
import prilatia.net.optixapp.canvas.ui.CanvasWebViewActivity_MembersInjector;
import prilatia.net.optixapp.connect.UserProfileViewActivity;
import prilatia.net.optixapp.connect.UserProfileViewActivity_MembersInjector;
import prilatia.net.optixapp.connect.data.ConnectRepository;
import prilatia.net.optixapp.connect.directory.PresenceFilterFragment;
import prilatia.net.optixapp.connect.directory.PresenceFilterFragment_MembersInjector;
import prilatia.net.optixapp.connect.directory.SkillsFilterFragment;
import prilatia.net.optixapp.connect.directory.SkillsFilterFragment_MembersInjector;
import prilatia.net.optixapp.connect.ui.ConnectFragment;
import prilatia.net.optixapp.connect.ui.ConnectFragment_MembersInjector;
import prilatia.net.optixapp.feed.FeedFragment;
import prilatia.net.optixapp.feed.FeedFragment_MembersInjector;
import prilatia.net.optixapp.feed.FeedRepository;
import prilatia.net.optixapp.feed.service.FeedDetailSetUpService;
import prilatia.net.optixapp.feed.service.FeedDetailSetUpService_MembersInjector;
import prilatia.net.optixapp.feed.service.FeedListDownloaderService;
import prilatia.net.optixapp.feed.service.FeedListDownloaderService_MembersInjector;
import prilatia.net.optixapp.feed.ui.CreatePostActivity;
import prilatia.net.optixapp.feed.ui.CreatePostActivity_MembersInjector;
import prilatia.net.optixapp.feed.ui.FeedDetailActivity;
import prilatia.net.optixapp.feed.ui.FeedDetailActivity_MembersInjector;
import prilatia.net.optixapp.feed.ui.FeedLikeActivity;
import prilatia.net.optixapp.feed.ui.FeedLikeActivity_MembersInjector;
import prilatia.net.optixapp.feed.ui.LocationSelectionActivity;
import prilatia.net.optixapp.feed.ui.LocationSelectionActivity_MembersInjector;
import prilatia.net.optixapp.homepage.ui.HomepageFragment;
import prilatia.net.optixapp.homepage.ui.HomepageFragment_MembersInjector;
import prilatia.net.optixapp.login.LoginContainerEmailActivity;
import prilatia.net.optixapp.login.LoginContainerEmailActivity_MembersInjector;
import prilatia.net.optixapp.login.OAuthLoginWebviewActivity;
import prilatia.net.optixapp.login.OAuthLoginWebviewActivity_MembersInjector;
import prilatia.net.optixapp.login.SearchVenueActivity;
import prilatia.net.optixapp.login.SearchVenueActivity_MembersInjector;
import prilatia.net.optixapp.login.VenueListActivity;
import prilatia.net.optixapp.login.VenueListActivity_MembersInjector;
import prilatia.net.optixapp.menu.MenuFragment;
import prilatia.net.optixapp.menu.MenuFragment_MembersInjector;
import prilatia.net.optixapp.notifications.NotificationBookingExtendService;
import prilatia.net.optixapp.notifications.NotificationBookingExtendService_MembersInjector;
import prilatia.net.optixapp.notifications.NotificationCheckInService;
import prilatia.net.optixapp.notifications.NotificationCheckInService_MembersInjector;
import prilatia.net.optixapp.notifications.NotificationHandlerService;
import prilatia.net.optixapp.notifications.NotificationHandlerService_MembersInjector;
import prilatia.net.optixapp.onboarding.OnboardingOverviewActivity;
import prilatia.net.optixapp.onboarding.OnboardingOverviewActivity_MembersInjector;
import prilatia.net.optixapp.onboarding.onBoardingPayment.PlanPaymentConfirmationActivity;
import prilatia.net.optixapp.onboarding.onBoardingPayment.PlanPaymentConfirmationActivity_MembersInjector;
import prilatia.net.optixapp.onboarding.onBoardingPlan.PlanOnboardingActivity;
import prilatia.net.optixapp.onboarding.onBoardingPlan.PlanOnboardingActivity_MembersInjector;
import prilatia.net.optixapp.onboarding.onBoardingUserDetails.UserDetailsOnboardingActivity;
import prilatia.net.optixapp.onboarding.onBoardingUserDetails.UserDetailsOnboardingActivity_MembersInjector;
import prilatia.net.optixapp.payments.PaymentRepository;
import prilatia.net.optixapp.payments.ui.ConfirmPaymentActivity;
import prilatia.net.optixapp.payments.ui.ConfirmPaymentActivity_MembersInjector;
import prilatia.net.optixapp.payments.ui.MainPaymentMethodsActivity;
import prilatia.net.optixapp.payments.ui.MainPaymentMethodsActivity_MembersInjector;
import prilatia.net.optixapp.payments.ui.PaymentMethodsActivity;
import prilatia.net.optixapp.payments.ui.PaymentMethodsActivity_MembersInjector;
import prilatia.net.optixapp.persistence.DiskCache;
import prilatia.net.optixapp.persistence.MemoryCache;
import prilatia.net.optixapp.plans.PlansRepository;
import prilatia.net.optixapp.services.ActiveOnBoardingCheckService;
import prilatia.net.optixapp.services.ActiveOnBoardingCheckService_MembersInjector;
import prilatia.net.optixapp.services.BookingService;
import prilatia.net.optixapp.services.BookingService_MembersInjector;
import prilatia.net.optixapp.services.DeviceSettingsService;
import prilatia.net.optixapp.services.DeviceSettingsService_MembersInjector;
import prilatia.net.optixapp.services.EmailDeepLinkService;
import prilatia.net.optixapp.services.EmailDeepLinkService_MembersInjector;
import prilatia.net.optixapp.services.MyFirebaseInstanceIDService;
import prilatia.net.optixapp.services.MyFirebaseInstanceIDService_MembersInjector;
import prilatia.net.optixapp.services.UnverifiedPaymentService;
import prilatia.net.optixapp.services.UnverifiedPaymentService_MembersInjector;
import prilatia.net.optixapp.teams.TeamRepository;
import prilatia.net.optixapp.teams.ui.FlexSearchActivity;
import prilatia.net.optixapp.teams.ui.FlexSearchActivity_MembersInjector;
import prilatia.net.optixapp.teams.ui.TeamAddUserActivity;
import prilatia.net.optixapp.teams.ui.TeamAddUserActivity_MembersInjector;
import prilatia.net.optixapp.teams.ui.TeamCreateDetailActivity;
import prilatia.net.optixapp.teams.ui.TeamCreateDetailActivity_MembersInjector;
import prilatia.net.optixapp.teams.ui.TeamDirectoryActivity;
import prilatia.net.optixapp.teams.ui.TeamDirectoryActivity_MembersInjector;
import prilatia.net.optixapp.teams.ui.TeamOverviewActivity;
import prilatia.net.optixapp.teams.ui.TeamOverviewActivity_MembersInjector;
import prilatia.net.optixapp.teams.ui.TeamOverviewDetailActivity;
import prilatia.net.optixapp.teams.ui.TeamOverviewDetailActivity_MembersInjector;
import prilatia.net.optixapp.teams.ui.TeamProfileActivity;
import prilatia.net.optixapp.teams.ui.TeamProfileActivity_MembersInjector;
import prilatia.net.optixapp.teams.ui.TeamProfileFormActivity;
import prilatia.net.optixapp.teams.ui.TeamProfileFormActivity_MembersInjector;
import prilatia.net.optixapp.user.AuthManager;
import prilatia.net.optixapp.user.UserRepository;
import prilatia.net.optixapp.user.survey.NPSActivityDelegate;
import prilatia.net.optixapp.user.survey.NPSActivityDelegate_MembersInjector;
import prilatia.net.optixapp.user.ui.MyPrivateDetailActivity;
import prilatia.net.optixapp.user.ui.MyPrivateDetailActivity_MembersInjector;
import prilatia.net.optixapp.user.ui.MyProfileActivity;
import prilatia.net.optixapp.user.ui.MyProfileActivity_MembersInjector;
import prilatia.net.optixapp.utilities.ImageLoader;
import prilatia.net.optixapp.utilities.OptixDb;
import prilatia.net.optixapp.utilities.PersistenceUtil;
import prilatia.net.optixapp.utilities.TimeSource;
import prilatia.net.optixapp.venue.VenueManager;
import prilatia.net.optixapp.venue.VenueRepository;
import prilatia.net.optixapp.venue.WorkspacesFilterSyncService;
import prilatia.net.optixapp.venue.WorkspacesFilterSyncService_MembersInjector;
import prilatia.net.optixapp.venue.WorkspacesSyncService;
import prilatia.net.optixapp.venue.WorkspacesSyncService_MembersInjector;
import prilatia.net.optixapp.venue.feedback.ReportFeedbackSummaryActivity;
import prilatia.net.optixapp.venue.feedback.ReportFeedbackSummaryActivity_MembersInjector;
import prilatia.net.optixapp.venue.venueLocation.VenueLocationProfileActivity;
import prilatia.net.optixapp.venue.venueLocation.VenueLocationProfileActivity_MembersInjector;
import prilatia.net.optixapp.venue.venueLocation.VenueLocationSelectionActivity;
import prilatia.net.optixapp.venue.venueLocation.VenueLocationSelectionActivity_MembersInjector;
import prilatia.net.optixapp.venue.venueLocation.VenueLocationSelectionFragment;
import prilatia.net.optixapp.venue.venueLocation.VenueLocationSelectionFragment_MembersInjector;
import prilatia.net.optixapp.venue.venueLocation.VenueLocationSelectionMapFragment;
import prilatia.net.optixapp.venue.venueLocation.VenueLocationSelectionMapFragment_MembersInjector;

/**
 * Implements AppComponent with one field per binding provider and one per injectable class. Every
 * field is assigned exactly once, inside initialize or initialize2, before the constructor
 * returns, and is only read after that. Because each provider is memoized, all inject targets and
 * accessor callers of one component see the same repository, client and cache instances, so state
 * kept in one of them is visible to all the rest.
 */
public final class DaggerAppComponent implements AppComponent {
  /**
   * Root of the graph: most providers and injectors below take this provider. Its first get()
   * yields the application object that AppModule supplies, and every later get() returns that same
   * object.
   */
  private Provider<PrilatiaApplication> providePrilatiaApplicationProvider;

  /**
   * Database handle built by PersistenceModule from the application. Most activity injectors take
   * it as their first argument.
   */
  private Provider<OptixDb> provideOptixDatabaseProvider;

  private Provider<PersistenceUtil> providePersistenceUtilsProvider;

  /**
   * Plain HTTP client with no dependency besides its module. Retrofit and Picasso are built on it.
   * The separate client at provideOkHttpClientWithHeadersProvider is the one tied to AuthManager.
   */
  private Provider<OkHttpClient> provideOkHttpClientProvider;

  private Provider<Gson> providesGsonProvider;

  /**
   * Retrofit instance built from the plain client and the Gson provider. Nearly every data-module
   * repository takes this single instance.
   */
  private Provider<Retrofit> provideRetrofitProvider;

  private Provider<MemoryCache> provideMemoryCacheProvider;

  private Provider<TimeSource> provideTimeSourceProvider;

  private Provider<ConnectRepository> provideConnectRepositoryProvider;

  /**
   * Default SharedPreferences from PersistenceModule. Both AuthManager and VenueManager are built
   * from this one provider, so they read and write the same preferences object.
   */
  private Provider<SharedPreferences> provideDefaultPrefsProvider;

  /**
   * AuthManager singleton, built from the default preferences. It feeds the header-carrying
   * client, the image loader and most repositories, so every one of them shares the same
   * authentication state.
   */
  private Provider<AuthManager> provideAuthManagerProvider;

  /**
   * Second OkHttpClient binding, distinct from provideOkHttpClientProvider. It is built from
   * AuthManager rather than from the plain client, and Apollo is the only binding here that uses
   * it.
   */
  private Provider<OkHttpClient> provideOkHttpClientWithHeadersProvider;

  private Provider<ApolloClient> provideApolloProvider;

  private Provider<VenueManager> provideVenueManagerProvider;

  /**
   * Disk cache built from the application. Only the venue repository receives it.
   */
  private Provider<DiskCache> provideDiskCacheProvider;

  /**
   * Canvas cache built on top of the shared MemoryCache singleton, not on a cache of its own. The
   * homepage fragment and the canvas web view activity take it directly.
   */
  private Provider<CanvasMemoryCache> provideCanvasMemoryCacheProvider;

  /**
   * Venue repository, the binding with the most inputs, eight providers in all. Almost every
   * activity injector and many services receive it.
   */
  private Provider<VenueRepository> provideVenueRepositoryProvider;

  private Provider<Picasso> providePicassoProvider;

  private Provider<ImageLoader> provideImageLoaderProvider;

  /**
   * Injector for the application object. Like every MembersInjector field here it is not memoized.
   * That does not matter, because its providers return cached instances.
   */
  private MembersInjector<PrilatiaApplication> prilatiaApplicationMembersInjector;

  private Provider<UserRepository> provideUserRepositoryProvider;

  private Provider<BookingsRepository> provideBookingRepositoryProvider;

  private MembersInjector<ResourceListingFragment> resourceListingFragmentMembersInjector;

  private MembersInjector<GenericActivity> genericActivityMembersInjector;

  private MembersInjector<OnboardingActivity> onboardingActivityMembersInjector;

  private Provider<PaymentRepository> providePaymentRepositoryProvider;

  private Provider<PlansRepository> providePlansRepositoryProvider;

  private Provider<FeedRepository> provideFeedRepositoryProvider;

  private Provider<BeaconsRepository> provideBeaconsRepositoryProvider;

  private MembersInjector<HomeActivity> homeActivityMembersInjector;

  /**
   * Storage for beacon measurements. It is shared by the beacon list and testing screens, the
   * ranging, monitoring, reporting and GPS services, and the geofence receiver.
   */
  private Provider<MeasurementsStorage> provideMeasurementsStorageProvider;

  private MembersInjector<BeaconsListActivity> beaconsListActivityMembersInjector;

  private MembersInjector<ReportFeedbackSummaryActivity> reportFeedbackSummaryActivityMembersInjector;

  private MembersInjector<PresenceStatusActivity> presenceStatusActivityMembersInjector;

  private MembersInjector<BeaconsEditActivity> beaconsEditActivityMembersInjector;

  private MembersInjector<BeaconsSetupActivity> beaconsSetupActivityMembersInjector;

  private MembersInjector<BeaconsTestingActivity> beaconsTestingActivityMembersInjector;

  private MembersInjector<MainActivity> mainActivityMembersInjector;

  private MembersInjector<ActiveBookingActivity> activeBookingActivityMembersInjector;

  /**
   * Team repository provider. It is assigned partway through initialize, after several injectors
   * that do not need it, but before bookingSchedulerActivityMembersInjector, its first user.
   */
  private Provider<TeamRepository> provideTeamRepositoryProvider;

  private MembersInjector<BookingSchedulerActivity> bookingSchedulerActivityMembersInjector;

  private MembersInjector<ExtendBookingDialogFragment> extendBookingDialogFragmentMembersInjector;

  private MembersInjector<LoginMethodSelectionActivity> loginMethodSelectionActivityMembersInjector;

  private MembersInjector<WorkspacesSyncService> workspacesSyncServiceMembersInjector;

  private MembersInjector<ReportingService> reportingServiceMembersInjector;

  private MembersInjector<BeaconsRangingService> beaconsRangingServiceMembersInjector;

  private MembersInjector<BeaconsMonitoringService> beaconsMonitoringServiceMembersInjector;

  /**
   * Injector for the geofence transitions receiver. It takes only the measurement storage
   * provider.
   */
  private MembersInjector<GeoFenceTransitionsIntentReceiver> geoFenceTransitionsIntentReceiverMembersInjector;

  private MembersInjector<DeviceSettingsService> deviceSettingsServiceMembersInjector;

  private MembersInjector<MyFirebaseInstanceIDService> myFirebaseInstanceIDServiceMembersInjector;

  private MembersInjector<NPSActivityDelegate> nPSActivityDelegateMembersInjector;

  private MembersInjector<LoginContainerEmailActivity> loginContainerEmailActivityMembersInjector;

  private MembersInjector<VenueListActivity> venueListActivityMembersInjector;

  private MembersInjector<SearchVenueActivity> searchVenueActivityMembersInjector;

  private MembersInjector<LoginEmailActivity> loginEmailActivityMembersInjector;

  private MembersInjector<LoginOnboardingActivity> loginOnboardingActivityMembersInjector;

  private MembersInjector<LoginPasswordActivity> loginPasswordActivityMembersInjector;

  private MembersInjector<GPSService> gPSServiceMembersInjector;

  private MembersInjector<RoomBookingConfirmationActivity> roomBookingConfirmationActivityMembersInjector;

  private MembersInjector<RoomBookingDetailActivity> roomBookingDetailActivityMembersInjector;

  private MembersInjector<BookingEditActivity> bookingEditActivityMembersInjector;

  private MembersInjector<BookingService> bookingServiceMembersInjector;

  private MembersInjector<ScheduleConfirmationActivity> scheduleConfirmationActivityMembersInjector;

  private MembersInjector<BeaconsMonitoringAlarm> beaconsMonitoringAlarmMembersInjector;

  private MembersInjector<TeamProfileActivity> teamProfileActivityMembersInjector;

  private MembersInjector<AddressSearchActivity> addressSearchActivityMembersInjector;

  private MembersInjector<PaymentMethodsActivity> paymentMethodsActivityMembersInjector;

  private MembersInjector<ConfirmPaymentActivity> confirmPaymentActivityMembersInjector;

  private MembersInjector<MainPaymentMethodsActivity> mainPaymentMethodsActivityMembersInjector;

  private MembersInjector<FeedFragment> feedFragmentMembersInjector;

  private MembersInjector<TeamOverviewActivity> teamOverviewActivityMembersInjector;

  private MembersInjector<TeamOverviewDetailActivity> teamOverviewDetailActivityMembersInjector;

  private MembersInjector<TeamAddUserActivity> teamAddUserActivityMembersInjector;

  private MembersInjector<TeamCreateDetailActivity> teamCreateDetailActivityMembersInjector;

  private MembersInjector<TeamProfileFormActivity> teamProfileFormActivityMembersInjector;

  private MembersInjector<PlanSelectionActivity> planSelectionActivityMembersInjector;

  private MembersInjector<VenueLocationProfileActivity> venueLocationProfileActivityMembersInjector;

  private MembersInjector<NotificationCheckInService> notificationCheckInServiceMembersInjector;

  private MembersInjector<FeedDetailActivity> feedDetailActivityMembersInjector;

  private MembersInjector<SingleDeskBookingConfirmationActivity> singleDeskBookingConfirmationActivityMembersInjector;

  private MembersInjector<MultiDeskSelectionActivity> multiDeskSelectionActivityMembersInjector;

  private MembersInjector<MultiDeskBookingConfirmationActivity> multiDeskBookingConfirmationActivityMembersInjector;

  private MembersInjector<OnboardingOverviewActivity> onboardingOverviewActivityMembersInjector;

  private MembersInjector<PlanOnboardingActivity> planOnboardingActivityMembersInjector;

  private MembersInjector<PlanPaymentConfirmationActivity> planPaymentConfirmationActivityMembersInjector;

  private MembersInjector<ActiveOnBoardingCheckService> activeOnBoardingCheckServiceMembersInjector;

  private MembersInjector<CreatePostActivity> createPostActivityMembersInjector;

  private MembersInjector<LocationSelectionActivity> locationSelectionActivityMembersInjector;

  private MembersInjector<MyRoomBookingsActivity> myRoomBookingsActivityMembersInjector;

  private MembersInjector<RoomDetailsActivity> roomDetailsActivityMembersInjector;

  private MembersInjector<SettingsActivity> settingsActivityMembersInjector;

  private MembersInjector<MyProfileActivity> myProfileActivityMembersInjector;

  private MembersInjector<MyPrivateDetailActivity> myPrivateDetailActivityMembersInjector;

  private MembersInjector<UserProfileViewActivity> userProfileViewActivityMembersInjector;

  private MembersInjector<FeedDetailSetUpService> feedDetailSetUpServiceMembersInjector;

  private MembersInjector<UserDetailsOnboardingActivity> userDetailsOnboardingActivityMembersInjector;

  private MembersInjector<NotificationBookingExtendService> notificationBookingExtendServiceMembersInjector;

  private MembersInjector<HomepageFragment> homepageFragmentMembersInjector;

  private MembersInjector<MenuFragment> menuFragmentMembersInjector;

  private MembersInjector<ConnectFragment> connectFragmentMembersInjector;

  private MembersInjector<TeamDirectoryActivity> teamDirectoryActivityMembersInjector;

  private MembersInjector<FlexSearchActivity> flexSearchActivityMembersInjector;

  private MembersInjector<UnverifiedPaymentService> unverifiedPaymentServiceMembersInjector;

  private MembersInjector<VenueLocationSelectionActivity> venueLocationSelectionActivityMembersInjector;

  private MembersInjector<BookingTimeFilterFragment> bookingTimeFilterFragmentMembersInjector;

  private MembersInjector<BookingCapacityFilterFragment> bookingCapacityFilterFragmentMembersInjector;

  private MembersInjector<BookingMoreFilterFragment> bookingMoreFilterFragmentMembersInjector;

  private MembersInjector<WorkspacesFilterSyncService> workspacesFilterSyncServiceMembersInjector;

  private MembersInjector<EmailDeepLinkService> emailDeepLinkServiceMembersInjector;

  private MembersInjector<FeedLikeActivity> feedLikeActivityMembersInjector;

  private MembersInjector<NotificationHandlerService> notificationHandlerServiceMembersInjector;

  private MembersInjector<VenueLocationSelectionFragment> venueLocationSelectionFragmentMembersInjector;

  private MembersInjector<VenueLocationSelectionMapFragment> venueLocationSelectionMapFragmentMembersInjector;

  private MembersInjector<PresenceFilterFragment> presenceFilterFragmentMembersInjector;

  private MembersInjector<SkillsFilterFragment> skillsFilterFragmentMembersInjector;

  private MembersInjector<OAuthLoginWebviewActivity> oAuthLoginWebviewActivityMembersInjector;

  private MembersInjector<CanvasWebViewActivity> canvasWebViewActivityMembersInjector;

  private MembersInjector<FeedListDownloaderService> feedListDownloaderServiceMembersInjector;

  /**
   * Last injector field. It is assigned at the end of initialize2.
   */
  private MembersInjector<LoginSsoActivity> loginSsoActivityMembersInjector;

  /**
   * Runs the two setup methods in order. initialize2 reads many provider fields that initialize
   * assigns, so it must run second. Swapping the calls would hand null providers to its injectors.
   */
  private DaggerAppComponent(Builder builder) {
    initialize(builder);
    initialize2(builder);
  }

  /**
   * The only way to obtain a Builder, because the Builder constructor is private. Callers must set
   * an AppModule before calling build().
   */
  public static Builder builder() {
    return new Builder();
  }

  /**
   * First setup stage. It creates every memoized provider and the first batch of members
   * injectors. Each field is read at the moment it is passed to a create() call, so a provider
   * must be assigned above its first use. Moving an assignment below a line that passes it would
   * pass null and fail only later, when get() is called. Nothing here calls get(), so no binding
   * object is created yet.
   */
  @SuppressWarnings("unchecked")
  private void initialize(final Builder builder) {
    // AppModule factory, wrapped so the application object is fetched once and then reused. All
    // providers below that take the application depend on this assignment coming first.
    this.providePrilatiaApplicationProvider =
        DoubleCheck.provider(AppModule_ProvidePrilatiaApplicationFactory.create(builder.appModule));
    // Database provider. It needs the application provider assigned just above.
    this.provideOptixDatabaseProvider =
        DoubleCheck.provider(
            PersistenceModule_ProvideOptixDatabaseFactory.create(
                builder.persistenceModule, providePrilatiaApplicationProvider));
    this.providePersistenceUtilsProvider =
        DoubleCheck.provider(
            PersistenceModule_ProvidePersistenceUtilsFactory.create(
                builder.persistenceModule, providePrilatiaApplicationProvider));
    // The plain client's factory takes only the network module. It and Gson must both exist before
    // Retrofit, which takes both of them.
    this.provideOkHttpClientProvider =
        DoubleCheck.provider(NetworkModule_ProvideOkHttpClientFactory.create(builder.networkModule));
    this.providesGsonProvider =
        DoubleCheck.provider(NetworkModule_ProvidesGsonFactory.create(builder.networkModule));
    // Retrofit takes the client and Gson providers, not instances. Its first get() therefore
    // builds the client and Gson too, if they have not been built yet. For example, a first call
    // to retrofit() creates three objects, and a second call creates none.
    this.provideRetrofitProvider =
        DoubleCheck.provider(
            NetworkModule_ProvideRetrofitFactory.create(
                builder.networkModule, provideOkHttpClientProvider, providesGsonProvider));
    // Process memory cache with no provider inputs. It is shared by ConnectRepository, the venue,
    // booking, feed and team repositories, and the canvas cache.
    this.provideMemoryCacheProvider =
        DoubleCheck.provider(
            PersistenceModule_ProvideMemoryCacheFactory.create(builder.persistenceModule));
    // Time source from AppModule. It is shared by the connect, feed and team repositories and by
    // the two booking detail/edit injectors.
    this.provideTimeSourceProvider =
        DoubleCheck.provider(AppModule_ProvideTimeSourceFactory.create(builder.appModule));
    // Connect repository with six inputs. Every provider it takes is assigned above this line.
    this.provideConnectRepositoryProvider =
        DoubleCheck.provider(
            DataModule_ProvideConnectRepositoryFactory.create(
                builder.dataModule,
                providePrilatiaApplicationProvider,
                provideOptixDatabaseProvider,
                providePersistenceUtilsProvider,
                provideRetrofitProvider,
                provideMemoryCacheProvider,
                provideTimeSourceProvider));
    // Preferences provider. It must precede AuthManager and VenueManager, which both take it.
    this.provideDefaultPrefsProvider =
        DoubleCheck.provider(
            PersistenceModule_ProvideDefaultPrefsFactory.create(
                builder.persistenceModule, providePrilatiaApplicationProvider));
    // AuthManager depends only on preferences. Its first get() builds the preferences object, and
    // the preferences object builds the application if needed.
    this.provideAuthManagerProvider =
        DoubleCheck.provider(
            NetworkModule_ProvideAuthManagerFactory.create(
                builder.networkModule, provideDefaultPrefsProvider));
    // The header-carrying client is built from AuthManager. Its first get() can therefore chain
    // application, then preferences, then AuthManager, then this client.
    this.provideOkHttpClientWithHeadersProvider =
        DoubleCheck.provider(
            NetworkModule_ProvideOkHttpClientWithHeadersFactory.create(
                builder.networkModule, provideAuthManagerProvider));
    // Apollo takes the header-carrying client, not the plain one, so GraphQL calls go through the
    // AuthManager-based client.
    this.provideApolloProvider =
        DoubleCheck.provider(
            NetworkModule_ProvideApolloFactory.create(
                builder.networkModule, provideOkHttpClientWithHeadersProvider));
    // VenueManager shares the default preferences provider with AuthManager.
    this.provideVenueManagerProvider =
        DoubleCheck.provider(
            PersistenceModule_ProvideVenueManagerFactory.create(
                builder.persistenceModule, provideDefaultPrefsProvider));
    this.provideDiskCacheProvider =
        DoubleCheck.provider(
            PersistenceModule_ProvideDiskCacheFactory.create(
                builder.persistenceModule, providePrilatiaApplicationProvider));
    // The canvas cache takes the same MemoryCache provider that the repositories use, so both draw
    // on one MemoryCache instance.
    this.provideCanvasMemoryCacheProvider =
        DoubleCheck.provider(
            PersistenceModule_ProvideCanvasMemoryCacheFactory.create(
                builder.persistenceModule, provideMemoryCacheProvider));
    // The venue repository needs eight providers: application, Retrofit, Apollo, VenueManager,
    // AuthManager, MemoryCache, DiskCache and canvas cache. Every one of them must be assigned
    // above this line. For that reason it comes after Apollo and the canvas cache.
    this.provideVenueRepositoryProvider =
        DoubleCheck.provider(
            DataModule_ProvideVenueRepositoryFactory.create(
                builder.dataModule,
                providePrilatiaApplicationProvider,
                provideRetrofitProvider,
                provideApolloProvider,
                provideVenueManagerProvider,
                provideAuthManagerProvider,
                provideMemoryCacheProvider,
                provideDiskCacheProvider,
                provideCanvasMemoryCacheProvider));
    // Picasso uses the plain client, not the header-carrying one.
    this.providePicassoProvider =
        DoubleCheck.provider(
            NetworkModule_ProvidePicassoFactory.create(
                builder.networkModule, providePrilatiaApplicationProvider, provideOkHttpClientProvider));
    // The image loader combines the application, Picasso, VenueManager and AuthManager. It must
    // follow Picasso's assignment.
    this.provideImageLoaderProvider =
        DoubleCheck.provider(
            NetworkModule_ProvideImageLoaderFactory.create(
                builder.networkModule,
                providePrilatiaApplicationProvider,
                providePicassoProvider,
                provideVenueManagerProvider,
                provideAuthManagerProvider));
    // The application injector is the first injector created, because it needs only Picasso and
    // the image loader.
    this.prilatiaApplicationMembersInjector =
        PrilatiaApplication_MembersInjector.create(
            providePicassoProvider, provideImageLoaderProvider);
    // User repository with five provider inputs: application, Retrofit, PersistenceUtil,
    // AuthManager and VenueManager.
    this.provideUserRepositoryProvider =
        DoubleCheck.provider(
            DataModule_ProvideUserRepositoryFactory.create(
                builder.dataModule,
                providePrilatiaApplicationProvider,
                provideRetrofitProvider,
                providePersistenceUtilsProvider,
                provideAuthManagerProvider,
                provideVenueManagerProvider));
    // Booking repository from application, Retrofit, MemoryCache, AuthManager and VenueManager. It
    // must come before the resource listing fragment injector just below.
    this.provideBookingRepositoryProvider =
        DoubleCheck.provider(
            DataModule_ProvideBookingRepositoryFactory.create(
                builder.dataModule,
                providePrilatiaApplicationProvider,
                provideRetrofitProvider,
                provideMemoryCacheProvider,
                provideAuthManagerProvider,
                provideVenueManagerProvider));
    // The fragment receives the venue, user and booking repositories and the application. The
    // three booking filter fragments in initialize2 receive the same four providers in the same
    // order.
    this.resourceListingFragmentMembersInjector =
        ResourceListingFragment_MembersInjector.create(
            provideVenueRepositoryProvider,
            provideUserRepositoryProvider,
            provideBookingRepositoryProvider,
            providePrilatiaApplicationProvider);
    // GenericActivity takes exactly three providers: database, PersistenceUtil and venue
    // repository. Most activity injectors below begin with these same three, in this order.
    this.genericActivityMembersInjector =
        GenericActivity_MembersInjector.create(
            provideOptixDatabaseProvider,
            providePersistenceUtilsProvider,
            provideVenueRepositoryProvider);
    this.onboardingActivityMembersInjector =
        OnboardingActivity_MembersInjector.create(
            provideOptixDatabaseProvider,
            providePersistenceUtilsProvider,
            provideVenueRepositoryProvider);
    // Payment repository: application, Retrofit, AuthManager and VenueManager.
    this.providePaymentRepositoryProvider =
        DoubleCheck.provider(
            DataModule_ProvidePaymentRepositoryFactory.create(
                builder.dataModule,
                providePrilatiaApplicationProvider,
                provideRetrofitProvider,
                provideAuthManagerProvider,
                provideVenueManagerProvider));
    // Plans repository takes only application, Retrofit and AuthManager.
    this.providePlansRepositoryProvider =
        DoubleCheck.provider(
            DataModule_ProvidePlansRepositoryFactory.create(
                builder.dataModule,
                providePrilatiaApplicationProvider,
                provideRetrofitProvider,
                provideAuthManagerProvider));
    // The feed repository is one of the few bindings that does not take the application provider.
    // It is built from Retrofit, VenueManager, AuthManager, MemoryCache and the time source.
    this.provideFeedRepositoryProvider =
        DoubleCheck.provider(
            DataModule_ProvideFeedRepositoryFactory.create(
                builder.dataModule,
                provideRetrofitProvider,
                provideVenueManagerProvider,
                provideAuthManagerProvider,
                provideMemoryCacheProvider,
                provideTimeSourceProvider));
    // The beacons repository is the only repository here that takes Gson directly, besides
    // application, Retrofit and VenueManager.
    this.provideBeaconsRepositoryProvider =
        DoubleCheck.provider(
            DataModule_ProvideBeaconsRepositoryFactory.create(
                builder.dataModule,
                providePrilatiaApplicationProvider,
                provideRetrofitProvider,
                providesGsonProvider,
                provideVenueManagerProvider));
    // HomeActivity has the widest injector here, with eleven providers. Besides the common three
    // it takes the booking, connect, user, payment, plans, feed and beacons repositories and the
    // application. All of these are assigned above, which is why it sits after the beacons
    // repository.
    this.homeActivityMembersInjector =
        HomeActivity_MembersInjector.create(
            provideOptixDatabaseProvider,
            providePersistenceUtilsProvider,
            provideVenueRepositoryProvider,
            provideBookingRepositoryProvider,
            providePrilatiaApplicationProvider,
            provideConnectRepositoryProvider,
            provideUserRepositoryProvider,
            providePaymentRepositoryProvider,
            providePlansRepositoryProvider,
            provideFeedRepositoryProvider,
            provideBeaconsRepositoryProvider);
    // Measurement storage is assigned here, just before the beacon list injector, which is the
    // first injector that needs it.
    this.provideMeasurementsStorageProvider =
        DoubleCheck.provider(
            DataModule_ProvideMeasurementsStorageFactory.create(
                builder.dataModule, providePrilatiaApplicationProvider));
    // The beacon list screen receives the common three providers plus the application and the
    // measurement storage.
    this.beaconsListActivityMembersInjector =
        BeaconsListActivity_MembersInjector.create(
            provideOptixDatabaseProvider,
            providePersistenceUtilsProvider,
            provideVenueRepositoryProvider,
            providePrilatiaApplicationProvider,
            provideMeasurementsStorageProvider);
    this.reportFeedbackSummaryActivityMembersInjector =
        ReportFeedbackSummaryActivity_MembersInjector.create(
            provideOptixDatabaseProvider,
            providePersistenceUtilsProvider,
            provideVenueRepositoryProvider,
            providePrilatiaApplicationProvider);
    // The presence status screen gets the booking and beacons repositories alongside the common
    // three and the application.
    this.presenceStatusActivityMembersInjector =
        PresenceStatusActivity_MembersInjector.create(
            provideOptixDatabaseProvider,
            providePersistenceUtilsProvider,
            provideVenueRepositoryProvider,
            provideBookingRepositoryProvider,
            providePrilatiaApplicationProvider,
            provideBeaconsRepositoryProvider);
    this.beaconsEditActivityMembersInjector =
        BeaconsEditActivity_MembersInjector.create(
            provideOptixDatabaseProvider,
            providePersistenceUtilsProvider,
            provideVenueRepositoryProvider,
            provideBeaconsRepositoryProvider,
            providePrilatiaApplicationProvider);
    // Beacon setup takes seven providers, including Retrofit and VenueManager directly, not only
    // the repositories built on them.
    this.beaconsSetupActivityMembersInjector =
        BeaconsSetupActivity_MembersInjector.create(
            provideOptixDatabaseProvider,
            providePersistenceUtilsProvider,
            provideVenueRepositoryProvider,
            provideBeaconsRepositoryProvider,
            provideRetrofitProvider,
            providePrilatiaApplicationProvider,
            provideVenueManagerProvider);
    // Beacon testing receives only the measurement storage, none of the common activity providers.
    this.beaconsTestingActivityMembersInjector =
        BeaconsTestingActivity_MembersInjector.create(provideMeasurementsStorageProvider);
    // MainActivity takes the common three plus the user, payment and plans repositories and
    // AuthManager. It does not take the application.
    this.mainActivityMembersInjector =
        MainActivity_MembersInjector.create(
            provideOptixDatabaseProvider,
            providePersistenceUtilsProvider,
            provideVenueRepositoryProvider,
            provideUserRepositoryProvider,
            providePaymentRepositoryProvider,
            providePlansRepositoryProvider,
            provideAuthManagerProvider);
    this.activeBookingActivityMembersInjector =
        ActiveBookingActivity_MembersInjector.create(
            provideOptixDatabaseProvider,
            providePersistenceUtilsProvider,
            provideVenueRepositoryProvider,
            provideBookingRepositoryProvider,
            providePrilatiaApplicationProvider);
    // Team repository is built from application, Retrofit, AuthManager, VenueManager, MemoryCache
    // and time source. It must precede the booking scheduler injector right after it.
    this.provideTeamRepositoryProvider =
        DoubleCheck.provider(
            DataModule_ProvideTeamRepositoryFactory.create(
                builder.dataModule,
                providePrilatiaApplicationProvider,
                provideRetrofitProvider,
                provideAuthManagerProvider,
                provideVenueManagerProvider,
                provideMemoryCacheProvider,
                provideTimeSourceProvider));
    // The booking scheduler injector is the first user of the team repository. It also receives
    // the booking and plans repositories.
    this.bookingSchedulerActivityMembersInjector =
        BookingSchedulerActivity_MembersInjector.create(
            provideOptixDatabaseProvider,
            providePersistenceUtilsProvider,
            provideVenueRepositoryProvider,
            providePrilatiaApplicationProvider,
            provideBookingRepositoryProvider,
            providePlansRepositoryProvider,
            provideTeamRepositoryProvider);
    // The dialog fragment receives just the application and the booking repository.
    this.extendBookingDialogFragmentMembersInjector =
        ExtendBookingDialogFragment_MembersInjector.create(
            providePrilatiaApplicationProvider, provideBookingRepositoryProvider);
    this.loginMethodSelectionActivityMembersInjector =
        LoginMethodSelectionActivity_MembersInjector.create(
            provideOptixDatabaseProvider,
            providePersistenceUtilsProvider,
            provideVenueRepositoryProvider);
    // The workspace sync service needs only the venue and user repositories.
    this.workspacesSyncServiceMembersInjector =
        WorkspacesSyncService_MembersInjector.create(
            provideVenueRepositoryProvider, provideUserRepositoryProvider);
    // The reporting service pairs the beacons repository with the shared measurement storage.
    this.reportingServiceMembersInjector =
        ReportingService_MembersInjector.create(
            provideBeaconsRepositoryProvider, provideMeasurementsStorageProvider);
    this.beaconsRangingServiceMembersInjector =
        BeaconsRangingService_MembersInjector.create(provideMeasurementsStorageProvider);
    this.beaconsMonitoringServiceMembersInjector =
        BeaconsMonitoringService_MembersInjector.create(provideMeasurementsStorageProvider);
    this.geoFenceTransitionsIntentReceiverMembersInjector =
        GeoFenceTransitionsIntentReceiver_MembersInjector.create(
            provideMeasurementsStorageProvider);
    // The three injectors from here on each take only the user repository.
    this.deviceSettingsServiceMembersInjector =
        DeviceSettingsService_MembersInjector.create(provideUserRepositoryProvider);
    this.myFirebaseInstanceIDServiceMembersInjector =
        MyFirebaseInstanceIDService_MembersInjector.create(provideUserRepositoryProvider);
    this.nPSActivityDelegateMembersInjector =
        NPSActivityDelegate_MembersInjector.create(provideUserRepositoryProvider);
    // This injector and the next three take the same eight providers in the same order: common
    // three, user, payment, plans, application and AuthManager.
    this.loginContainerEmailActivityMembersInjector =
        LoginContainerEmailActivity_MembersInjector.create(
            provideOptixDatabaseProvider,
            providePersistenceUtilsProvider,
            provideVenueRepositoryProvider,
            provideUserRepositoryProvider,
            providePaymentRepositoryProvider,
            providePlansRepositoryProvider,
            providePrilatiaApplicationProvider,
            provideAuthManagerProvider);
    this.venueListActivityMembersInjector =
        VenueListActivity_MembersInjector.create(
            provideOptixDatabaseProvider,
            providePersistenceUtilsProvider,
            provideVenueRepositoryProvider,
            provideUserRepositoryProvider,
            providePaymentRepositoryProvider,
            providePlansRepositoryProvider,
            providePrilatiaApplicationProvider,
            provideAuthManagerProvider);
    this.searchVenueActivityMembersInjector =
        SearchVenueActivity_MembersInjector.create(
            provideOptixDatabaseProvider,
            providePersistenceUtilsProvider,
            provideVenueRepositoryProvider,
            provideUserRepositoryProvider,
            providePaymentRepositoryProvider,
            providePlansRepositoryProvider,
            providePrilatiaApplicationProvider,
            provideAuthManagerProvider);
    this.loginEmailActivityMembersInjector =
        LoginEmailActivity_MembersInjector.create(
            provideOptixDatabaseProvider,
            providePersistenceUtilsProvider,
            provideVenueRepositoryProvider,
            provideUserRepositoryProvider,
            providePaymentRepositoryProvider,
            providePlansRepositoryProvider,
            providePrilatiaApplicationProvider,
            provideAuthManagerProvider);
    // Login onboarding and login password take six providers, the eight above without the
    // application and AuthManager.
    this.loginOnboardingActivityMembersInjector =
        LoginOnboardingActivity_MembersInjector.create(
            provideOptixDatabaseProvider,
            providePersistenceUtilsProvider,
            provideVenueRepositoryProvider,
            provideUserRepositoryProvider,
            providePaymentRepositoryProvider,
            providePlansRepositoryProvider);
    this.loginPasswordActivityMembersInjector =
        LoginPasswordActivity_MembersInjector.create(
            provideOptixDatabaseProvider,
            providePersistenceUtilsProvider,
            provideVenueRepositoryProvider,
            provideUserRepositoryProvider,
            providePaymentRepositoryProvider,
            providePlansRepositoryProvider);
    // The GPS service combines the measurement storage with the venue repository.
    this.gPSServiceMembersInjector =
        GPSService_MembersInjector.create(
            provideMeasurementsStorageProvider, provideVenueRepositoryProvider);
    this.roomBookingConfirmationActivityMembersInjector =
        RoomBookingConfirmationActivity_MembersInjector.create(
            provideOptixDatabaseProvider,
            providePersistenceUtilsProvider,
            provideVenueRepositoryProvider,
            provideBookingRepositoryProvider);
    // The room booking detail and booking edit injectors are the only activity injectors that take
    // the time source.
    this.roomBookingDetailActivityMembersInjector =
        RoomBookingDetailActivity_MembersInjector.create(
            provideOptixDatabaseProvider,
            providePersistenceUtilsProvider,
            provideVenueRepositoryProvider,
            providePrilatiaApplicationProvider,
            provideBookingRepositoryProvider,
            provideTimeSourceProvider);
    this.bookingEditActivityMembersInjector =
        BookingEditActivity_MembersInjector.create(
            provideOptixDatabaseProvider,
            providePersistenceUtilsProvider,
            provideVenueRepositoryProvider,
            provideBookingRepositoryProvider,
            providePrilatiaApplicationProvider,
            provideTimeSourceProvider);
    // The booking service needs just the booking repository.
    this.bookingServiceMembersInjector =
        BookingService_MembersInjector.create(provideBookingRepositoryProvider);
    this.scheduleConfirmationActivityMembersInjector =
        ScheduleConfirmationActivity_MembersInjector.create(
            provideOptixDatabaseProvider,
            providePersistenceUtilsProvider,
            provideVenueRepositoryProvider,
            provideBookingRepositoryProvider,
            providePlansRepositoryProvider,
            provideTeamRepositoryProvider,
            providePrilatiaApplicationProvider);
    // The monitoring alarm receives only AuthManager.
    this.beaconsMonitoringAlarmMembersInjector =
        BeaconsMonitoringAlarm_MembersInjector.create(provideAuthManagerProvider);
    this.teamProfileActivityMembersInjector =
        TeamProfileActivity_MembersInjector.create(
            provideOptixDatabaseProvider,
            providePersistenceUtilsProvider,
            provideVenueRepositoryProvider,
            provideUserRepositoryProvider);
    this.addressSearchActivityMembersInjector =
        AddressSearchActivity_MembersInjector.create(
            provideOptixDatabaseProvider,
            providePersistenceUtilsProvider,
            provideVenueRepositoryProvider,
            providePrilatiaApplicationProvider);
    // Payment methods screen: common three plus the team and payment repositories.
    this.paymentMethodsActivityMembersInjector =
        PaymentMethodsActivity_MembersInjector.create(
            provideOptixDatabaseProvider,
            providePersistenceUtilsProvider,
            provideVenueRepositoryProvider,
            provideTeamRepositoryProvider,
            providePaymentRepositoryProvider);
    this.confirmPaymentActivityMembersInjector =
        ConfirmPaymentActivity_MembersInjector.create(
            provideOptixDatabaseProvider,
            providePersistenceUtilsProvider,
            provideVenueRepositoryProvider,
            providePaymentRepositoryProvider);
    // Main payment methods screen: common three plus booking repository, application, payment
    // repository and team repository.
    this.mainPaymentMethodsActivityMembersInjector =
        MainPaymentMethodsActivity_MembersInjector.create(
            provideOptixDatabaseProvider,
            providePersistenceUtilsProvider,
            provideVenueRepositoryProvider,
            provideBookingRepositoryProvider,
            providePrilatiaApplicationProvider,
            providePaymentRepositoryProvider,
            provideTeamRepositoryProvider);
    // The feed fragment is the only fragment injector that takes Picasso directly, along with six
    // other providers. It is the last assignment in the first stage.
    this.feedFragmentMembersInjector =
        FeedFragment_MembersInjector.create(
            provideFeedRepositoryProvider,
            provideBeaconsRepositoryProvider,
            provideUserRepositoryProvider,
            provideVenueRepositoryProvider,
            provideBookingRepositoryProvider,
            providePrilatiaApplicationProvider,
            providePicassoProvider);
  }

  /**
   * Second setup stage. It only creates members injectors and assigns no provider. Every provider
   * it passes was assigned in initialize, which the constructor runs first.
   */
  @SuppressWarnings("unchecked")
  private void initialize2(final Builder builder) {
    // Team overview, add user, create detail, profile form and directory each take the common
    // three plus the team repository.
    this.teamOverviewActivityMembersInjector =
        TeamOverviewActivity_MembersInjector.create(
            provideOptixDatabaseProvider,
            providePersistenceUtilsProvider,
            provideVenueRepositoryProvider,
            provideTeamRepositoryProvider);
    // Team overview detail also takes the payment repository.
    this.teamOverviewDetailActivityMembersInjector =
        TeamOverviewDetailActivity_MembersInjector.create(
            provideOptixDatabaseProvider,
            providePersistenceUtilsProvider,
            provideVenueRepositoryProvider,
            provideTeamRepositoryProvider,
            providePaymentRepositoryProvider);
    this.teamAddUserActivityMembersInjector =
        TeamAddUserActivity_MembersInjector.create(
            provideOptixDatabaseProvider,
            providePersistenceUtilsProvider,
            provideVenueRepositoryProvider,
            provideTeamRepositoryProvider);
    this.teamCreateDetailActivityMembersInjector =
        TeamCreateDetailActivity_MembersInjector.create(
            provideOptixDatabaseProvider,
            providePersistenceUtilsProvider,
            provideVenueRepositoryProvider,
            provideTeamRepositoryProvider);
    this.teamProfileFormActivityMembersInjector =
        TeamProfileFormActivity_MembersInjector.create(
            provideOptixDatabaseProvider,
            providePersistenceUtilsProvider,
            provideVenueRepositoryProvider,
            provideTeamRepositoryProvider);
    // Plan selection combines the team and booking repositories.
    this.planSelectionActivityMembersInjector =
        PlanSelectionActivity_MembersInjector.create(
            provideOptixDatabaseProvider,
            providePersistenceUtilsProvider,
            provideVenueRepositoryProvider,
            provideTeamRepositoryProvider,
            provideBookingRepositoryProvider);
    this.venueLocationProfileActivityMembersInjector =
        VenueLocationProfileActivity_MembersInjector.create(
            provideOptixDatabaseProvider,
            providePersistenceUtilsProvider,
            provideVenueRepositoryProvider,
            provideUserRepositoryProvider);
    // Check-in notification service: venue and user repositories only.
    this.notificationCheckInServiceMembersInjector =
        NotificationCheckInService_MembersInjector.create(
            provideVenueRepositoryProvider, provideUserRepositoryProvider);
    this.feedDetailActivityMembersInjector =
        FeedDetailActivity_MembersInjector.create(
            provideOptixDatabaseProvider,
            providePersistenceUtilsProvider,
            provideVenueRepositoryProvider,
            provideFeedRepositoryProvider);
    // Single-desk confirmation takes seven providers, including the plans and team repositories
    // and the application.
    this.singleDeskBookingConfirmationActivityMembersInjector =
        SingleDeskBookingConfirmationActivity_MembersInjector.create(
            provideOptixDatabaseProvider,
            providePersistenceUtilsProvider,
            provideVenueRepositoryProvider,
            provideBookingRepositoryProvider,
            providePlansRepositoryProvider,
            provideTeamRepositoryProvider,
            providePrilatiaApplicationProvider);
    this.multiDeskSelectionActivityMembersInjector =
        MultiDeskSelectionActivity_MembersInjector.create(
            provideOptixDatabaseProvider,
            providePersistenceUtilsProvider,
            provideVenueRepositoryProvider,
            provideBookingRepositoryProvider,
            provideUserRepositoryProvider);
    // Multi-desk confirmation takes eight providers, the single-desk set plus the user repository.
    this.multiDeskBookingConfirmationActivityMembersInjector =
        MultiDeskBookingConfirmationActivity_MembersInjector.create(
            provideOptixDatabaseProvider,
            providePersistenceUtilsProvider,
            provideVenueRepositoryProvider,
            provideBookingRepositoryProvider,
            provideUserRepositoryProvider,
            providePlansRepositoryProvider,
            provideTeamRepositoryProvider,
            providePrilatiaApplicationProvider);
    // Onboarding overview takes the same six providers as plan onboarding, but passes the payment
    // repository before the user repository. The argument order follows this injector's own create
    // signature.
    this.onboardingOverviewActivityMembersInjector =
        OnboardingOverviewActivity_MembersInjector.create(
            provideOptixDatabaseProvider,
            providePersistenceUtilsProvider,
            provideVenueRepositoryProvider,
            providePaymentRepositoryProvider,
            provideUserRepositoryProvider,
            providePlansRepositoryProvider);
    this.planOnboardingActivityMembersInjector =
        PlanOnboardingActivity_MembersInjector.create(
            provideOptixDatabaseProvider,
            providePersistenceUtilsProvider,
            provideVenueRepositoryProvider,
            provideUserRepositoryProvider,
            providePaymentRepositoryProvider,
            providePlansRepositoryProvider);
    this.planPaymentConfirmationActivityMembersInjector =
        PlanPaymentConfirmationActivity_MembersInjector.create(
            provideOptixDatabaseProvider,
            providePersistenceUtilsProvider,
            provideVenueRepositoryProvider,
            provideUserRepositoryProvider,
            providePaymentRepositoryProvider,
            providePlansRepositoryProvider);
    // The onboarding check service takes four repositories and no activity-specific providers.
    this.activeOnBoardingCheckServiceMembersInjector =
        ActiveOnBoardingCheckService_MembersInjector.create(
            provideUserRepositoryProvider,
            provideVenueRepositoryProvider,
            providePaymentRepositoryProvider,
            providePlansRepositoryProvider);
    // Create-post takes the common three plus the user and feed repositories.
    this.createPostActivityMembersInjector =
        CreatePostActivity_MembersInjector.create(
            provideOptixDatabaseProvider,
            providePersistenceUtilsProvider,
            provideVenueRepositoryProvider,
            provideUserRepositoryProvider,
            provideFeedRepositoryProvider);
    this.locationSelectionActivityMembersInjector =
        LocationSelectionActivity_MembersInjector.create(
            provideOptixDatabaseProvider,
            providePersistenceUtilsProvider,
            provideVenueRepositoryProvider);
    this.myRoomBookingsActivityMembersInjector =
        MyRoomBookingsActivity_MembersInjector.create(
            provideOptixDatabaseProvider,
            providePersistenceUtilsProvider,
            provideVenueRepositoryProvider,
            provideBookingRepositoryProvider,
            providePrilatiaApplicationProvider);
    // Room details takes the common three plus the user and booking repositories and the
    // application.
    this.roomDetailsActivityMembersInjector =
        RoomDetailsActivity_MembersInjector.create(
            provideOptixDatabaseProvider,
            providePersistenceUtilsProvider,
            provideVenueRepositoryProvider,
            provideUserRepositoryProvider,
            provideBookingRepositoryProvider,
            providePrilatiaApplicationProvider);
    // Settings, my profile, my private detail, user profile view and user details onboarding each
    // take the common three plus the user repository.
    this.settingsActivityMembersInjector =
        SettingsActivity_MembersInjector.create(
            provideOptixDatabaseProvider,
            providePersistenceUtilsProvider,
            provideVenueRepositoryProvider,
            provideUserRepositoryProvider);
    this.myProfileActivityMembersInjector =
        MyProfileActivity_MembersInjector.create(
            provideOptixDatabaseProvider,
            providePersistenceUtilsProvider,
            provideVenueRepositoryProvider,
            provideUserRepositoryProvider);
    this.myPrivateDetailActivityMembersInjector =
        MyPrivateDetailActivity_MembersInjector.create(
            provideOptixDatabaseProvider,
            providePersistenceUtilsProvider,
            provideVenueRepositoryProvider,
            provideUserRepositoryProvider);
    this.userProfileViewActivityMembersInjector =
        UserProfileViewActivity_MembersInjector.create(
            provideOptixDatabaseProvider,
            providePersistenceUtilsProvider,
            provideVenueRepositoryProvider,
            provideUserRepositoryProvider);
    // The feed detail service takes the venue, feed and user repositories.
    this.feedDetailSetUpServiceMembersInjector =
        FeedDetailSetUpService_MembersInjector.create(
            provideVenueRepositoryProvider,
            provideFeedRepositoryProvider,
            provideUserRepositoryProvider);
    this.userDetailsOnboardingActivityMembersInjector =
        UserDetailsOnboardingActivity_MembersInjector.create(
            provideOptixDatabaseProvider,
            providePersistenceUtilsProvider,
            provideVenueRepositoryProvider,
            provideUserRepositoryProvider);
    this.notificationBookingExtendServiceMembersInjector =
        NotificationBookingExtendService_MembersInjector.create(
            provideVenueRepositoryProvider, provideBookingRepositoryProvider);
    // The homepage fragment takes the canvas cache and AuthManager directly, along with four
    // repositories.
    this.homepageFragmentMembersInjector =
        HomepageFragment_MembersInjector.create(
            provideBeaconsRepositoryProvider,
            provideBookingRepositoryProvider,
            provideVenueRepositoryProvider,
            provideUserRepositoryProvider,
            provideCanvasMemoryCacheProvider,
            provideAuthManagerProvider);
    // The menu fragment takes seven repositories and no application or database provider.
    this.menuFragmentMembersInjector =
        MenuFragment_MembersInjector.create(
            provideConnectRepositoryProvider,
            provideBeaconsRepositoryProvider,
            provideBookingRepositoryProvider,
            provideVenueRepositoryProvider,
            provideUserRepositoryProvider,
            providePaymentRepositoryProvider,
            providePlansRepositoryProvider);
    // The connect fragment and presence filter take the connect and venue repositories. The skills
    // filter takes user and connect.
    this.connectFragmentMembersInjector =
        ConnectFragment_MembersInjector.create(
            provideConnectRepositoryProvider, provideVenueRepositoryProvider);
    this.teamDirectoryActivityMembersInjector =
        TeamDirectoryActivity_MembersInjector.create(
            provideOptixDatabaseProvider,
            providePersistenceUtilsProvider,
            provideVenueRepositoryProvider,
            provideTeamRepositoryProvider);
    // Flex search takes the common three plus the application and the team and user repositories.
    this.flexSearchActivityMembersInjector =
        FlexSearchActivity_MembersInjector.create(
            provideOptixDatabaseProvider,
            providePersistenceUtilsProvider,
            provideVenueRepositoryProvider,
            providePrilatiaApplicationProvider,
            provideTeamRepositoryProvider,
            provideUserRepositoryProvider);
    // The unverified-payment service takes the team and payment repositories.
    this.unverifiedPaymentServiceMembersInjector =
        UnverifiedPaymentService_MembersInjector.create(
            provideTeamRepositoryProvider, providePaymentRepositoryProvider);
    this.venueLocationSelectionActivityMembersInjector =
        VenueLocationSelectionActivity_MembersInjector.create(
            provideOptixDatabaseProvider,
            providePersistenceUtilsProvider,
            provideVenueRepositoryProvider);
    // The three booking filter injectors take the same four providers as the resource listing
    // fragment, in the same order.
    this.bookingTimeFilterFragmentMembersInjector =
        BookingTimeFilterFragment_MembersInjector.create(
            provideVenueRepositoryProvider,
            provideUserRepositoryProvider,
            provideBookingRepositoryProvider,
            providePrilatiaApplicationProvider);
    this.bookingCapacityFilterFragmentMembersInjector =
        BookingCapacityFilterFragment_MembersInjector.create(
            provideVenueRepositoryProvider,
            provideUserRepositoryProvider,
            provideBookingRepositoryProvider,
            providePrilatiaApplicationProvider);
    this.bookingMoreFilterFragmentMembersInjector =
        BookingMoreFilterFragment_MembersInjector.create(
            provideVenueRepositoryProvider,
            provideUserRepositoryProvider,
            provideBookingRepositoryProvider,
            providePrilatiaApplicationProvider);
    this.workspacesFilterSyncServiceMembersInjector =
        WorkspacesFilterSyncService_MembersInjector.create(
            provideVenueRepositoryProvider, provideUserRepositoryProvider);
    // The email deep link service and the notification handler service each take only the venue
    // repository.
    this.emailDeepLinkServiceMembersInjector =
        EmailDeepLinkService_MembersInjector.create(provideVenueRepositoryProvider);
    this.feedLikeActivityMembersInjector =
        FeedLikeActivity_MembersInjector.create(
            provideOptixDatabaseProvider,
            providePersistenceUtilsProvider,
            provideVenueRepositoryProvider,
            provideFeedRepositoryProvider);
    this.notificationHandlerServiceMembersInjector =
        NotificationHandlerService_MembersInjector.create(provideVenueRepositoryProvider);
    this.venueLocationSelectionFragmentMembersInjector =
        VenueLocationSelectionFragment_MembersInjector.create(
            provideVenueRepositoryProvider, provideUserRepositoryProvider);
    this.venueLocationSelectionMapFragmentMembersInjector =
        VenueLocationSelectionMapFragment_MembersInjector.create(
            provideVenueRepositoryProvider, provideUserRepositoryProvider);
    this.presenceFilterFragmentMembersInjector =
        PresenceFilterFragment_MembersInjector.create(
            provideConnectRepositoryProvider, provideVenueRepositoryProvider);
    this.skillsFilterFragmentMembersInjector =
        SkillsFilterFragment_MembersInjector.create(
            provideUserRepositoryProvider, provideConnectRepositoryProvider);
    this.oAuthLoginWebviewActivityMembersInjector =
        OAuthLoginWebviewActivity_MembersInjector.create(
            provideOptixDatabaseProvider,
            providePersistenceUtilsProvider,
            provideVenueRepositoryProvider);
    // The canvas web view takes AuthManager and the canvas cache on top of the common three.
    this.canvasWebViewActivityMembersInjector =
        CanvasWebViewActivity_MembersInjector.create(
            provideOptixDatabaseProvider,
            providePersistenceUtilsProvider,
            provideVenueRepositoryProvider,
            provideAuthManagerProvider,
            provideCanvasMemoryCacheProvider);
    this.feedListDownloaderServiceMembersInjector =
        FeedListDownloaderService_MembersInjector.create(
            provideFeedRepositoryProvider, provideVenueRepositoryProvider);
    // Last injector. Login SSO takes the same six providers as login onboarding and login
    // password.
    this.loginSsoActivityMembersInjector =
        LoginSsoActivity_MembersInjector.create(
            provideOptixDatabaseProvider,
            providePersistenceUtilsProvider,
            provideVenueRepositoryProvider,
            provideUserRepositoryProvider,
            providePaymentRepositoryProvider,
            providePlansRepositoryProvider);
  }

  /**
   * Returns the memoized application. The first call across all accessors and injectors triggers
   * the AppModule factory, and later calls return the same object.
   */
  @Override
  public PrilatiaApplication app() {
    return providePrilatiaApplicationProvider.get();
  }

  /**
   * Returns the shared database handle, building it and the application on first use.
   */
  @Override
  public OptixDb optixDb() {
    return provideOptixDatabaseProvider.get();
  }

  @Override
  public PersistenceUtil persistenceUtil() {
    return providePersistenceUtilsProvider.get();
  }

  /**
   * The first call builds Retrofit along with the plain client and Gson. Later calls, and every
   * repository that took this provider, get the same instance.
   */
  @Override
  public Retrofit retrofit() {
    return provideRetrofitProvider.get();
  }

  /**
   * Returns the same Gson instance used to build Retrofit and the beacons repository.
   */
  @Override
  public Gson gson() {
    return providesGsonProvider.get();
  }

  /**
   * Returns the shared connect repository. On first use this can build the application, database,
   * PersistenceUtil, Retrofit, MemoryCache and time source.
   */
  @Override
  public ConnectRepository connectRepository() {
    return provideConnectRepositoryProvider.get();
  }

  /**
   * Returns the shared venue repository. A first call on a fresh component builds, through the
   * providers, the application, plain client, Gson, Retrofit, preferences, AuthManager,
   * header-carrying client, Apollo, VenueManager, MemoryCache, DiskCache and canvas cache before
   * the repository itself. A second call builds nothing.
   */
  @Override
  public VenueRepository venueRepository() {
    return provideVenueRepositoryProvider.get();
  }

  /**
   * Fills the application's fields from the Picasso and image loader providers. It can be called
   * before any accessor, because the providers build what they need on demand.
   */
  @Override
  public void inject(PrilatiaApplication target) {
    prilatiaApplicationMembersInjector.injectMembers(target);
  }

  /**
   * Each inject method delegates to the matching injector field assigned during setup. The target
   * must already exist, since injection sets its fields and does not construct it.
   */
  @Override
  public void inject(ResourceListingFragment target) {
    resourceListingFragmentMembersInjector.injectMembers(target);
  }

  @Override
  public void inject(GenericActivity target) {
    genericActivityMembersInjector.injectMembers(target);
  }

  @Override
  public void inject(OnboardingActivity target) {
    onboardingActivityMembersInjector.injectMembers(target);
  }

  /**
   * Gives HomeActivity values from all eleven of its providers. A repository built here is the
   * same instance later handed to fragments such as the feed or menu fragment.
   */
  @Override
  public void inject(HomeActivity target) {
    homeActivityMembersInjector.injectMembers(target);
  }

  @Override
  public void inject(BeaconsListActivity target) {
    beaconsListActivityMembersInjector.injectMembers(target);
  }

  @Override
  public void inject(ReportFeedbackSummaryActivity target) {
    reportFeedbackSummaryActivityMembersInjector.injectMembers(target);
  }

  @Override
  public void inject(PresenceStatusActivity target) {
    presenceStatusActivityMembersInjector.injectMembers(target);
  }

  @Override
  public void inject(BeaconsEditActivity target) {
    beaconsEditActivityMembersInjector.injectMembers(target);
  }

  @Override
  public void inject(BeaconsSetupActivity target) {
    beaconsSetupActivityMembersInjector.injectMembers(target);
  }

  /**
   * Only the measurement storage is supplied, so the testing screen shares stored measurements
   * with the ranging and monitoring services.
   */
  @Override
  public void inject(BeaconsTestingActivity target) {
    beaconsTestingActivityMembersInjector.injectMembers(target);
  }

  @Override
  public void inject(MainActivity target) {
    mainActivityMembersInjector.injectMembers(target);
  }

  @Override
  public void inject(ActiveBookingActivity target) {
    activeBookingActivityMembersInjector.injectMembers(target);
  }

  @Override
  public void inject(BookingSchedulerActivity target) {
    bookingSchedulerActivityMembersInjector.injectMembers(target);
  }

  @Override
  public void inject(ExtendBookingDialogFragment target) {
    extendBookingDialogFragmentMembersInjector.injectMembers(target);
  }

  @Override
  public void inject(LoginMethodSelectionActivity target) {
    loginMethodSelectionActivityMembersInjector.injectMembers(target);
  }

  @Override
  public void inject(WorkspacesSyncService target) {
    workspacesSyncServiceMembersInjector.injectMembers(target);
  }

  @Override
  public void inject(ReportingService target) {
    reportingServiceMembersInjector.injectMembers(target);
  }

  @Override
  public void inject(BeaconsRangingService target) {
    beaconsRangingServiceMembersInjector.injectMembers(target);
  }

  @Override
  public void inject(BeaconsMonitoringService target) {
    beaconsMonitoringServiceMembersInjector.injectMembers(target);
  }

  @Override
  public void inject(GeoFenceTransitionsIntentReceiver target) {
    geoFenceTransitionsIntentReceiverMembersInjector.injectMembers(target);
  }

  /**
   * No injector field exists for WifiService. The library's no-op injector is used, so this call
   * sets nothing on the target.
   */
  @Override
  public void inject(WifiService target) {
    MembersInjectors.<WifiService>noOp().injectMembers(target);
  }

  @Override
  public void inject(DeviceSettingsService target) {
    deviceSettingsServiceMembersInjector.injectMembers(target);
  }

  @Override
  public void inject(MyFirebaseInstanceIDService target) {
    myFirebaseInstanceIDServiceMembersInjector.injectMembers(target);
  }

  @Override
  public void inject(NPSActivityDelegate target) {
    nPSActivityDelegateMembersInjector.injectMembers(target);
  }

  @Override
  public void inject(LoginContainerEmailActivity target) {
    loginContainerEmailActivityMembersInjector.injectMembers(target);
  }

  @Override
  public void inject(VenueListActivity target) {
    venueListActivityMembersInjector.injectMembers(target);
  }

  @Override
  public void inject(SearchVenueActivity target) {
    searchVenueActivityMembersInjector.injectMembers(target);
  }

  @Override
  public void inject(LoginEmailActivity target) {
    loginEmailActivityMembersInjector.injectMembers(target);
  }

  @Override
  public void inject(LoginOnboardingActivity target) {
    loginOnboardingActivityMembersInjector.injectMembers(target);
  }

  @Override
  public void inject(LoginPasswordActivity target) {
    loginPasswordActivityMembersInjector.injectMembers(target);
  }

  /**
   * The GPS service receives the same measurement storage instance as the beacon services and the
   * geofence receiver.
   */
  @Override
  public void inject(GPSService target) {
    gPSServiceMembersInjector.injectMembers(target);
  }

  @Override
  public void inject(RoomBookingConfirmationActivity target) {
    roomBookingConfirmationActivityMembersInjector.injectMembers(target);
  }

  @Override
  public void inject(RoomBookingDetailActivity target) {
    roomBookingDetailActivityMembersInjector.injectMembers(target);
  }

  @Override
  public void inject(BookingEditActivity target) {
    bookingEditActivityMembersInjector.injectMembers(target);
  }

  @Override
  public void inject(BookingService target) {
    bookingServiceMembersInjector.injectMembers(target);
  }

  @Override
  public void inject(ScheduleConfirmationActivity target) {
    scheduleConfirmationActivityMembersInjector.injectMembers(target);
  }

  /**
   * Supplies only AuthManager, the same instance that the header-carrying client and the
   * repositories use.
   */
  @Override
  public void inject(BeaconsMonitoringAlarm target) {
    beaconsMonitoringAlarmMembersInjector.injectMembers(target);
  }

  @Override
  public void inject(TeamProfileActivity target) {
    teamProfileActivityMembersInjector.injectMembers(target);
  }

  @Override
  public void inject(AddressSearchActivity target) {
    addressSearchActivityMembersInjector.injectMembers(target);
  }

  @Override
  public void inject(PaymentMethodsActivity target) {
    paymentMethodsActivityMembersInjector.injectMembers(target);
  }

  @Override
  public void inject(ConfirmPaymentActivity target) {
    confirmPaymentActivityMembersInjector.injectMembers(target);
  }

  @Override
  public void inject(MainPaymentMethodsActivity target) {
    mainPaymentMethodsActivityMembersInjector.injectMembers(target);
  }

  @Override
  public void inject(FeedFragment target) {
    feedFragmentMembersInjector.injectMembers(target);
  }

  @Override
  public void inject(TeamOverviewActivity target) {
    teamOverviewActivityMembersInjector.injectMembers(target);
  }

  @Override
  public void inject(TeamOverviewDetailActivity target) {
    teamOverviewDetailActivityMembersInjector.injectMembers(target);
  }

  @Override
  public void inject(TeamAddUserActivity target) {
    teamAddUserActivityMembersInjector.injectMembers(target);
  }

  @Override
  public void inject(TeamCreateDetailActivity target) {
    teamCreateDetailActivityMembersInjector.injectMembers(target);
  }

  @Override
  public void inject(TeamProfileFormActivity target) {
    teamProfileFormActivityMembersInjector.injectMembers(target);
  }

  @Override
  public void inject(PlanSelectionActivity target) {
    planSelectionActivityMembersInjector.injectMembers(target);
  }

  @Override
  public void inject(VenueLocationProfileActivity target) {
    venueLocationProfileActivityMembersInjector.injectMembers(target);
  }

  @Override
  public void inject(NotificationCheckInService target) {
    notificationCheckInServiceMembersInjector.injectMembers(target);
  }

  @Override
  public void inject(FeedDetailActivity target) {
    feedDetailActivityMembersInjector.injectMembers(target);
  }

  @Override
  public void inject(SingleDeskBookingConfirmationActivity target) {
    singleDeskBookingConfirmationActivityMembersInjector.injectMembers(target);
  }

  @Override
  public void inject(MultiDeskSelectionActivity target) {
    multiDeskSelectionActivityMembersInjector.injectMembers(target);
  }

  @Override
  public void inject(MultiDeskBookingConfirmationActivity target) {
    multiDeskBookingConfirmationActivityMembersInjector.injectMembers(target);
  }

  @Override
  public void inject(OnboardingOverviewActivity target) {
    onboardingOverviewActivityMembersInjector.injectMembers(target);
  }

  @Override
  public void inject(PlanOnboardingActivity target) {
    planOnboardingActivityMembersInjector.injectMembers(target);
  }

  @Override
  public void inject(PlanPaymentConfirmationActivity target) {
    planPaymentConfirmationActivityMembersInjector.injectMembers(target);
  }

  @Override
  public void inject(ActiveOnBoardingCheckService target) {
    activeOnBoardingCheckServiceMembersInjector.injectMembers(target);
  }

  @Override
  public void inject(CreatePostActivity target) {
    createPostActivityMembersInjector.injectMembers(target);
  }

  @Override
  public void inject(LocationSelectionActivity target) {
    locationSelectionActivityMembersInjector.injectMembers(target);
  }

  @Override
  public void inject(MyRoomBookingsActivity target) {
    myRoomBookingsActivityMembersInjector.injectMembers(target);
  }

  @Override
  public void inject(RoomDetailsActivity target) {
    roomDetailsActivityMembersInjector.injectMembers(target);
  }

  @Override
  public void inject(SettingsActivity target) {
    settingsActivityMembersInjector.injectMembers(target);
  }

  @Override
  public void inject(MyProfileActivity target) {
    myProfileActivityMembersInjector.injectMembers(target);
  }

  @Override
  public void inject(MyPrivateDetailActivity target) {
    myPrivateDetailActivityMembersInjector.injectMembers(target);
  }

  @Override
  public void inject(UserProfileViewActivity target) {
    userProfileViewActivityMembersInjector.injectMembers(target);
  }

  @Override
  public void inject(FeedDetailSetUpService target) {
    feedDetailSetUpServiceMembersInjector.injectMembers(target);
  }

  @Override
  public void inject(UserDetailsOnboardingActivity target) {
    userDetailsOnboardingActivityMembersInjector.injectMembers(target);
  }

  @Override
  public void inject(NotificationBookingExtendService target) {
    notificationBookingExtendServiceMembersInjector.injectMembers(target);
  }

  /**
   * The homepage fragment shares the canvas cache with the canvas web view activity. Both are
   * backed by the single MemoryCache.
   */
  @Override
  public void inject(HomepageFragment target) {
    homepageFragmentMembersInjector.injectMembers(target);
  }

  @Override
  public void inject(MenuFragment target) {
    menuFragmentMembersInjector.injectMembers(target);
  }

  @Override
  public void inject(ConnectFragment target) {
    connectFragmentMembersInjector.injectMembers(target);
  }

  @Override
  public void inject(TeamDirectoryActivity target) {
    teamDirectoryActivityMembersInjector.injectMembers(target);
  }

  @Override
  public void inject(FlexSearchActivity target) {
    flexSearchActivityMembersInjector.injectMembers(target);
  }

  @Override
  public void inject(UnverifiedPaymentService target) {
    unverifiedPaymentServiceMembersInjector.injectMembers(target);
  }

  @Override
  public void inject(VenueLocationSelectionActivity target) {
    venueLocationSelectionActivityMembersInjector.injectMembers(target);
  }

  @Override
  public void inject(BookingTimeFilterFragment target) {
    bookingTimeFilterFragmentMembersInjector.injectMembers(target);
  }

  @Override
  public void inject(BookingCapacityFilterFragment target) {
    bookingCapacityFilterFragmentMembersInjector.injectMembers(target);
  }

  @Override
  public void inject(BookingMoreFilterFragment target) {
    bookingMoreFilterFragmentMembersInjector.injectMembers(target);
  }

  @Override
  public void inject(WorkspacesFilterSyncService target) {
    workspacesFilterSyncServiceMembersInjector.injectMembers(target);
  }

  @Override
  public void inject(EmailDeepLinkService target) {
    emailDeepLinkServiceMembersInjector.injectMembers(target);
  }

  @Override
  public void inject(FeedLikeActivity target) {
    feedLikeActivityMembersInjector.injectMembers(target);
  }

  @Override
  public void inject(NotificationHandlerService target) {
    notificationHandlerServiceMembersInjector.injectMembers(target);
  }

  @Override
  public void inject(VenueLocationSelectionFragment target) {
    venueLocationSelectionFragmentMembersInjector.injectMembers(target);
  }

  @Override
  public void inject(VenueLocationSelectionMapFragment target) {
    venueLocationSelectionMapFragmentMembersInjector.injectMembers(target);
  }

  @Override
  public void inject(PresenceFilterFragment target) {
    presenceFilterFragmentMembersInjector.injectMembers(target);
  }

  @Override
  public void inject(SkillsFilterFragment target) {
    skillsFilterFragmentMembersInjector.injectMembers(target);
  }

  @Override
  public void inject(OAuthLoginWebviewActivity target) {
    oAuthLoginWebviewActivityMembersInjector.injectMembers(target);
  }

  @Override
  public void inject(CanvasWebViewActivity target) {
    canvasWebViewActivityMembersInjector.injectMembers(target);
  }

  @Override
  public void inject(FeedListDownloaderService target) {
    feedListDownloaderServiceMembersInjector.injectMembers(target);
  }

  /**
   * Last inject method. It uses the injector assigned at the end of initialize2.
   */
  @Override
  public void inject(LoginSsoActivity target) {
    loginSsoActivityMembersInjector.injectMembers(target);
  }

  /**
   * Collects the four modules the factories need. appModule must be set by the caller, and the
   * other three are optional.
   */
  public static final class Builder {
    /**
     * Has no default, so build() fails if this is never set.
     */
    private AppModule appModule;

    private PersistenceModule persistenceModule;

    private NetworkModule networkModule;

    private DataModule dataModule;

    /**
     * Private so that instances come only from DaggerAppComponent.builder().
     */
    private Builder() {
    }

    /**
     * Checks the modules, fills in defaults and constructs the component. Calling build() twice on
     * one Builder yields two separate components, each with its own set of singletons, sharing
     * only the module objects.
     */
    public AppComponent build() {
      // A missing AppModule is the only case that stops the build. The message names the module's
      // canonical class name, for example prilatia.net.optixapp.injector.AppModule followed by "
      // must be set", and the exception is an IllegalStateException.
      if (appModule == null) {
        throw new IllegalStateException(AppModule.class.getCanonicalName() + " must be set");
      }
      // Unset modules are created with their no-argument constructors. A builder given only an
      // AppModule therefore gets fresh persistence, network and data modules.
      if (persistenceModule == null) {
        this.persistenceModule = new PersistenceModule();
      }
      if (networkModule == null) {
        this.networkModule = new NetworkModule();
      }
      if (dataModule == null) {
        this.dataModule = new DataModule();
      }
      // Passes the builder itself so that setup reads the module fields directly. The builder must
      // not be changed while this call runs.
      return new DaggerAppComponent(this);
    }

    /**
     * Rejects null at once through checkNotNull, which throws NullPointerException, so a null
     * module cannot reach build(). The Builder is returned for chaining.
     */
    public Builder appModule(AppModule appModule) {
      this.appModule = Preconditions.checkNotNull(appModule);
      return this;
    }

    /**
     * The same null rejection applies. An explicitly set module replaces the default that build()
     * would create.
     */
    public Builder persistenceModule(PersistenceModule persistenceModule) {
      this.persistenceModule = Preconditions.checkNotNull(persistenceModule);
      return this;
    }

    /**
     * Setting a network module here replaces the default used for both HTTP clients, Gson,
     * Retrofit, Apollo, Picasso, AuthManager and the image loader.
     */
    public Builder networkModule(NetworkModule networkModule) {
      this.networkModule = Preconditions.checkNotNull(networkModule);
      return this;
    }

    /**
     * The data module supplies every repository factory here, so replacing it changes how all
     * repositories are created.
     */
    public Builder dataModule(DataModule dataModule) {
      this.dataModule = Preconditions.checkNotNull(dataModule);
      return this;
    }
  }
}
