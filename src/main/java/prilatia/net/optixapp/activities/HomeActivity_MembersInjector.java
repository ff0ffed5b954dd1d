/*
 * Dagger members injector for HomeActivity. injectMembers fills the inherited GenericActivity and
 * ActiveBookingActivity fields through their injectors' static helpers, then the nine fields that
 * HomeActivity declares itself. The venue repository, bookings repository and application providers
 * are each read once per field they fill.
 */
package prilatia.net.optixapp.activities;

import dagger.MembersInjector;

import javax.inject.Provider;

import prilatia.net.optixapp.PrilatiaApplication;
import prilatia.net.optixapp.beacons.BeaconsRepository;
import prilatia.net.optixapp.bookings.BookingsRepository;
import prilatia.net.optixapp.bookings.active.ActiveBookingActivity_MembersInjector;
import prilatia.net.optixapp.connect.data.ConnectRepository;
import prilatia.net.optixapp.feed.FeedRepository;
import prilatia.net.optixapp.payments.PaymentRepository;
import prilatia.net.optixapp.plans.PlansRepository;
import prilatia.net.optixapp.user.UserRepository;
import prilatia.net.optixapp.utilities.OptixDb;
import prilatia.net.optixapp.utilities.PersistenceUtil;
import prilatia.net.optixapp.venue.VenueRepository;

public final class HomeActivity_MembersInjector implements MembersInjector<HomeActivity> {
  private final Provider<OptixDb> optixDbProvider;

  private final Provider<PersistenceUtil> persistenceUtilProvider;

  private final Provider<VenueRepository> venueRepositoryProvider;

  private final Provider<BookingsRepository> bookingsRepositoryProvider;

  private final Provider<PrilatiaApplication> appProvider;

  private final Provider<ConnectRepository> connectRepositoryProvider;

  private final Provider<UserRepository> userRepositoryProvider;

  private final Provider<PaymentRepository> paymentRepositoryProvider;

  private final Provider<PlansRepository> plansRepositoryProvider;

  private final Provider<FeedRepository> feedRepositoryProvider;

  private final Provider<BeaconsRepository> beaconsRepositoryProvider;

  public HomeActivity_MembersInjector(
      Provider<OptixDb> optixDbProvider,
      Provider<PersistenceUtil> persistenceUtilProvider,
      Provider<VenueRepository> venueRepositoryProvider,
      Provider<BookingsRepository> bookingsRepositoryProvider,
      Provider<PrilatiaApplication> appProvider,
      Provider<ConnectRepository> connectRepositoryProvider,
      Provider<UserRepository> userRepositoryProvider,
      Provider<PaymentRepository> paymentRepositoryProvider,
      Provider<PlansRepository> plansRepositoryProvider,
      Provider<FeedRepository> feedRepositoryProvider,
      Provider<BeaconsRepository> beaconsRepositoryProvider) {
    this.optixDbProvider = optixDbProvider;
    this.persistenceUtilProvider = persistenceUtilProvider;
    this.venueRepositoryProvider = venueRepositoryProvider;
    this.bookingsRepositoryProvider = bookingsRepositoryProvider;
    this.appProvider = appProvider;
    this.connectRepositoryProvider = connectRepositoryProvider;
    this.userRepositoryProvider = userRepositoryProvider;
    this.paymentRepositoryProvider = paymentRepositoryProvider;
    this.plansRepositoryProvider = plansRepositoryProvider;
    this.feedRepositoryProvider = feedRepositoryProvider;
    this.beaconsRepositoryProvider = beaconsRepositoryProvider;
  }

  public static MembersInjector<HomeActivity> create(
      Provider<OptixDb> optixDbProvider,
      Provider<PersistenceUtil> persistenceUtilProvider,
      Provider<VenueRepository> venueRepositoryProvider,
      Provider<BookingsRepository> bookingsRepositoryProvider,
      Provider<PrilatiaApplication> appProvider,
      Provider<ConnectRepository> connectRepositoryProvider,
      Provider<UserRepository> userRepositoryProvider,
      Provider<PaymentRepository> paymentRepositoryProvider,
      Provider<PlansRepository> plansRepositoryProvider,
      Provider<FeedRepository> feedRepositoryProvider,
      Provider<BeaconsRepository> beaconsRepositoryProvider) {
    return new HomeActivity_MembersInjector(
        optixDbProvider,
        persistenceUtilProvider,
        venueRepositoryProvider,
        bookingsRepositoryProvider,
        appProvider,
        connectRepositoryProvider,
        userRepositoryProvider,
        paymentRepositoryProvider,
        plansRepositoryProvider,
        feedRepositoryProvider,
        beaconsRepositoryProvider);
  }

  @Override
  public void injectMembers(HomeActivity instance) {
    // A null activity is rejected before any provider is asked for a value.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    GenericActivity_MembersInjector.injectOptixDb(instance, optixDbProvider);
    GenericActivity_MembersInjector.injectPersistenceUtil(instance, persistenceUtilProvider);
    GenericActivity_MembersInjector.injectVenueRepository(instance, venueRepositoryProvider);
    ActiveBookingActivity_MembersInjector.injectBookingsRepository(instance, bookingsRepositoryProvider);
    ActiveBookingActivity_MembersInjector.injectVenueRepository(instance, venueRepositoryProvider);
    ActiveBookingActivity_MembersInjector.injectApp(instance, appProvider);
    instance.app = appProvider.get();
    instance.connectRepository = connectRepositoryProvider.get();
    instance.plansRepository = plansRepositoryProvider.get();
    instance.userRepository = userRepositoryProvider.get();
    instance.feedRepository = feedRepositoryProvider.get();
    instance.bookingsRepository = bookingsRepositoryProvider.get();
    instance.venueRepository = venueRepositoryProvider.get();
    instance.paymentRepository = paymentRepositoryProvider.get();
    instance.beaconsRepository = beaconsRepositoryProvider.get();
  }

  public static void injectApp(HomeActivity instance, Provider<PrilatiaApplication> appProvider) {
    instance.app = appProvider.get();
  }

  public static void injectConnectRepository(
      HomeActivity instance, Provider<ConnectRepository> connectRepositoryProvider) {
    instance.connectRepository = connectRepositoryProvider.get();
  }

  public static void injectPlansRepository(
      HomeActivity instance, Provider<PlansRepository> plansRepositoryProvider) {
    instance.plansRepository = plansRepositoryProvider.get();
  }

  public static void injectUserRepository(
      HomeActivity instance, Provider<UserRepository> userRepositoryProvider) {
    instance.userRepository = userRepositoryProvider.get();
  }

  public static void injectFeedRepository(
      HomeActivity instance, Provider<FeedRepository> feedRepositoryProvider) {
    instance.feedRepository = feedRepositoryProvider.get();
  }

  public static void injectBookingsRepository(
      HomeActivity instance, Provider<BookingsRepository> bookingsRepositoryProvider) {
    instance.bookingsRepository = bookingsRepositoryProvider.get();
  }

  public static void injectVenueRepository(
      HomeActivity instance, Provider<VenueRepository> venueRepositoryProvider) {
    instance.venueRepository = venueRepositoryProvider.get();
  }

  public static void injectPaymentRepository(
      HomeActivity instance, Provider<PaymentRepository> paymentRepositoryProvider) {
    instance.paymentRepository = paymentRepositoryProvider.get();
  }

  public static void injectBeaconsRepository(
      HomeActivity instance, Provider<BeaconsRepository> beaconsRepositoryProvider) {
    instance.beaconsRepository = beaconsRepositoryProvider.get();
  }
}
