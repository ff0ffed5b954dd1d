/*
 * Fills the injected fields of an ActiveBookingActivity from Dagger providers. injectMembers first
 * fills the three GenericActivity fields through GenericActivity_MembersInjector, then the three
 * fields declared in ActiveBookingActivity. Each provider's get() runs at injection time, so the
 * providers' scoping decides whether activities share instances. The static inject methods each
 * set a single field.
 */
package prilatia.net.optixapp.bookings.active;

import dagger.MembersInjector;

import javax.inject.Provider;

import prilatia.net.optixapp.PrilatiaApplication;
import prilatia.net.optixapp.activities.GenericActivity_MembersInjector;
import prilatia.net.optixapp.bookings.BookingsRepository;
import prilatia.net.optixapp.utilities.OptixDb;
import prilatia.net.optixapp.utilities.PersistenceUtil;
import prilatia.net.optixapp.venue.VenueRepository;

/**
 * Keeps the providers unresolved until injectMembers runs.
 */
public final class ActiveBookingActivity_MembersInjector implements MembersInjector<ActiveBookingActivity> {
  private final Provider<OptixDb> optixDbProvider;

  private final Provider<PersistenceUtil> persistenceUtilProvider;

  private final Provider<VenueRepository> venueRepositoryProvider;

  private final Provider<BookingsRepository> bookingsRepositoryProvider;

  private final Provider<PrilatiaApplication> appProvider;

  public ActiveBookingActivity_MembersInjector(
      Provider<OptixDb> optixDbProvider,
      Provider<PersistenceUtil> persistenceUtilProvider,
      Provider<VenueRepository> venueRepositoryProvider,
      Provider<BookingsRepository> bookingsRepositoryProvider,
      Provider<PrilatiaApplication> appProvider) {
    this.optixDbProvider = optixDbProvider;
    this.persistenceUtilProvider = persistenceUtilProvider;
    this.venueRepositoryProvider = venueRepositoryProvider;
    this.bookingsRepositoryProvider = bookingsRepositoryProvider;
    this.appProvider = appProvider;
  }

  /**
   * Factory equal to calling the constructor with the same five providers.
   */
  public static MembersInjector<ActiveBookingActivity> create(
      Provider<OptixDb> optixDbProvider,
      Provider<PersistenceUtil> persistenceUtilProvider,
      Provider<VenueRepository> venueRepositoryProvider,
      Provider<BookingsRepository> bookingsRepositoryProvider,
      Provider<PrilatiaApplication> appProvider) {
    return new ActiveBookingActivity_MembersInjector(
        optixDbProvider,
        persistenceUtilProvider,
        venueRepositoryProvider,
        bookingsRepositoryProvider,
        appProvider);
  }

  @Override
  public void injectMembers(ActiveBookingActivity instance) {
    // A null instance is rejected before any provider is called.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    GenericActivity_MembersInjector.injectOptixDb(instance, optixDbProvider);
    GenericActivity_MembersInjector.injectPersistenceUtil(instance, persistenceUtilProvider);
    // The same venue repository provider serves GenericActivity's field here and
    // ActiveBookingActivity's own venueRepository field below, with a separate get() for each.
    GenericActivity_MembersInjector.injectVenueRepository(instance, venueRepositoryProvider);
    // These assignments go straight to the package-visible @Inject fields of
    // ActiveBookingActivity.
    instance.bookingsRepository = bookingsRepositoryProvider.get();
    instance.venueRepository = venueRepositoryProvider.get();
    instance.app = appProvider.get();
  }

  public static void injectBookingsRepository(
      ActiveBookingActivity instance, Provider<BookingsRepository> bookingsRepositoryProvider) {
    instance.bookingsRepository = bookingsRepositoryProvider.get();
  }

  public static void injectVenueRepository(
      ActiveBookingActivity instance, Provider<VenueRepository> venueRepositoryProvider) {
    instance.venueRepository = venueRepositoryProvider.get();
  }

  public static void injectApp(
      ActiveBookingActivity instance, Provider<PrilatiaApplication> appProvider) {
    instance.app = appProvider.get();
  }
}
