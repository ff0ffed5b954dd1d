/*
 * Fills the confirmation activity's injected fields from providers. The constructor and create
 * only store six providers, and nothing is resolved until injectMembers runs. injectMembers
 * rejects a null instance with NullPointerException before any provider is read. It then hands the
 * OptixDb, PersistenceUtil and VenueRepository providers to GenericActivity_MembersInjector for
 * the base class fields and assigns the activity's four repository fields directly. Each static
 * inject method sets one field from its provider.
 */
package prilatia.net.optixapp.onboarding.onBoardingPayment;

import dagger.MembersInjector;

import javax.inject.Provider;

import prilatia.net.optixapp.activities.GenericActivity_MembersInjector;
import prilatia.net.optixapp.payments.PaymentRepository;
import prilatia.net.optixapp.plans.PlansRepository;
import prilatia.net.optixapp.user.UserRepository;
import prilatia.net.optixapp.utilities.OptixDb;
import prilatia.net.optixapp.utilities.PersistenceUtil;
import prilatia.net.optixapp.venue.VenueRepository;

public final class PlanPaymentConfirmationActivity_MembersInjector implements MembersInjector<PlanPaymentConfirmationActivity> {
  /**
   * Together with persistenceUtilProvider, used only for the base class fields set by
   * GenericActivity_MembersInjector.
   */
  private final Provider<OptixDb> optixDbProvider;

  private final Provider<PersistenceUtil> persistenceUtilProvider;

  private final Provider<VenueRepository> venueRepositoryProvider;

  private final Provider<UserRepository> userRepositoryProvider;

  private final Provider<PaymentRepository> paymentRepositoryProvider;

  private final Provider<PlansRepository> plansRepositoryProvider;

  public PlanPaymentConfirmationActivity_MembersInjector(Provider<OptixDb> optixDbProvider,
      Provider<PersistenceUtil> persistenceUtilProvider,
      Provider<VenueRepository> venueRepositoryProvider, Provider<UserRepository> userRepositoryProvider,
      Provider<PaymentRepository> paymentRepositoryProvider, Provider<PlansRepository> plansRepositoryProvider) {
    this.optixDbProvider = optixDbProvider;
    this.persistenceUtilProvider = persistenceUtilProvider;
    this.venueRepositoryProvider = venueRepositoryProvider;
    this.userRepositoryProvider = userRepositoryProvider;
    this.paymentRepositoryProvider = paymentRepositoryProvider;
    this.plansRepositoryProvider = plansRepositoryProvider;
  }

  /**
   * Same result as calling the constructor with these providers.
   */
  public static MembersInjector<PlanPaymentConfirmationActivity> create(Provider<OptixDb> optixDbProvider,
      Provider<PersistenceUtil> persistenceUtilProvider,
      Provider<VenueRepository> venueRepositoryProvider, Provider<UserRepository> userRepositoryProvider,
      Provider<PaymentRepository> paymentRepositoryProvider, Provider<PlansRepository> plansRepositoryProvider) {
    return new PlanPaymentConfirmationActivity_MembersInjector(optixDbProvider, persistenceUtilProvider, venueRepositoryProvider, userRepositoryProvider, paymentRepositoryProvider, plansRepositoryProvider);
  }

  @Override
  public void injectMembers(PlanPaymentConfirmationActivity instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    GenericActivity_MembersInjector.injectOptixDb(instance, optixDbProvider);
    GenericActivity_MembersInjector.injectPersistenceUtil(instance, persistenceUtilProvider);
    // venueRepositoryProvider serves both the base class field and this class's own field through
    // separate get() calls, so whether both hold one object depends on the provider's scope.
    GenericActivity_MembersInjector.injectVenueRepository(instance, venueRepositoryProvider);
    // Direct assignment works because the activity's injected fields are package-visible in the
    // same package.
    instance.venueRepository = venueRepositoryProvider.get();
    instance.userRepository = userRepositoryProvider.get();
    instance.paymentRepository = paymentRepositoryProvider.get();
    instance.plansRepository = plansRepositoryProvider.get();
  }

  public static void injectVenueRepository(PlanPaymentConfirmationActivity instance,
      Provider<VenueRepository> venueRepositoryProvider) {
    instance.venueRepository = venueRepositoryProvider.get();
  }

  public static void injectUserRepository(PlanPaymentConfirmationActivity instance,
      Provider<UserRepository> userRepositoryProvider) {
    instance.userRepository = userRepositoryProvider.get();
  }

  public static void injectPaymentRepository(PlanPaymentConfirmationActivity instance,
      Provider<PaymentRepository> paymentRepositoryProvider) {
    instance.paymentRepository = paymentRepositoryProvider.get();
  }

  public static void injectPlansRepository(PlanPaymentConfirmationActivity instance,
      Provider<PlansRepository> plansRepositoryProvider) {
    instance.plansRepository = plansRepositoryProvider.get();
  }
}
