/*
 * Sets the dependency fields of a RoomBookingDetailActivity from six providers, including a
 * TimeSource. injectMembers rejects null and lets GenericActivity_MembersInjector set the base
 * database, persistence and venue fields. It then assigns the app, bookings repository, venue
 * repository and time source directly. Only injectMembers is offered; there are no static
 * single-field setters.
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

public final class RoomBookingDetailActivity_MembersInjector implements MembersInjector<RoomBookingDetailActivity> {
  private final Provider<OptixDb> optixDbProvider;

  private final Provider<PersistenceUtil> persistenceUtilProvider;

  private final Provider<VenueRepository> venueRepositoryProvider;

  private final Provider<PrilatiaApplication> appProvider;

  private final Provider<BookingsRepository> bookingsRepositoryProvider;

  /**
   * This provider's value lands in the activity's timeSource field on each injection.
   */
  private final Provider<TimeSource> timeSourceProvider;

  public RoomBookingDetailActivity_MembersInjector(Provider<OptixDb> optixDbProvider,
      Provider<PersistenceUtil> persistenceUtilProvider,
      Provider<VenueRepository> venueRepositoryProvider,
      Provider<PrilatiaApplication> appProvider,
      Provider<BookingsRepository> bookingsRepositoryProvider,
      Provider<TimeSource> timeSourceProvider) {
    this.optixDbProvider = optixDbProvider;
    this.persistenceUtilProvider = persistenceUtilProvider;
    this.venueRepositoryProvider = venueRepositoryProvider;
    this.appProvider = appProvider;
    this.bookingsRepositoryProvider = bookingsRepositoryProvider;
    this.timeSourceProvider = timeSourceProvider;
  }

  /**
   * Static factory forwarding to the constructor with the arguments in the same order.
   */
  public static MembersInjector<RoomBookingDetailActivity> create(
      Provider<OptixDb> optixDbProvider,
      Provider<PersistenceUtil> persistenceUtilProvider,
      Provider<VenueRepository> venueRepositoryProvider,
      Provider<PrilatiaApplication> appProvider,
      Provider<BookingsRepository> bookingsRepositoryProvider,
      Provider<TimeSource> timeSourceProvider) {
    return new RoomBookingDetailActivity_MembersInjector(
        optixDbProvider,
        persistenceUtilProvider,
        venueRepositoryProvider,
        appProvider,
        bookingsRepositoryProvider,
        timeSourceProvider);
  }

  @Override
  public void injectMembers(RoomBookingDetailActivity instance) {
    // The guard runs before any provider is asked.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    GenericActivity_MembersInjector.injectOptixDb(instance, optixDbProvider);
    GenericActivity_MembersInjector.injectPersistenceUtil(instance, persistenceUtilProvider);
    GenericActivity_MembersInjector.injectVenueRepository(instance, venueRepositoryProvider);
    instance.app = appProvider.get();
    instance.bookingsRepository = bookingsRepositoryProvider.get();
    // A second get on the venue provider after the base injector's call; the two assignments share
    // one object only if the provider returns the same one each time.
    instance.venueRepository = venueRepositoryProvider.get();
    instance.timeSource = timeSourceProvider.get();
  }
}
