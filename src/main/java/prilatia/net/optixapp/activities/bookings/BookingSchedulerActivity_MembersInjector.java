/*
 * Fills the dependency fields of a BookingSchedulerActivity from seven javax.inject providers
 * handed in through the constructor or create. injectMembers first rejects a null activity. It
 * then lets GenericActivity_MembersInjector set the database, persistence and venue fields, and
 * only after that assigns the scheduler's own fields, each from a fresh provider get call. The
 * static single-field inject methods let other injectors set one field at a time without building
 * this object.
 */
package prilatia.net.optixapp.activities.bookings;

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

/**
 * Holds no state beyond the providers, so one injector can serve any number of activity instances;
 * values are pulled only when injectMembers runs, not when the injector is built.
 */
public final class BookingSchedulerActivity_MembersInjector implements MembersInjector<BookingSchedulerActivity> {
  private final Provider<OptixDb> optixDbProvider;

  private final Provider<PersistenceUtil> persistenceUtilProvider;

  private final Provider<VenueRepository> venueRepositoryProvider;

  private final Provider<PrilatiaApplication> appProvider;

  private final Provider<BookingsRepository> bookingsRepositoryProvider;

  private final Provider<PlansRepository> plansRepositoryProvider;

  private final Provider<TeamRepository> teamRepositoryProvider;

  /**
   * Stores the providers without calling them, so building the injector never creates a
   * dependency.
   */
  public BookingSchedulerActivity_MembersInjector(Provider<OptixDb> optixDbProvider,
      Provider<PersistenceUtil> persistenceUtilProvider,
      Provider<VenueRepository> venueRepositoryProvider,
      Provider<PrilatiaApplication> appProvider,
      Provider<BookingsRepository> bookingsRepositoryProvider,
      Provider<PlansRepository> plansRepositoryProvider,
      Provider<TeamRepository> teamRepositoryProvider) {
    this.optixDbProvider = optixDbProvider;
    this.persistenceUtilProvider = persistenceUtilProvider;
    this.venueRepositoryProvider = venueRepositoryProvider;
    this.appProvider = appProvider;
    this.bookingsRepositoryProvider = bookingsRepositoryProvider;
    this.plansRepositoryProvider = plansRepositoryProvider;
    this.teamRepositoryProvider = teamRepositoryProvider;
  }

  /**
   * Static factory returning the MembersInjector interface; it only forwards its arguments to the
   * constructor, in the same order.
   */
  public static MembersInjector<BookingSchedulerActivity> create(
      Provider<OptixDb> optixDbProvider,
      Provider<PersistenceUtil> persistenceUtilProvider,
      Provider<VenueRepository> venueRepositoryProvider,
      Provider<PrilatiaApplication> appProvider,
      Provider<BookingsRepository> bookingsRepositoryProvider,
      Provider<PlansRepository> plansRepositoryProvider,
      Provider<TeamRepository> teamRepositoryProvider) {
    return new BookingSchedulerActivity_MembersInjector(
        optixDbProvider,
        persistenceUtilProvider,
        venueRepositoryProvider,
        appProvider,
        bookingsRepositoryProvider,
        plansRepositoryProvider,
        teamRepositoryProvider);
  }

  @Override
  public void injectMembers(BookingSchedulerActivity instance) {
    // Checked before any provider is asked, so a null activity fails with this message and no
    // dependency gets created.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Base-class fields go first, by delegating to GenericActivity's injector, so the subclass
    // fields below are set on top of an already prepared base.
    GenericActivity_MembersInjector.injectOptixDb(instance, optixDbProvider);
    GenericActivity_MembersInjector.injectPersistenceUtil(instance, persistenceUtilProvider);
    GenericActivity_MembersInjector.injectVenueRepository(instance, venueRepositoryProvider);
    instance.app = appProvider.get();
    instance.bookingsRepository = bookingsRepositoryProvider.get();
    instance.plansRepository = plansRepositoryProvider.get();
    // The venue provider is asked a second time here, after GenericActivity's injector used it;
    // the two assignments hold one object only if that provider returns the same one on each get.
    instance.venueRepository = venueRepositoryProvider.get();
    instance.teamRepository = teamRepositoryProvider.get();
  }

  /**
   * Each static inject method below sets exactly one field from its provider and skips the null
   * check that injectMembers makes, so the caller must pass a non-null activity.
   */
  public static void injectApp(BookingSchedulerActivity instance,
      Provider<PrilatiaApplication> appProvider) {
    instance.app = appProvider.get();
  }

  public static void injectBookingsRepository(BookingSchedulerActivity instance,
      Provider<BookingsRepository> bookingsRepositoryProvider) {
    instance.bookingsRepository = bookingsRepositoryProvider.get();
  }

  public static void injectPlansRepository(BookingSchedulerActivity instance,
      Provider<PlansRepository> plansRepositoryProvider) {
    instance.plansRepository = plansRepositoryProvider.get();
  }

  public static void injectVenueRepository(BookingSchedulerActivity instance,
      Provider<VenueRepository> venueRepositoryProvider) {
    instance.venueRepository = venueRepositoryProvider.get();
  }

  public static void injectTeamRepository(BookingSchedulerActivity instance,
      Provider<TeamRepository> teamRepositoryProvider) {
    instance.teamRepository = teamRepositoryProvider.get();
  }
}
