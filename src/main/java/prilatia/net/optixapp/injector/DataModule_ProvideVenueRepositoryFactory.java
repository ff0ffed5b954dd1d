/*
 * Creates VenueRepository objects for a Dagger graph, wiring the largest dependency set among
 * these module factories. It takes eight providers covering the application, Retrofit, an
 * ApolloClient, VenueManager, AuthManager, MemoryCache, DiskCache and CanvasMemoryCache. The
 * constructor stores the module and the eight providers. Each get resolves every provider in
 * declaration order and calls DataModule.provideVenueRepository with the results. No repository is
 * held by the factory, so each get call reaches the module method again.
 */
package prilatia.net.optixapp.injector;

import com.apollographql.apollo.ApolloClient;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

import prilatia.net.optixapp.PrilatiaApplication;
import prilatia.net.optixapp.canvas.data.CanvasMemoryCache;
import prilatia.net.optixapp.persistence.DiskCache;
import prilatia.net.optixapp.persistence.MemoryCache;
import prilatia.net.optixapp.user.AuthManager;
import prilatia.net.optixapp.venue.VenueManager;
import prilatia.net.optixapp.venue.VenueRepository;

public final class DataModule_ProvideVenueRepositoryFactory implements Factory<VenueRepository> {
  private final DataModule module;

  private final Provider<PrilatiaApplication> appProvider;

  private final Provider<Retrofit> retrofitProvider;

  /**
   * ApolloClient from the Apollo GraphQL library, supplied alongside Retrofit; both reach the
   * module method as separate parameters.
   */
  private final Provider<ApolloClient> apolloProvider;

  private final Provider<VenueManager> venueManagerProvider;

  private final Provider<AuthManager> authManagerProvider;

  /**
   * MemoryCache, DiskCache and CanvasMemoryCache are distinct types. Each provider therefore maps
   * to exactly one module parameter, and a misordered argument would not compile.
   */
  private final Provider<MemoryCache> memoryCacheProvider;

  private final Provider<DiskCache> diskCacheProvider;

  private final Provider<CanvasMemoryCache> canvasMemoryCacheProvider;

  /**
   * Stores all nine references without null checks; a missing provider is noticed only at the
   * first get.
   */
  public DataModule_ProvideVenueRepositoryFactory(DataModule module,
      Provider<PrilatiaApplication> appProvider, Provider<Retrofit> retrofitProvider,
      Provider<ApolloClient> apolloProvider, Provider<VenueManager> venueManagerProvider,
      Provider<AuthManager> authManagerProvider, Provider<MemoryCache> memoryCacheProvider,
      Provider<DiskCache> diskCacheProvider,
      Provider<CanvasMemoryCache> canvasMemoryCacheProvider) {
    this.module = module;
    this.appProvider = appProvider;
    this.retrofitProvider = retrofitProvider;
    this.apolloProvider = apolloProvider;
    this.venueManagerProvider = venueManagerProvider;
    this.authManagerProvider = authManagerProvider;
    this.memoryCacheProvider = memoryCacheProvider;
    this.diskCacheProvider = diskCacheProvider;
    this.canvasMemoryCacheProvider = canvasMemoryCacheProvider;
  }

  /**
   * Evaluates the eight providers left to right: application, Retrofit, Apollo, VenueManager,
   * AuthManager, MemoryCache, DiskCache, CanvasMemoryCache. If, for example, the DiskCache
   * provider throws, CanvasMemoryCache is never requested and no repository is built. A null
   * return from the module triggers checkNotNull's NullPointerException with the quoted message.
   */
  @Override
  public VenueRepository get() {
    return Preconditions.checkNotNull(
        module.provideVenueRepository(appProvider.get(), retrofitProvider.get(), apolloProvider.get(), venueManagerProvider.get(), authManagerProvider.get(), memoryCacheProvider.get(), diskCacheProvider.get(), canvasMemoryCacheProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Static alternative to the constructor, taking the same nine arguments in the same order and
   * returning a fresh factory typed as Factory.
   */
  public static Factory<VenueRepository> create(DataModule module,
      Provider<PrilatiaApplication> appProvider, Provider<Retrofit> retrofitProvider,
      Provider<ApolloClient> apolloProvider, Provider<VenueManager> venueManagerProvider,
      Provider<AuthManager> authManagerProvider, Provider<MemoryCache> memoryCacheProvider,
      Provider<DiskCache> diskCacheProvider,
      Provider<CanvasMemoryCache> canvasMemoryCacheProvider) {
    return new DataModule_ProvideVenueRepositoryFactory(module, appProvider, retrofitProvider, apolloProvider, venueManagerProvider, authManagerProvider, memoryCacheProvider, diskCacheProvider, canvasMemoryCacheProvider);
  }
}
