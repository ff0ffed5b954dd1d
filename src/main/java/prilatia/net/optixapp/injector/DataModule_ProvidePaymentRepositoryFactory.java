/*
 * Supplies PaymentRepository instances to a Dagger graph through
 * DataModule.providePaymentRepository. It feeds that method four dependencies: the application,
 * Retrofit, AuthManager and VenueManager. The constructor and create only store references. All
 * resolution happens in get, which runs on every request with nothing cached between calls.
 */
package prilatia.net.optixapp.injector;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

import prilatia.net.optixapp.PrilatiaApplication;
import prilatia.net.optixapp.payments.PaymentRepository;
import prilatia.net.optixapp.user.AuthManager;
import prilatia.net.optixapp.venue.VenueManager;

public final class DataModule_ProvidePaymentRepositoryFactory implements Factory<PaymentRepository> {
  private final DataModule module;

  private final Provider<PrilatiaApplication> appProvider;

  private final Provider<Retrofit> retrofitProvider;

  private final Provider<AuthManager> authManagerProvider;

  private final Provider<VenueManager> venueManagerProvider;

  /**
   * Stores the module and four providers unchecked; null arguments are not detected until get
   * runs.
   */
  public DataModule_ProvidePaymentRepositoryFactory(DataModule module,
      Provider<PrilatiaApplication> appProvider, Provider<Retrofit> retrofitProvider,
      Provider<AuthManager> authManagerProvider, Provider<VenueManager> venueManagerProvider) {
    this.module = module;
    this.appProvider = appProvider;
    this.retrofitProvider = retrofitProvider;
    this.authManagerProvider = authManagerProvider;
    this.venueManagerProvider = venueManagerProvider;
  }

  /**
   * Providers are called left to right in the module method's parameter order. An exception in
   * one, such as a failing Retrofit build, prevents the later providers from being called. A null
   * repository is rejected by checkNotNull with the quoted message.
   */
  @Override
  public PaymentRepository get() {
    return Preconditions.checkNotNull(
        module.providePaymentRepository(appProvider.get(), retrofitProvider.get(), authManagerProvider.get(), venueManagerProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Static equivalent of the constructor that returns a fresh factory each time.
   */
  public static Factory<PaymentRepository> create(DataModule module,
      Provider<PrilatiaApplication> appProvider, Provider<Retrofit> retrofitProvider,
      Provider<AuthManager> authManagerProvider, Provider<VenueManager> venueManagerProvider) {
    return new DataModule_ProvidePaymentRepositoryFactory(module, appProvider, retrofitProvider, authManagerProvider, venueManagerProvider);
  }
}
