/*
 * Builds ConnectRepository instances on demand for a Dagger graph by passing six provider-resolved
 * dependencies to DataModule.provideConnectRepository. The constructor only records the module and
 * the providers. The database, PersistenceUtil, Retrofit, MemoryCache and TimeSource objects are
 * fetched anew on each get. The factory holds no result of its own, so repeated get calls each
 * reach the module method.
 */
package prilatia.net.optixapp.injector;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

import prilatia.net.optixapp.PrilatiaApplication;
import prilatia.net.optixapp.connect.data.ConnectRepository;
import prilatia.net.optixapp.persistence.MemoryCache;
import prilatia.net.optixapp.utilities.OptixDb;
import prilatia.net.optixapp.utilities.PersistenceUtil;
import prilatia.net.optixapp.utilities.TimeSource;

public final class DataModule_ProvideConnectRepositoryFactory implements Factory<ConnectRepository> {
  private final DataModule module;

  private final Provider<PrilatiaApplication> appProvider;

  private final Provider<OptixDb> dbProvider;

  /**
   * Typed as PersistenceUtil despite its name; it feeds the module's third parameter.
   */
  private final Provider<PersistenceUtil> prefsProvider;

  private final Provider<Retrofit> retrofitProvider;

  private final Provider<MemoryCache> memoryCacheProvider;

  private final Provider<TimeSource> timeSourceProvider;

  /**
   * Stores the references without null checks; a missing provider surfaces only when get
   * dereferences it.
   */
  public DataModule_ProvideConnectRepositoryFactory(DataModule module,
      Provider<PrilatiaApplication> appProvider, Provider<OptixDb> dbProvider,
      Provider<PersistenceUtil> prefsProvider, Provider<Retrofit> retrofitProvider,
      Provider<MemoryCache> memoryCacheProvider, Provider<TimeSource> timeSourceProvider) {
    this.module = module;
    this.appProvider = appProvider;
    this.dbProvider = dbProvider;
    this.prefsProvider = prefsProvider;
    this.retrofitProvider = retrofitProvider;
    this.memoryCacheProvider = memoryCacheProvider;
    this.timeSourceProvider = timeSourceProvider;
  }

  /**
   * Evaluates appProvider, dbProvider, prefsProvider, retrofitProvider, memoryCacheProvider and
   * timeSourceProvider strictly in that order, as Java argument evaluation requires.
   * Preconditions.checkNotNull then throws NullPointerException with the quoted message if the
   * module returns null, so callers never receive a null repository.
   */
  @Override
  public ConnectRepository get() {
    return Preconditions.checkNotNull(
        module.provideConnectRepository(appProvider.get(), dbProvider.get(), prefsProvider.get(), retrofitProvider.get(), memoryCacheProvider.get(), timeSourceProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Same effect as calling the constructor directly, returned as the Factory interface.
   */
  public static Factory<ConnectRepository> create(DataModule module,
      Provider<PrilatiaApplication> appProvider, Provider<OptixDb> dbProvider,
      Provider<PersistenceUtil> prefsProvider, Provider<Retrofit> retrofitProvider,
      Provider<MemoryCache> memoryCacheProvider, Provider<TimeSource> timeSourceProvider) {
    return new DataModule_ProvideConnectRepositoryFactory(module, appProvider, dbProvider, prefsProvider, retrofitProvider, memoryCacheProvider, timeSourceProvider);
  }
}
