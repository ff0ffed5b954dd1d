/*
 * Fills the dependency fields of a SingleDeskBookingConfirmationActivity from seven providers
 * captured at construction. injectMembers rejects a null activity. It then passes the database,
 * persistence and venue providers to the GenericActivity_MembersInjector helpers. After that it
 * assigns one value from each of the booking, plan, venue, team and application providers. Every
 * get() happens at injection time, not when the injector is built.
 */
package prilatia.net.optixapp.bookings.desk;

import dagger.MembersInjector;

import javax.inject.Provider;

import prilatia.net.optixapp.PrilatiaApplication;
import prilatia.net.optixapp.activities.GenericActivity_MembersInjector;
import prilatia.net.optixapp.bookings.BookingsRepository;
import prilatia.net.optixapp.plans.PlansRepository;
import prilatia.net.optixapp.teams.TeamRepository;
import prilatia.net.optixapp.utilities.OptixDb;
import prilatia.net.optixapp.utilities.PersistenceUtil;
import prilatia.net.optixapp.venue.VenueRepository;

public final class SingleDeskBookingConfirmationActivity_MembersInjector implements MembersInjector<SingleDeskBookingConfirmationActivity> {
  private final Provider<OptixDb> optixDbProvider;

  private final Provider<PersistenceUtil> persistenceUtilProvider;

  /**
   * Unlike the other forwarded providers, this one is also read directly, so each injection
   * consults it twice.
   */
  private final Provider<VenueRepository> venueRepositoryProvider;

  private final Provider<BookingsRepository> bookingsRepositoryProvider;

  private final Provider<PlansRepository> plansRepositoryProvider;

  private final Provider<TeamRepository> teamsRepositoryProvider;

  private final Provider<PrilatiaApplication> appProvider;

  public SingleDeskBookingConfirmationActivity_MembersInjector(
      Provider<OptixDb> optixDbProvider,
      Provider<PersistenceUtil> persistenceUtilProvider,
      Provider<VenueRepository> venueRepositoryProvider,
      Provider<BookingsRepository> bookingsRepositoryProvider,
      Provider<PlansRepository> plansRepositoryProvider,
      Provider<TeamRepository> teamsRepositoryProvider,
      Provider<PrilatiaApplication> appProvider) {
    this.optixDbProvider = optixDbProvider;
    this.persistenceUtilProvider = persistenceUtilProvider;
    this.venueRepositoryProvider = venueRepositoryProvider;
    this.bookingsRepositoryProvider = bookingsRepositoryProvider;
    this.plansRepositoryProvider = plansRepositoryProvider;
    this.teamsRepositoryProvider = teamsRepositoryProvider;
    this.appProvider = appProvider;
  }

  /**
   * Builds the injector with arguments in constructor order; each parameter has a distinct
   * Provider type, so a misordered call fails to compile.
   */
  public static MembersInjector<SingleDeskBookingConfirmationActivity> create(
      Provider<OptixDb> optixDbProvider,
      Provider<PersistenceUtil> persistenceUtilProvider,
      Provider<VenueRepository> venueRepositoryProvider,
      Provider<BookingsRepository> bookingsRepositoryProvider,
      Provider<PlansRepository> plansRepositoryProvider,
      Provider<TeamRepository> teamsRepositoryProvider,
      Provider<PrilatiaApplication> appProvider) {
    return new SingleDeskBookingConfirmationActivity_MembersInjector(
        optixDbProvider,
        persistenceUtilProvider,
        venueRepositoryProvider,
        bookingsRepositoryProvider,
        plansRepositoryProvider,
        teamsRepositoryProvider,
        appProvider);
  }

  @Override
  public void injectMembers(SingleDeskBookingConfirmationActivity instance) {
    // The check comes first so that a null activity throws before any provider is consulted.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    GenericActivity_MembersInjector.injectOptixDb(instance, optixDbProvider);
    GenericActivity_MembersInjector.injectPersistenceUtil(instance, persistenceUtilProvider);
    // Receives the provider, not a value; the venue field is written again directly a few lines
    // below.
    GenericActivity_MembersInjector.injectVenueRepository(instance, venueRepositoryProvider);
    instance.bookingsRepository = bookingsRepositoryProvider.get();
    instance.plansRepository = plansRepositoryProvider.get();
    // This assignment follows the helper call, so within this method it is the last write to
    // venueRepository. Because it makes its own get() call, it may hold a different object from
    // any the helper obtains, depending on the provider's binding.
    instance.venueRepository = venueRepositoryProvider.get();
    instance.teamsRepository = teamsRepositoryProvider.get();
    instance.app = appProvider.get();
  }
}
