/*
 * Dagger members injector for MainActivity: the three GenericActivity fields first, through
 * GenericActivity_MembersInjector, then the five fields MainActivity declares.
 */
package prilatia.net.optixapp.activities;

import dagger.MembersInjector;

import javax.inject.Provider;

import prilatia.net.optixapp.payments.PaymentRepository;
import prilatia.net.optixapp.plans.PlansRepository;
import prilatia.net.optixapp.user.AuthManager;
import prilatia.net.optixapp.user.UserRepository;
import prilatia.net.optixapp.utilities.OptixDb;
import prilatia.net.optixapp.utilities.PersistenceUtil;
import prilatia.net.optixapp.venue.VenueRepository;

/**
 * Keeps one Provider per injected field and calls get() on each every time injectMembers runs, so
 * whether the activity sees a shared or a new object depends on how the provider is bound.
 */
public final class MainActivity_MembersInjector implements MembersInjector<MainActivity> {
  /**
   * The database and persistence providers serve only the fields MainActivity inherits from
   * GenericActivity.
   */
  private final Provider<OptixDb> optixDbProvider;

  private final Provider<PersistenceUtil> persistenceUtilProvider;

  /**
   * This single provider fills two fields: the venue repository inherited from GenericActivity and
   * the one MainActivity declares, each through its own get() call.
   */
  private final Provider<VenueRepository> venueRepositoryProvider;

  private final Provider<UserRepository> userRepositoryProvider;

  private final Provider<PaymentRepository> paymentRepositoryProvider;

  private final Provider<PlansRepository> plansRepositoryProvider;

  private final Provider<AuthManager> authManagerProvider;

  /**
   * The seven providers are stored as passed, in the same positions that create takes them.
   * Nothing here checks them for null, so a null provider only shows up when injectMembers calls
   * it.
   */
  public MainActivity_MembersInjector(
      Provider<OptixDb> optixDbProvider,
      Provider<PersistenceUtil> persistenceUtilProvider,
      Provider<VenueRepository> venueRepositoryProvider,
      Provider<UserRepository> userRepositoryProvider,
      Provider<PaymentRepository> paymentRepositoryProvider,
      Provider<PlansRepository> plansRepositoryProvider,
      Provider<AuthManager> authManagerProvider) {
    this.optixDbProvider = optixDbProvider;
    this.persistenceUtilProvider = persistenceUtilProvider;
    this.venueRepositoryProvider = venueRepositoryProvider;
    this.userRepositoryProvider = userRepositoryProvider;
    this.paymentRepositoryProvider = paymentRepositoryProvider;
    this.plansRepositoryProvider = plansRepositoryProvider;
    this.authManagerProvider = authManagerProvider;
  }

  /**
   * Static factory that builds the same injector as the constructor, taking its arguments in the
   * same order.
   */
  public static MembersInjector<MainActivity> create(
      Provider<OptixDb> optixDbProvider,
      Provider<PersistenceUtil> persistenceUtilProvider,
      Provider<VenueRepository> venueRepositoryProvider,
      Provider<UserRepository> userRepositoryProvider,
      Provider<PaymentRepository> paymentRepositoryProvider,
      Provider<PlansRepository> plansRepositoryProvider,
      Provider<AuthManager> authManagerProvider) {
    return new MainActivity_MembersInjector(
        optixDbProvider,
        persistenceUtilProvider,
        venueRepositoryProvider,
        userRepositoryProvider,
        paymentRepositoryProvider,
        plansRepositoryProvider,
        authManagerProvider);
  }

  /**
   * Inherited fields are set before MainActivity's own ones. If a provider throws partway through,
   * the fields set before it keep their values and the later ones stay unset.
   */
  @Override
  public void injectMembers(MainActivity instance) {
    // A null activity is rejected before any provider is asked for a value.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    GenericActivity_MembersInjector.injectOptixDb(instance, optixDbProvider);
    GenericActivity_MembersInjector.injectPersistenceUtil(instance, persistenceUtilProvider);
    GenericActivity_MembersInjector.injectVenueRepository(instance, venueRepositoryProvider);
    // The venue repository provider is read again for MainActivity's own field.
    instance.venueRepository = venueRepositoryProvider.get();
    // The remaining own fields follow in the order they are declared. They are the repositories
    // and the auth manager that onCreate hands to the view model.
    instance.userRepository = userRepositoryProvider.get();
    instance.paymentRepository = paymentRepositoryProvider.get();
    instance.plansRepository = plansRepositoryProvider.get();
    instance.authManager = authManagerProvider.get();
  }

  /**
   * Sets one field with one get() call, the same as the matching line in injectMembers, for
   * callers that inject a single field.
   */
  public static void injectVenueRepository(
      MainActivity instance, Provider<VenueRepository> venueRepositoryProvider) {
    instance.venueRepository = venueRepositoryProvider.get();
  }

  public static void injectUserRepository(
      MainActivity instance, Provider<UserRepository> userRepositoryProvider) {
    instance.userRepository = userRepositoryProvider.get();
  }

  public static void injectPaymentRepository(
      MainActivity instance, Provider<PaymentRepository> paymentRepositoryProvider) {
    instance.paymentRepository = paymentRepositoryProvider.get();
  }

  public static void injectPlansRepository(
      MainActivity instance, Provider<PlansRepository> plansRepositoryProvider) {
    instance.plansRepository = plansRepositoryProvider.get();
  }

  /**
   * Like the other single-field helpers, this one does no null check on the instance.
   */
  public static void injectAuthManager(
      MainActivity instance, Provider<AuthManager> authManagerProvider) {
    instance.authManager = authManagerProvider.get();
  }
}
