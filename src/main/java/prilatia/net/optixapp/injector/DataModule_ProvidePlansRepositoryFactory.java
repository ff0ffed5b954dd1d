/*
 * Builds PlansRepository objects for a Dagger graph by passing the application, Retrofit and
 * AuthManager into DataModule.providePlansRepository. Each get resolves the three providers and
 * calls the module again, and no result is retained.
 */
package prilatia.net.optixapp.injector;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

import prilatia.net.optixapp.PrilatiaApplication;
import prilatia.net.optixapp.plans.PlansRepository;
import prilatia.net.optixapp.user.AuthManager;

public final class DataModule_ProvidePlansRepositoryFactory implements Factory<PlansRepository> {
  private final DataModule module;

  private final Provider<PrilatiaApplication> appProvider;

  private final Provider<Retrofit> retrofitProvider;

  private final Provider<AuthManager> authManagerProvider;

  /**
   * References are stored without validation, so the graph must supply non-null providers before
   * get is used.
   */
  public DataModule_ProvidePlansRepositoryFactory(DataModule module,
      Provider<PrilatiaApplication> appProvider, Provider<Retrofit> retrofitProvider,
      Provider<AuthManager> authManagerProvider) {
    this.module = module;
    this.appProvider = appProvider;
    this.retrofitProvider = retrofitProvider;
    this.authManagerProvider = authManagerProvider;
  }

  /**
   * Resolves appProvider, then retrofitProvider, then authManagerProvider. A null from the module
   * is turned into a NullPointerException with the quoted message.
   */
  @Override
  public PlansRepository get() {
    return Preconditions.checkNotNull(
        module.providePlansRepository(appProvider.get(), retrofitProvider.get(), authManagerProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<PlansRepository> create(DataModule module,
      Provider<PrilatiaApplication> appProvider, Provider<Retrofit> retrofitProvider,
      Provider<AuthManager> authManagerProvider) {
    return new DataModule_ProvidePlansRepositoryFactory(module, appProvider, retrofitProvider, authManagerProvider);
  }
}
