/*
 * Supplies UserRepository objects to a Dagger graph by routing five provider-resolved dependencies
 * into DataModule.provideUserRepository. Those dependencies are the application, Retrofit,
 * PersistenceUtil, AuthManager and VenueManager. Construction merely records the module and
 * providers. Dependency lookup and repository creation both happen inside get, once per call, with
 * nothing cached between calls.
 */
package prilatia.net.optixapp.injector;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

import prilatia.net.optixapp.PrilatiaApplication;
import prilatia.net.optixapp.user.AuthManager;
import prilatia.net.optixapp.user.UserRepository;
import prilatia.net.optixapp.utilities.PersistenceUtil;
import prilatia.net.optixapp.venue.VenueManager;

public final class DataModule_ProvideUserRepositoryFactory implements Factory<UserRepository> {
  private final DataModule module;

  private final Provider<PrilatiaApplication> appProvider;

  private final Provider<Retrofit> retrofitProvider;

  private final Provider<PersistenceUtil> persistenceProvider;

  private final Provider<AuthManager> authManagerProvider;

  private final Provider<VenueManager> venueManagerProvider;

  /**
   * Keeps the arguments as given; a null provider only fails when get calls it.
   */
  public DataModule_ProvideUserRepositoryFactory(DataModule module,
      Provider<PrilatiaApplication> appProvider, Provider<Retrofit> retrofitProvider,
      Provider<PersistenceUtil> persistenceProvider, Provider<AuthManager> authManagerProvider,
      Provider<VenueManager> venueManagerProvider) {
    this.module = module;
    this.appProvider = appProvider;
    this.retrofitProvider = retrofitProvider;
    this.persistenceProvider = persistenceProvider;
    this.authManagerProvider = authManagerProvider;
    this.venueManagerProvider = venueManagerProvider;
  }

  /**
   * Fetches the application, Retrofit, persistence helper, AuthManager and VenueManager in that
   * order, matching provideUserRepository's parameters. A null result raises a
   * NullPointerException with the quoted message rather than reaching the injection site.
   */
  @Override
  public UserRepository get() {
    return Preconditions.checkNotNull(
        module.provideUserRepository(appProvider.get(), retrofitProvider.get(), persistenceProvider.get(), authManagerProvider.get(), venueManagerProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Static counterpart to the constructor; it returns a new factory without validating its inputs.
   */
  public static Factory<UserRepository> create(DataModule module,
      Provider<PrilatiaApplication> appProvider, Provider<Retrofit> retrofitProvider,
      Provider<PersistenceUtil> persistenceProvider, Provider<AuthManager> authManagerProvider,
      Provider<VenueManager> venueManagerProvider) {
    return new DataModule_ProvideUserRepositoryFactory(module, appProvider, retrofitProvider, persistenceProvider, authManagerProvider, venueManagerProvider);
  }
}
