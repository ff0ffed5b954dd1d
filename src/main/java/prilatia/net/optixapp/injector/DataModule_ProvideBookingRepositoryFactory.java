/*
 * Supplies BookingsRepository objects to a Dagger graph. It holds the DataModule plus one Provider
 * for each dependency, and hands construction to DataModule.provideBookingRepository. The graph
 * obtains the factory through create or the constructor, and only get resolves the providers. No
 * instance is kept between calls, so every get runs the module method again.
 */
package prilatia.net.optixapp.injector;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

import prilatia.net.optixapp.PrilatiaApplication;
import prilatia.net.optixapp.bookings.BookingsRepository;
import prilatia.net.optixapp.persistence.MemoryCache;
import prilatia.net.optixapp.user.AuthManager;
import prilatia.net.optixapp.venue.VenueManager;

public final class DataModule_ProvideBookingRepositoryFactory implements Factory<BookingsRepository> {
  /**
   * Owner of provideBookingRepository, which does the real construction; stored unchecked, so a
   * null module only shows up as a NullPointerException on the first get.
   */
  private final DataModule module;

  private final Provider<PrilatiaApplication> appProvider;

  private final Provider<Retrofit> retrofitProvider;

  private final Provider<MemoryCache> memoryCacheProvider;

  private final Provider<AuthManager> authManagerProvider;

  private final Provider<VenueManager> venueManagerProvider;

  public DataModule_ProvideBookingRepositoryFactory(DataModule module,
      Provider<PrilatiaApplication> appProvider, Provider<Retrofit> retrofitProvider,
      Provider<MemoryCache> memoryCacheProvider, Provider<AuthManager> authManagerProvider,
      Provider<VenueManager> venueManagerProvider) {
    this.module = module;
    this.appProvider = appProvider;
    this.retrofitProvider = retrofitProvider;
    this.memoryCacheProvider = memoryCacheProvider;
    this.authManagerProvider = authManagerProvider;
    this.venueManagerProvider = venueManagerProvider;
  }

  /**
   * Calls the five providers left to right, in the module method's parameter order, so a provider
   * that throws stops the later ones from being asked. A null result is turned into a
   * NullPointerException carrying the quoted message rather than being injected.
   */
  @Override
  public BookingsRepository get() {
    return Preconditions.checkNotNull(
        module.provideBookingRepository(appProvider.get(), retrofitProvider.get(), memoryCacheProvider.get(), authManagerProvider.get(), venueManagerProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Static entry point equivalent to the constructor; it validates nothing and returns a new
   * factory on every call.
   */
  public static Factory<BookingsRepository> create(DataModule module,
      Provider<PrilatiaApplication> appProvider, Provider<Retrofit> retrofitProvider,
      Provider<MemoryCache> memoryCacheProvider, Provider<AuthManager> authManagerProvider,
      Provider<VenueManager> venueManagerProvider) {
    return new DataModule_ProvideBookingRepositoryFactory(module, appProvider, retrofitProvider, memoryCacheProvider, authManagerProvider, venueManagerProvider);
  }
}
