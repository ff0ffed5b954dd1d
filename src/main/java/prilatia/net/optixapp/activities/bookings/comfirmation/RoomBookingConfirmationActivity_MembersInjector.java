/*
 * Dagger members injector for RoomBookingConfirmationActivity. It holds four providers, and
 * injectMembers first sets the fields GenericActivity declares, through that class's injector,
 * then the activity's own bookingsRepository and venueRepository. The static inject methods each
 * set one field and can be used on their own. create is a factory that does the same as the
 * constructor.
 */
package prilatia.net.optixapp.activities.bookings.comfirmation;

import dagger.MembersInjector;

import javax.inject.Provider;

import prilatia.net.optixapp.activities.GenericActivity_MembersInjector;
import prilatia.net.optixapp.bookings.BookingsRepository;
import prilatia.net.optixapp.utilities.OptixDb;
import prilatia.net.optixapp.utilities.PersistenceUtil;
import prilatia.net.optixapp.venue.VenueRepository;

public final class RoomBookingConfirmationActivity_MembersInjector implements MembersInjector<RoomBookingConfirmationActivity> {
  private final Provider<OptixDb> optixDbProvider;

  private final Provider<PersistenceUtil> persistenceUtilProvider;

  private final Provider<VenueRepository> venueRepositoryProvider;

  private final Provider<BookingsRepository> bookingsRepositoryProvider;

  public RoomBookingConfirmationActivity_MembersInjector(
      Provider<OptixDb> optixDbProvider,
      Provider<PersistenceUtil> persistenceUtilProvider,
      Provider<VenueRepository> venueRepositoryProvider,
      Provider<BookingsRepository> bookingsRepositoryProvider) {
    this.optixDbProvider = optixDbProvider;
    this.persistenceUtilProvider = persistenceUtilProvider;
    this.venueRepositoryProvider = venueRepositoryProvider;
    this.bookingsRepositoryProvider = bookingsRepositoryProvider;
  }

  public static MembersInjector<RoomBookingConfirmationActivity> create(
      Provider<OptixDb> optixDbProvider,
      Provider<PersistenceUtil> persistenceUtilProvider,
      Provider<VenueRepository> venueRepositoryProvider,
      Provider<BookingsRepository> bookingsRepositoryProvider) {
    return new RoomBookingConfirmationActivity_MembersInjector(
        optixDbProvider, persistenceUtilProvider, venueRepositoryProvider, bookingsRepositoryProvider);
  }

  @Override
  public void injectMembers(RoomBookingConfirmationActivity instance) {
    // A null target fails at once with NullPointerException, before any provider is read.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Base class fields are set before this class's own fields.
    GenericActivity_MembersInjector.injectOptixDb(instance, optixDbProvider);
    GenericActivity_MembersInjector.injectPersistenceUtil(instance, persistenceUtilProvider);
    // venueRepositoryProvider feeds both the GenericActivity field and this class's field. get()
    // is called once for each, so the two share an instance only if the provider returns the same
    // one.
    GenericActivity_MembersInjector.injectVenueRepository(instance, venueRepositoryProvider);
    instance.bookingsRepository = bookingsRepositoryProvider.get();
    instance.venueRepository = venueRepositoryProvider.get();
  }

  public static void injectBookingsRepository(RoomBookingConfirmationActivity instance,
      Provider<BookingsRepository> bookingsRepositoryProvider) {
    instance.bookingsRepository = bookingsRepositoryProvider.get();
  }

  public static void injectVenueRepository(RoomBookingConfirmationActivity instance,
      Provider<VenueRepository> venueRepositoryProvider) {
    instance.venueRepository = venueRepositoryProvider.get();
  }
}
