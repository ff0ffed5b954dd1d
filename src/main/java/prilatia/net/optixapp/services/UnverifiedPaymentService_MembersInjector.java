/*
 * Sets the teamRepository and paymentRepository fields of an UnverifiedPaymentService from two
 * Dagger Providers. injectMembers first rejects a null target, then asks each provider for a value
 * on every call. create only wraps the two providers in a new injector.
 */
package prilatia.net.optixapp.services;

import dagger.MembersInjector;

import javax.inject.Provider;

import prilatia.net.optixapp.payments.PaymentRepository;
import prilatia.net.optixapp.teams.TeamRepository;

public final class UnverifiedPaymentService_MembersInjector implements MembersInjector<UnverifiedPaymentService> {
  private final Provider<TeamRepository> teamRepositoryProvider;

  private final Provider<PaymentRepository> paymentRepositoryProvider;

  public UnverifiedPaymentService_MembersInjector(Provider<TeamRepository> teamRepositoryProvider, Provider<PaymentRepository> paymentRepositoryProvider) {
    this.teamRepositoryProvider = teamRepositoryProvider;
    this.paymentRepositoryProvider = paymentRepositoryProvider;
  }

  @Override
  public void injectMembers(UnverifiedPaymentService instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The team repository is assigned before the payment repository. Whether each get() returns a
    // shared or a fresh object depends on how that provider is scoped.
    instance.teamRepository = teamRepositoryProvider.get();
    instance.paymentRepository = paymentRepositoryProvider.get();
  }

  public static MembersInjector<UnverifiedPaymentService> create(Provider<TeamRepository> teamRepositoryProvider, Provider<PaymentRepository> paymentRepositoryProvider) {
    return new UnverifiedPaymentService_MembersInjector(teamRepositoryProvider, paymentRepositoryProvider);
  }
}
