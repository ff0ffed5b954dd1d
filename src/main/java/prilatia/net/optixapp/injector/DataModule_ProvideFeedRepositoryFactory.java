/*
 * Produces FeedRepository objects for a Dagger graph by delegating to
 * DataModule.provideFeedRepository with five provider-supplied dependencies. Unlike several
 * sibling factories, it takes no application provider: the chain starts with Retrofit.
 * Construction of the factory only captures references, and all dependency resolution happens
 * inside get. The factory caches nothing, so each get call invokes the module method once.
 */
package prilatia.net.optixapp.injector;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

import prilatia.net.optixapp.feed.FeedRepository;
import prilatia.net.optixapp.persistence.MemoryCache;
import prilatia.net.optixapp.user.AuthManager;
import prilatia.net.optixapp.utilities.TimeSource;
import prilatia.net.optixapp.venue.VenueManager;

public final class DataModule_ProvideFeedRepositoryFactory implements Factory<FeedRepository> {
  private final DataModule module;

  private final Provider<Retrofit> retrofitProvider;

  private final Provider<VenueManager> venueManagerProvider;

  private final Provider<AuthManager> authManagerProvider;

  private final Provider<MemoryCache> memoryCacheProvider;

  private final Provider<TimeSource> timeSourceProvider;

  /**
   * Parameter order here matches the field order and the order in which get resolves the
   * providers; the constructor keeps references as given, without null checks.
   */
  public DataModule_ProvideFeedRepositoryFactory(DataModule module,
      Provider<Retrofit> retrofitProvider, Provider<VenueManager> venueManagerProvider,
      Provider<AuthManager> authManagerProvider, Provider<MemoryCache> memoryCacheProvider,
      Provider<TimeSource> timeSourceProvider) {
    this.module = module;
    this.retrofitProvider = retrofitProvider;
    this.venueManagerProvider = venueManagerProvider;
    this.authManagerProvider = authManagerProvider;
    this.memoryCacheProvider = memoryCacheProvider;
    this.timeSourceProvider = timeSourceProvider;
  }

  /**
   * Resolves Retrofit, VenueManager, AuthManager, MemoryCache and TimeSource in that order. If the
   * module method returns null, checkNotNull raises a NullPointerException with the quoted message
   * instead of passing null on.
   */
  @Override
  public FeedRepository get() {
    return Preconditions.checkNotNull(
        module.provideFeedRepository(retrofitProvider.get(), venueManagerProvider.get(), authManagerProvider.get(), memoryCacheProvider.get(), timeSourceProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Convenience static constructor; every call creates a separate factory instance.
   */
  public static Factory<FeedRepository> create(DataModule module,
      Provider<Retrofit> retrofitProvider, Provider<VenueManager> venueManagerProvider,
      Provider<AuthManager> authManagerProvider, Provider<MemoryCache> memoryCacheProvider,
      Provider<TimeSource> timeSourceProvider) {
    return new DataModule_ProvideFeedRepositoryFactory(module, retrofitProvider, venueManagerProvider, authManagerProvider, memoryCacheProvider, timeSourceProvider);
  }
}
