/*
 * Dagger members injector that fills the activity's @Inject fields. It first sets the inherited
 * database, persistence and venue fields through GenericActivity_MembersInjector, then the four
 * repository fields of OnboardingOverviewActivity. Each provider is kept as passed and queried at
 * injection time, so scoping decides whether instances are shared. The venue repository provider
 * is called twice per injection, once for the inherited field and once for this class's own field.
 */
package prilatia.net.optixapp.onboarding;

import dagger.MembersInjector;

import javax.inject.Provider;

import prilatia.net.optixapp.activities.GenericActivity_MembersInjector;
import prilatia.net.optixapp.payments.PaymentRepository;
import prilatia.net.optixapp.plans.PlansRepository;
import prilatia.net.optixapp.user.UserRepository;
import prilatia.net.optixapp.utilities.OptixDb;
import prilatia.net.optixapp.utilities.PersistenceUtil;
import prilatia.net.optixapp.venue.VenueRepository;

public final class OnboardingOverviewActivity_MembersInjector
    implements MembersInjector<OnboardingOverviewActivity> {
  private final Provider<OptixDb> optixDbProvider;
  private final Provider<PersistenceUtil> persistenceUtilProvider;
  private final Provider<VenueRepository> venueRepositoryProvider;
  private final Provider<PaymentRepository> paymentRepositoryProvider;
  private final Provider<UserRepository> userRepositoryProvider;
  private final Provider<PlansRepository> plansRepositoryProvider;

  public OnboardingOverviewActivity_MembersInjector(
      Provider<OptixDb> optixDbProvider,
      Provider<PersistenceUtil> persistenceUtilProvider,
      Provider<VenueRepository> venueRepositoryProvider,
      Provider<PaymentRepository> paymentRepositoryProvider,
      Provider<UserRepository> userRepositoryProvider,
      Provider<PlansRepository> plansRepositoryProvider) {
    this.optixDbProvider = optixDbProvider;
    this.persistenceUtilProvider = persistenceUtilProvider;
    this.venueRepositoryProvider = venueRepositoryProvider;
    this.paymentRepositoryProvider = paymentRepositoryProvider;
    this.userRepositoryProvider = userRepositoryProvider;
    this.plansRepositoryProvider = plansRepositoryProvider;
  }

  /**
   * Static factory equal to the constructor, returning the injector as the MembersInjector
   * interface.
   */
  public static MembersInjector<OnboardingOverviewActivity> create(
      Provider<OptixDb> optixDbProvider,
      Provider<PersistenceUtil> persistenceUtilProvider,
      Provider<VenueRepository> venueRepositoryProvider,
      Provider<PaymentRepository> paymentRepositoryProvider,
      Provider<UserRepository> userRepositoryProvider,
      Provider<PlansRepository> plansRepositoryProvider) {
    return new OnboardingOverviewActivity_MembersInjector(
        optixDbProvider,
        persistenceUtilProvider,
        venueRepositoryProvider,
        paymentRepositoryProvider,
        userRepositoryProvider,
        plansRepositoryProvider);
  }

  @Override
  public void injectMembers(OnboardingOverviewActivity instance) {
    // A null instance fails at once with an explicit NullPointerException, before any provider is
    // queried.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Supertype fields are set before this class's fields, following Dagger's order of injecting
    // from the supertype down.
    GenericActivity_MembersInjector.injectOptixDb(instance, optixDbProvider);
    GenericActivity_MembersInjector.injectPersistenceUtil(instance, persistenceUtilProvider);
    GenericActivity_MembersInjector.injectVenueRepository(instance, venueRepositoryProvider);
    instance.venueRepository = venueRepositoryProvider.get();
    instance.paymentRepository =
        paymentRepositoryProvider.get();
    instance.userRepository =
        userRepositoryProvider.get();
    instance.plansRepository = plansRepositoryProvider.get();
  }

  /**
   * Static per-field helpers that set one field each without building an injector. Each calls
   * get() on its provider once.
   */
  public static void injectVenueRepository(OnboardingOverviewActivity instance,
      Provider<VenueRepository> venueRepositoryProvider) {
    instance.venueRepository = venueRepositoryProvider.get();
  }

  public static void injectPaymentRepository(OnboardingOverviewActivity instance,
      Provider<PaymentRepository> paymentRepositoryProvider) {
    instance.paymentRepository =
        paymentRepositoryProvider.get();
  }

  public static void injectUserRepository(OnboardingOverviewActivity instance,
      Provider<UserRepository> userRepositoryProvider) {
    instance.userRepository =
        userRepositoryProvider.get();
  }

  public static void injectPlansRepository(OnboardingOverviewActivity instance,
      Provider<PlansRepository> plansRepositoryProvider) {
    instance.plansRepository =
        plansRepositoryProvider.get();
  }
}
