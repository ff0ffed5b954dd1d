/*
 * Fills the @Inject fields of PresenceStatusActivity, including the ones it inherits.
 * injectMembers first calls the static single-field methods of GenericActivity_MembersInjector and
 * ActiveBookingActivity_MembersInjector for the base-class fields, then sets this activity's own
 * repository and app. The static injectRepository and injectApp let other injectors set those two
 * fields one at a time. create and the constructor only store the providers; no dependency is
 * requested until injectMembers runs.
 */
package prilatia.net.optixapp.beacons.ui;

import dagger.MembersInjector;

import javax.inject.Provider;

import prilatia.net.optixapp.PrilatiaApplication;
import prilatia.net.optixapp.activities.GenericActivity_MembersInjector;
import prilatia.net.optixapp.beacons.BeaconsRepository;
import prilatia.net.optixapp.bookings.BookingsRepository;
import prilatia.net.optixapp.bookings.active.ActiveBookingActivity_MembersInjector;
import prilatia.net.optixapp.utilities.OptixDb;
import prilatia.net.optixapp.utilities.PersistenceUtil;
import prilatia.net.optixapp.venue.VenueRepository;

public final class PresenceStatusActivity_MembersInjector
    implements MembersInjector<PresenceStatusActivity> {
  /**
   * There is one provider per dependency. venueRepositoryProvider and appProvider each feed two
   * fields, so get() is called on each twice per injection.
   */
  private final Provider<OptixDb> optixDbProvider;

  private final Provider<PersistenceUtil> persistenceUtilProvider;

  private final Provider<VenueRepository> venueRepositoryProvider;

  private final Provider<BookingsRepository> bookingsRepositoryProvider;

  private final Provider<PrilatiaApplication> appProvider;

  private final Provider<BeaconsRepository> repositoryProvider;

  public PresenceStatusActivity_MembersInjector(
      Provider<OptixDb> optixDbProvider,
      Provider<PersistenceUtil> persistenceUtilProvider,
      Provider<VenueRepository> venueRepositoryProvider,
      Provider<BookingsRepository> bookingsRepositoryProvider,
      Provider<PrilatiaApplication> appProvider,
      Provider<BeaconsRepository> repositoryProvider) {
    this.optixDbProvider = optixDbProvider;
    this.persistenceUtilProvider = persistenceUtilProvider;
    this.venueRepositoryProvider = venueRepositoryProvider;
    this.bookingsRepositoryProvider = bookingsRepositoryProvider;
    this.appProvider = appProvider;
    this.repositoryProvider = repositoryProvider;
  }

  public static MembersInjector<PresenceStatusActivity> create(
      Provider<OptixDb> optixDbProvider,
      Provider<PersistenceUtil> persistenceUtilProvider,
      Provider<VenueRepository> venueRepositoryProvider,
      Provider<BookingsRepository> bookingsRepositoryProvider,
      Provider<PrilatiaApplication> appProvider,
      Provider<BeaconsRepository> repositoryProvider) {
    return new PresenceStatusActivity_MembersInjector(
        optixDbProvider,
        persistenceUtilProvider,
        venueRepositoryProvider,
        bookingsRepositoryProvider,
        appProvider,
        repositoryProvider);
  }

  @Override
  public void injectMembers(PresenceStatusActivity instance) {
    // A null target is rejected up front with NullPointerException, before any provider is called.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Base-class fields are set first, outermost class first, then the active-booking layer, then
    // this class's own fields.
    GenericActivity_MembersInjector.injectOptixDb(instance, optixDbProvider);
    GenericActivity_MembersInjector.injectPersistenceUtil(instance, persistenceUtilProvider);
    GenericActivity_MembersInjector.injectVenueRepository(instance, venueRepositoryProvider);
    ActiveBookingActivity_MembersInjector.injectBookingsRepository(
        instance, bookingsRepositoryProvider);
    // This uses the same venue provider as GenericActivity's field. Whether both fields get one
    // instance depends on the provider's scoping.
    ActiveBookingActivity_MembersInjector.injectVenueRepository(
        instance, venueRepositoryProvider);
    ActiveBookingActivity_MembersInjector.injectApp(instance, appProvider);
    // The activity marks these fields @Nullable, but this injector assigns whatever the providers
    // return.
    instance.repository = repositoryProvider.get();
    instance.app = appProvider.get();
  }

  public static void injectRepository(
      PresenceStatusActivity instance, Provider<BeaconsRepository> repositoryProvider) {
    instance.repository = repositoryProvider.get();
  }

  public static void injectApp(
      PresenceStatusActivity instance, Provider<PrilatiaApplication> appProvider) {
    instance.app = appProvider.get();
  }
}
