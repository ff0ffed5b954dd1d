/*
 * Fills the dependency fields of a MultiDeskBookingConfirmationActivity from eight javax.inject
 * providers that are stored at construction. injectMembers first rejects a null activity. It then
 * passes the database, persistence and venue providers to the static
 * GenericActivity_MembersInjector helpers. Finally it reads one value from each of the five
 * remaining providers into the activity's own fields. Nothing is fetched when the injector is
 * built; every get() happens during injectMembers, so what each call returns depends on how the
 * providers are bound.
 */
package prilatia.net.optixapp.bookings.desk;

import dagger.MembersInjector;

import javax.inject.Provider;

import prilatia.net.optixapp.PrilatiaApplication;
import prilatia.net.optixapp.activities.GenericActivity_MembersInjector;
import prilatia.net.optixapp.bookings.BookingsRepository;
import prilatia.net.optixapp.plans.PlansRepository;
import prilatia.net.optixapp.teams.TeamRepository;
import prilatia.net.optixapp.user.UserRepository;
import prilatia.net.optixapp.utilities.OptixDb;
import prilatia.net.optixapp.utilities.PersistenceUtil;
import prilatia.net.optixapp.venue.VenueRepository;

public final class MultiDeskBookingConfirmationActivity_MembersInjector implements MembersInjector<MultiDeskBookingConfirmationActivity> {
  /**
   * The first three providers are never read directly here; they are only forwarded to the
   * GenericActivity_MembersInjector helpers.
   */
  private final Provider<OptixDb> optixDbProvider;

  private final Provider<PersistenceUtil> persistenceUtilProvider;

  private final Provider<VenueRepository> venueRepositoryProvider;

  private final Provider<BookingsRepository> bookingRepositoryProvider;

  private final Provider<UserRepository> userRepositoryProvider;

  private final Provider<PlansRepository> plansRepoProvider;

  private final Provider<TeamRepository> teamsRepoProvider;

  private final Provider<PrilatiaApplication> appProvider;

  public MultiDeskBookingConfirmationActivity_MembersInjector(
      Provider<OptixDb> optixDbProvider,
      Provider<PersistenceUtil> persistenceUtilProvider,
      Provider<VenueRepository> venueRepositoryProvider,
      Provider<BookingsRepository> bookingRepositoryProvider,
      Provider<UserRepository> userRepositoryProvider,
      Provider<PlansRepository> plansRepoProvider,
      Provider<TeamRepository> teamsRepoProvider,
      Provider<PrilatiaApplication> appProvider) {
    this.optixDbProvider = optixDbProvider;
    this.persistenceUtilProvider = persistenceUtilProvider;
    this.venueRepositoryProvider = venueRepositoryProvider;
    this.bookingRepositoryProvider = bookingRepositoryProvider;
    this.userRepositoryProvider = userRepositoryProvider;
    this.plansRepoProvider = plansRepoProvider;
    this.teamsRepoProvider = teamsRepoProvider;
    this.appProvider = appProvider;
  }

  /**
   * Builds the injector with arguments in constructor order; every parameter has a distinct
   * Provider type, so a misordered call fails to compile rather than wiring the wrong dependency.
   */
  public static MembersInjector<MultiDeskBookingConfirmationActivity> create(
      Provider<OptixDb> optixDbProvider,
      Provider<PersistenceUtil> persistenceUtilProvider,
      Provider<VenueRepository> venueRepositoryProvider,
      Provider<BookingsRepository> bookingRepositoryProvider,
      Provider<UserRepository> userRepositoryProvider,
      Provider<PlansRepository> plansRepoProvider,
      Provider<TeamRepository> teamsRepoProvider,
      Provider<PrilatiaApplication> appProvider) {
    return new MultiDeskBookingConfirmationActivity_MembersInjector(
        optixDbProvider,
        persistenceUtilProvider,
        venueRepositoryProvider,
        bookingRepositoryProvider,
        userRepositoryProvider,
        plansRepoProvider,
        teamsRepoProvider,
        appProvider);
  }

  @Override
  public void injectMembers(MultiDeskBookingConfirmationActivity instance) {
    // The check runs before any provider is used, so a null activity throws without any get()
    // call.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The provider object itself, not a fetched value, goes to the helper; when it is called is
    // left to GenericActivity_MembersInjector.
    GenericActivity_MembersInjector.injectOptixDb(instance, optixDbProvider);
    GenericActivity_MembersInjector.injectPersistenceUtil(instance, persistenceUtilProvider);
    GenericActivity_MembersInjector.injectVenueRepository(instance, venueRepositoryProvider);
    // Writing directly to these fields requires them to be non-private and visible from this
    // package; making one private would stop this method compiling.
    instance.bookingRepository = bookingRepositoryProvider.get();
    instance.userRepository = userRepositoryProvider.get();
    instance.plansRepo = plansRepoProvider.get();
    instance.teamsRepo = teamsRepoProvider.get();
    // The application is fetched last; if any get() throws, the fields written before it keep
    // their values and the later ones stay unset.
    instance.app = appProvider.get();
  }
}
