/*
 * Fills the dependency fields of a MainPaymentMethodsActivity from seven providers captured at
 * construction. injectMembers works through the class hierarchy in order: first the generic
 * activity base fields, then the active-booking base fields (bookings repository, venue repository
 * and application), and last this activity's paymentRepository and teamRepository. The static
 * inject methods at the end each set one field on their own, in the same way this class calls the
 * base-class helpers.
 */
package prilatia.net.optixapp.payments.ui;

import dagger.MembersInjector;

import javax.inject.Provider;

import prilatia.net.optixapp.PrilatiaApplication;
import prilatia.net.optixapp.activities.GenericActivity_MembersInjector;
import prilatia.net.optixapp.bookings.BookingsRepository;
import prilatia.net.optixapp.bookings.active.ActiveBookingActivity_MembersInjector;
import prilatia.net.optixapp.payments.PaymentRepository;
import prilatia.net.optixapp.teams.TeamRepository;
import prilatia.net.optixapp.utilities.OptixDb;
import prilatia.net.optixapp.utilities.PersistenceUtil;
import prilatia.net.optixapp.venue.VenueRepository;

public final class MainPaymentMethodsActivity_MembersInjector implements MembersInjector<MainPaymentMethodsActivity> {
  private final Provider<OptixDb> optixDbProvider;

  private final Provider<PersistenceUtil> persistenceUtilProvider;

  private final Provider<VenueRepository> venueRepositoryProvider;

  private final Provider<BookingsRepository> bookingsRepositoryProvider;

  /**
   * Supplies the application object to the active-booking base class through its helper; nothing
   * in this class reads it directly.
   */
  private final Provider<PrilatiaApplication> appProvider;

  private final Provider<PaymentRepository> paymentRepositoryProvider;

  private final Provider<TeamRepository> teamRepositoryProvider;

  public MainPaymentMethodsActivity_MembersInjector(Provider<OptixDb> optixDbProvider, Provider<PersistenceUtil> persistenceUtilProvider, Provider<VenueRepository> venueRepositoryProvider, Provider<BookingsRepository> bookingsRepositoryProvider, Provider<PrilatiaApplication> appProvider, Provider<PaymentRepository> paymentRepositoryProvider, Provider<TeamRepository> teamRepositoryProvider) {
    this.optixDbProvider = optixDbProvider;
    this.persistenceUtilProvider = persistenceUtilProvider;
    this.venueRepositoryProvider = venueRepositoryProvider;
    this.bookingsRepositoryProvider = bookingsRepositoryProvider;
    this.appProvider = appProvider;
    this.paymentRepositoryProvider = paymentRepositoryProvider;
    this.teamRepositoryProvider = teamRepositoryProvider;
  }

  /**
   * Static factory equivalent to the constructor; no provider is resolved until injectMembers is
   * called.
   */
  public static MembersInjector<MainPaymentMethodsActivity> create(Provider<OptixDb> optixDbProvider, Provider<PersistenceUtil> persistenceUtilProvider, Provider<VenueRepository> venueRepositoryProvider, Provider<BookingsRepository> bookingsRepositoryProvider, Provider<PrilatiaApplication> appProvider, Provider<PaymentRepository> paymentRepositoryProvider, Provider<TeamRepository> teamRepositoryProvider) {
    return new MainPaymentMethodsActivity_MembersInjector(optixDbProvider, persistenceUtilProvider, venueRepositoryProvider, bookingsRepositoryProvider, appProvider, paymentRepositoryProvider, teamRepositoryProvider);  }

  @Override
  public void injectMembers(MainPaymentMethodsActivity instance) {
    // A null target fails fast with a NullPointerException before any provider is queried.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    GenericActivity_MembersInjector.injectOptixDb(instance, optixDbProvider);
    GenericActivity_MembersInjector.injectPersistenceUtil(instance, persistenceUtilProvider);
    GenericActivity_MembersInjector.injectVenueRepository(instance, venueRepositoryProvider);
    // The active-booking helpers run after the generic ones, so fields from the outermost base
    // class are set first.
    ActiveBookingActivity_MembersInjector.injectBookingsRepository(instance, bookingsRepositoryProvider);
    // The venue provider is read a second time here for the active-booking level's own
    // venueRepository field.
    ActiveBookingActivity_MembersInjector.injectVenueRepository(instance, venueRepositoryProvider);
    ActiveBookingActivity_MembersInjector.injectApp(instance, appProvider);
    // These two fields are annotated @Inject on MainPaymentMethodsActivity, and its onCreate
    // requires them to be set before it builds its view model.
    instance.paymentRepository = paymentRepositoryProvider.get();
    instance.teamRepository = teamRepositoryProvider.get();
  }

  /**
   * Sets only paymentRepository, asking the given provider for a fresh value on each call.
   */
  public static void injectPaymentRepository(MainPaymentMethodsActivity instance,
      Provider<PaymentRepository> paymentRepositoryProvider) {
    instance.paymentRepository = paymentRepositoryProvider.get();
  }

  /**
   * Sets only teamRepository, asking the given provider for a value on each call.
   */
  public static void injectTeamRepository(MainPaymentMethodsActivity instance,
      Provider<TeamRepository> teamRepositoryProvider) {
    instance.teamRepository = teamRepositoryProvider.get();
  }
}
