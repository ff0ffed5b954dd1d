/*
 * Dagger members injector that fills the four @Inject fields of ActiveOnBoardingCheckService from
 * providers. injectMembers asks each provider for a value on every call, so whether the same
 * object comes back each time depends on how that provider is bound. The static inject methods
 * each set only one field.
 */
package prilatia.net.optixapp.services;

import dagger.MembersInjector;

import javax.inject.Provider;

import prilatia.net.optixapp.payments.PaymentRepository;
import prilatia.net.optixapp.plans.PlansRepository;
import prilatia.net.optixapp.user.UserRepository;
import prilatia.net.optixapp.venue.VenueRepository;

public final class ActiveOnBoardingCheckService_MembersInjector
    implements MembersInjector<ActiveOnBoardingCheckService> {
  /**
   * One provider per injected field, kept for the injector's lifetime and queried on every
   * injection.
   */
  private final Provider<UserRepository> userRepositoryProvider;

  private final Provider<VenueRepository> venueRepositoryProvider;

  private final Provider<PaymentRepository> paymentRepositoryProvider;

  private final Provider<PlansRepository> plansRepositoryProvider;

  public ActiveOnBoardingCheckService_MembersInjector(
      Provider<UserRepository> userRepositoryProvider,
      Provider<VenueRepository> venueRepositoryProvider,
      Provider<PaymentRepository> paymentRepositoryProvider,
      Provider<PlansRepository> plansRepositoryProvider) {
    this.userRepositoryProvider = userRepositoryProvider;
    this.venueRepositoryProvider = venueRepositoryProvider;
    this.paymentRepositoryProvider = paymentRepositoryProvider;
    this.plansRepositoryProvider = plansRepositoryProvider;
  }

  /**
   * Factory that returns the same thing as the constructor, typed as the MembersInjector
   * interface.
   */
  public static MembersInjector<ActiveOnBoardingCheckService> create(
      Provider<UserRepository> userRepositoryProvider,
      Provider<VenueRepository> venueRepositoryProvider,
      Provider<PaymentRepository> paymentRepositoryProvider,
      Provider<PlansRepository> plansRepositoryProvider) {
    return new ActiveOnBoardingCheckService_MembersInjector(
        userRepositoryProvider,
        venueRepositoryProvider,
        paymentRepositoryProvider,
        plansRepositoryProvider);
  }

  @Override
  public void injectMembers(ActiveOnBoardingCheckService instance) {
    // Rejects a null target up front, before any provider is queried.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The fields are package-private, which lets this class in the same package assign them
    // directly.
    instance.userRepository = userRepositoryProvider.get();
    instance.venueRepository = venueRepositoryProvider.get();
    instance.paymentRepository = paymentRepositoryProvider.get();
    instance.plansRepository = plansRepositoryProvider.get();
  }

  /**
   * Unlike injectMembers, this and the other static setters do not check for null, so a null
   * instance fails on the field assignment itself.
   */
  public static void injectUserRepository(
      ActiveOnBoardingCheckService instance, Provider<UserRepository> userRepositoryProvider) {
    instance.userRepository = userRepositoryProvider.get();
  }

  public static void injectVenueRepository(
      ActiveOnBoardingCheckService instance, Provider<VenueRepository> venueRepositoryProvider) {
    instance.venueRepository = venueRepositoryProvider.get();
  }

  public static void injectPaymentRepository(
      ActiveOnBoardingCheckService instance,
      Provider<PaymentRepository> paymentRepositoryProvider) {
    instance.paymentRepository = paymentRepositoryProvider.get();
  }

  public static void injectPlansRepository(
      ActiveOnBoardingCheckService instance, Provider<PlansRepository> plansRepositoryProvider) {
    instance.plansRepository = plansRepositoryProvider.get();
  }
}
