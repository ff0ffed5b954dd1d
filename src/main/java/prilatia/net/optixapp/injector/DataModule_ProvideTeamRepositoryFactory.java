/*
 * Provides TeamRepository instances to a Dagger graph through DataModule.provideTeamRepository. It
 * passes six dependencies: the application, Retrofit, AuthManager, VenueManager, MemoryCache and
 * TimeSource. The module and providers are captured at construction. Every get resolves all six
 * providers afresh and invokes the module method, and the factory holds no instance of its own
 * between calls.
 */
package prilatia.net.optixapp.injector;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

import prilatia.net.optixapp.PrilatiaApplication;
import prilatia.net.optixapp.persistence.MemoryCache;
import prilatia.net.optixapp.teams.TeamRepository;
import prilatia.net.optixapp.user.AuthManager;
import prilatia.net.optixapp.utilities.TimeSource;
import prilatia.net.optixapp.venue.VenueManager;

public final class DataModule_ProvideTeamRepositoryFactory implements Factory<TeamRepository> {
  private final DataModule module;

  private final Provider<PrilatiaApplication> appProvider;

  private final Provider<Retrofit> retrofitProvider;

  private final Provider<AuthManager> authManagerProvider;

  private final Provider<VenueManager> venueManagerProvider;

  private final Provider<MemoryCache> memoryCacheProvider;

  private final Provider<TimeSource> timeSourceProvider;

  /**
   * Field order follows this parameter list, which is also the argument order get uses for
   * provideTeamRepository; nothing here checks for null.
   */
  public DataModule_ProvideTeamRepositoryFactory(DataModule module,
      Provider<PrilatiaApplication> appProvider, Provider<Retrofit> retrofitProvider,
      Provider<AuthManager> authManagerProvider, Provider<VenueManager> venueManagerProvider,
      Provider<MemoryCache> memoryCacheProvider, Provider<TimeSource> timeSourceProvider) {
    this.module = module;
    this.appProvider = appProvider;
    this.retrofitProvider = retrofitProvider;
    this.authManagerProvider = authManagerProvider;
    this.venueManagerProvider = venueManagerProvider;
    this.memoryCacheProvider = memoryCacheProvider;
    this.timeSourceProvider = timeSourceProvider;
  }

  /**
   * Resolves the six providers left to right, so an exception from an earlier provider stops the
   * later ones from being consulted. The module's return value must be non-null: checkNotNull
   * throws NullPointerException with the quoted message otherwise.
   */
  @Override
  public TeamRepository get() {
    return Preconditions.checkNotNull(
        module.provideTeamRepository(appProvider.get(), retrofitProvider.get(), authManagerProvider.get(), venueManagerProvider.get(), memoryCacheProvider.get(), timeSourceProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Static factory method mirroring the constructor exactly; each call yields a new, independent
   * factory.
   */
  public static Factory<TeamRepository> create(DataModule module,
      Provider<PrilatiaApplication> appProvider, Provider<Retrofit> retrofitProvider,
      Provider<AuthManager> authManagerProvider, Provider<VenueManager> venueManagerProvider,
      Provider<MemoryCache> memoryCacheProvider, Provider<TimeSource> timeSourceProvider) {
    return new DataModule_ProvideTeamRepositoryFactory(module, appProvider, retrofitProvider, authManagerProvider, venueManagerProvider, memoryCacheProvider, timeSourceProvider);
  }
}
