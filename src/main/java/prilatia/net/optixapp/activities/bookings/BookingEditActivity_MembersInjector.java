/*
 * Copies dependencies from six providers into a BookingEditActivity's fields. The constructor or
 * create stores the providers, and injectMembers does the work: it rejects a null activity, fills
 * three inherited fields through GenericActivity_MembersInjector, then sets the activity's own
 * repository, application and time-source fields by calling get() on each provider at that moment.
 * The static inject methods each set one field from a provider and need no instance of this class.
 */
package prilatia.net.optixapp.activities.bookings;

import dagger.MembersInjector;

import javax.inject.Provider;

import prilatia.net.optixapp.PrilatiaApplication;
import prilatia.net.optixapp.activities.GenericActivity_MembersInjector;
import prilatia.net.optixapp.bookings.BookingsRepository;
import prilatia.net.optixapp.utilities.OptixDb;
import prilatia.net.optixapp.utilities.PersistenceUtil;
import prilatia.net.optixapp.utilities.TimeSource;
import prilatia.net.optixapp.venue.VenueRepository;

/**
 * Holds only the providers, so values are read through get() each time injection runs, not when
 * the injector is built.
 */
public final class BookingEditActivity_MembersInjector
    implements MembersInjector<BookingEditActivity> {
  private final Provider<OptixDb> optixDbProvider;

  private final Provider<PersistenceUtil> persistenceUtilProvider;

  private final Provider<VenueRepository> venueRepositoryProvider;

  private final Provider<BookingsRepository> bookingsRepositoryProvider;

  private final Provider<PrilatiaApplication> appProvider;

  private final Provider<TimeSource> timeSourceProvider;

  public BookingEditActivity_MembersInjector(
      Provider<OptixDb> optixDbProvider,
      Provider<PersistenceUtil> persistenceUtilProvider,
      Provider<VenueRepository> venueRepositoryProvider,
      Provider<BookingsRepository> bookingsRepositoryProvider,
      Provider<PrilatiaApplication> appProvider,
      Provider<TimeSource> timeSourceProvider) {  
    this.optixDbProvider = optixDbProvider;
    this.persistenceUtilProvider = persistenceUtilProvider;
    this.venueRepositoryProvider = venueRepositoryProvider;
    this.bookingsRepositoryProvider = bookingsRepositoryProvider;
    this.appProvider = appProvider;
    this.timeSourceProvider = timeSourceProvider;
  }

  /**
   * Factory equivalent to the constructor; it returns the injector typed only as the
   * MembersInjector interface.
   */
  public static MembersInjector<BookingEditActivity> create(
      Provider<OptixDb> optixDbProvider,
      Provider<PersistenceUtil> persistenceUtilProvider,
      Provider<VenueRepository> venueRepositoryProvider,
      Provider<BookingsRepository> bookingsRepositoryProvider,
      Provider<PrilatiaApplication> appProvider,
      Provider<TimeSource> timeSourceProvider) {  
      return new BookingEditActivity_MembersInjector(
          optixDbProvider, persistenceUtilProvider, venueRepositoryProvider, bookingsRepositoryProvider, appProvider, timeSourceProvider);
  }

  @Override
  public void injectMembers(BookingEditActivity instance) {
    // A null activity fails fast here, before any provider is read.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The inherited fields go first through the superclass's injector, which is handed the
    // providers themselves rather than the values.
    GenericActivity_MembersInjector.injectOptixDb(instance, optixDbProvider);
    GenericActivity_MembersInjector.injectPersistenceUtil(instance, persistenceUtilProvider);
    GenericActivity_MembersInjector.injectVenueRepository(instance, venueRepositoryProvider);
    instance.bookingsRepository = bookingsRepositoryProvider.get();
    // venueRepositoryProvider is read a second time here for this class's own field, after being
    // passed above for the inherited one.
    instance.venueRepository = venueRepositoryProvider.get();
    instance.app = appProvider.get();
    instance.timeSource = timeSourceProvider.get();
  }

  /**
   * Each static setter reads its provider on every call and does no null check, so a null instance
   * fails on the field write.
   */
  public static void injectBookingsRepository(
      BookingEditActivity instance, Provider<BookingsRepository> bookingsRepositoryProvider) {
    instance.bookingsRepository = bookingsRepositoryProvider.get();
  }

  public static void injectVenueRepository(
      BookingEditActivity instance, Provider<VenueRepository> venueRepositoryProvider) {
    instance.venueRepository = venueRepositoryProvider.get();
  }

  public static void injectApp(
      BookingEditActivity instance, Provider<PrilatiaApplication> appProvider) {
    instance.app = appProvider.get();
  }

  public static void injectTimeSource(
      BookingEditActivity instance, Provider<TimeSource> timeSourceProvider) {
    instance.timeSource = timeSourceProvider.get();
  }
}
