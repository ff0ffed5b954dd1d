/*
 * Sets the dependency fields of a MyRoomBookingsActivity from five providers, layer by layer.
 * GenericActivity's fields come first, then those of ActiveBookingActivity through its injector's
 * static methods, and finally the activity's own bookingsRepository. injectMembers must get a
 * non-null activity; create and the constructor only store the providers.
 */
package prilatia.net.optixapp.activities.bookings;

import dagger.MembersInjector;

import javax.inject.Provider;

import prilatia.net.optixapp.PrilatiaApplication;
import prilatia.net.optixapp.activities.GenericActivity_MembersInjector;
import prilatia.net.optixapp.bookings.BookingsRepository;
import prilatia.net.optixapp.bookings.active.ActiveBookingActivity_MembersInjector;
import prilatia.net.optixapp.utilities.OptixDb;
import prilatia.net.optixapp.utilities.PersistenceUtil;
import prilatia.net.optixapp.venue.VenueRepository;

public final class MyRoomBookingsActivity_MembersInjector implements MembersInjector<MyRoomBookingsActivity> {
  private final Provider<OptixDb> optixDbProvider;

  private final Provider<PersistenceUtil> persistenceUtilProvider;

  private final Provider<VenueRepository> venueRepositoryProvider;

  private final Provider<BookingsRepository> bookingsRepositoryProvider;

  private final Provider<PrilatiaApplication> appProvider;

  public MyRoomBookingsActivity_MembersInjector(Provider<OptixDb> optixDbProvider,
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

  public static MembersInjector<MyRoomBookingsActivity> create(
      Provider<OptixDb> optixDbProvider,
      Provider<PersistenceUtil> persistenceUtilProvider,
      Provider<VenueRepository> venueRepositoryProvider,
      Provider<BookingsRepository> bookingsRepositoryProvider,
      Provider<PrilatiaApplication> appProvider) {
    return new MyRoomBookingsActivity_MembersInjector(
        optixDbProvider,
        persistenceUtilProvider,
        venueRepositoryProvider,
        bookingsRepositoryProvider,
        appProvider);
  }

  @Override
  public void injectMembers(MyRoomBookingsActivity instance) {
    // Fails before any provider is used, so no dependency is created for a null activity.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    GenericActivity_MembersInjector.injectOptixDb(instance, optixDbProvider);
    GenericActivity_MembersInjector.injectPersistenceUtil(instance, persistenceUtilProvider);
    GenericActivity_MembersInjector.injectVenueRepository(instance, venueRepositoryProvider);
    // Only the static one-field methods of ActiveBookingActivity_MembersInjector are used, fed
    // from this class's own providers.
    ActiveBookingActivity_MembersInjector.injectBookingsRepository(instance, bookingsRepositoryProvider);
    // The venue provider is asked again here, after GenericActivity's injector; each field gets
    // whatever that get call returns.
    ActiveBookingActivity_MembersInjector.injectVenueRepository(instance, venueRepositoryProvider);
    ActiveBookingActivity_MembersInjector.injectApp(instance, appProvider);
    // Sets the @Inject field declared in MyRoomBookingsActivity itself, after the
    // ActiveBookingActivity injector set its own, so the bookings provider's get runs twice per
    // injection.
    instance.bookingsRepository = bookingsRepositoryProvider.get();
  }

  /**
   * Single-field setter with no null check on the activity; the caller must pass a live instance.
   */
  public static void injectBookingsRepository(MyRoomBookingsActivity instance,
      Provider<BookingsRepository> bookingsRepositoryProvider) {
    instance.bookingsRepository = bookingsRepositoryProvider.get();
  }
}
