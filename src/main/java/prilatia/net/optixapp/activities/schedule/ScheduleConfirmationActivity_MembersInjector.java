/*
 * Fills the injectable fields of a ScheduleConfirmationActivity from seven Providers supplied at
 * construction, either all at once through injectMembers or one field at a time through the static
 * inject methods. injectMembers first passes the optixDb, persistenceUtil and venueRepository
 * providers to GenericActivity_MembersInjector, then assigns the activity's own fields, so
 * inherited fields are set before the subclass ones. Each field receives whatever its Provider's
 * get() returns at the moment of injection.
 */
package prilatia.net.optixapp.activities.schedule;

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

public final class ScheduleConfirmationActivity_MembersInjector implements MembersInjector<ScheduleConfirmationActivity> {
  private final Provider<OptixDb> optixDbProvider;

  private final Provider<PersistenceUtil> persistenceUtilProvider;

  private final Provider<VenueRepository> venueRepositoryProvider;

  private final Provider<BookingsRepository> bookingsRepositoryProvider;

  private final Provider<PlansRepository> plansRepositoryProvider;

  private final Provider<TeamRepository> teamRepositoryProvider;

  private final Provider<PrilatiaApplication> appProvider;

  /**
   * The constructor only stores the providers; nothing is fetched until injectMembers or a static
   * inject method runs.
   */
  public ScheduleConfirmationActivity_MembersInjector(Provider<OptixDb> optixDbProvider,
      Provider<PersistenceUtil> persistenceUtilProvider,
      Provider<VenueRepository> venueRepositoryProvider,
      Provider<BookingsRepository> bookingsRepositoryProvider,
      Provider<PlansRepository> plansRepositoryProvider,
      Provider<TeamRepository> teamRepositoryProvider,
      Provider<PrilatiaApplication> appProvider) {
    this.optixDbProvider = optixDbProvider;
    this.persistenceUtilProvider = persistenceUtilProvider;
    this.venueRepositoryProvider = venueRepositoryProvider;
    this.bookingsRepositoryProvider = bookingsRepositoryProvider;
    this.plansRepositoryProvider = plansRepositoryProvider;
    this.teamRepositoryProvider = teamRepositoryProvider;
    this.appProvider = appProvider;
  }

  /**
   * Static factory that forwards the seven providers unchanged, in the same order, to the
   * constructor.
   */
  public static MembersInjector<ScheduleConfirmationActivity> create(
      Provider<OptixDb> optixDbProvider,
      Provider<PersistenceUtil> persistenceUtilProvider,
      Provider<VenueRepository> venueRepositoryProvider,
      Provider<BookingsRepository> bookingsRepositoryProvider,
      Provider<PlansRepository> plansRepositoryProvider,
      Provider<TeamRepository> teamRepositoryProvider,
      Provider<PrilatiaApplication> appProvider) {
    return new ScheduleConfirmationActivity_MembersInjector(
        optixDbProvider,
        persistenceUtilProvider,
        venueRepositoryProvider,
        bookingsRepositoryProvider,
        plansRepositoryProvider,
        teamRepositoryProvider,
        appProvider);
  }

  @Override
  public void injectMembers(ScheduleConfirmationActivity instance) {
    // A null activity fails with NullPointerException before any provider is queried.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Inherited fields go through the base class injector, which receives the providers themselves
    // rather than resolved values.
    GenericActivity_MembersInjector.injectOptixDb(instance, optixDbProvider);
    GenericActivity_MembersInjector.injectPersistenceUtil(instance, persistenceUtilProvider);
    GenericActivity_MembersInjector.injectVenueRepository(instance, venueRepositoryProvider);
    instance.bookingsRepository = bookingsRepositoryProvider.get();
    // get() is called on venueRepositoryProvider again here for this class's venueRepository
    // field, besides the call made through the base injector above.
    instance.venueRepository = venueRepositoryProvider.get();
    instance.plansRepository = plansRepositoryProvider.get();
    instance.teamRepository = teamRepositoryProvider.get();
    instance.app = appProvider.get();
  }

  /**
   * Each static inject method sets exactly one field from a single get() call, for callers that
   * inject fields individually.
   */
  public static void injectBookingsRepository(ScheduleConfirmationActivity instance,
      Provider<BookingsRepository> bookingsRepositoryProvider) {
    instance.bookingsRepository = bookingsRepositoryProvider.get();
  }

  public static void injectVenueRepository(ScheduleConfirmationActivity instance,
      Provider<VenueRepository> venueRepositoryProvider) {
    instance.venueRepository = venueRepositoryProvider.get();
  }

  public static void injectPlansRepository(ScheduleConfirmationActivity instance,
      Provider<PlansRepository> plansRepositoryProvider) {
    instance.plansRepository = plansRepositoryProvider.get();
  }

  public static void injectTeamRepository(ScheduleConfirmationActivity instance,
      Provider<TeamRepository> teamRepositoryProvider) {
    instance.teamRepository = teamRepositoryProvider.get();
  }

  public static void injectApp(ScheduleConfirmationActivity instance,
      Provider<PrilatiaApplication> appProvider) {
    instance.app = appProvider.get();
  }
}
