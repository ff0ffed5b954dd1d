/*
 * Supplies BeaconsRepository instances by delegating to DataModule.provideBeaconsRepository. The
 * four dependency providers are stored at construction. Each get() pulls the application,
 * Retrofit, Gson and VenueManager from them in that order, following Java's left-to-right argument
 * evaluation, and then calls the module method. The factory itself keeps no result, and a null
 * from the module raises NullPointerException.
 */
package prilatia.net.optixapp.injector;

import com.google.gson.Gson;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

import prilatia.net.optixapp.PrilatiaApplication;
import prilatia.net.optixapp.beacons.BeaconsRepository;
import prilatia.net.optixapp.venue.VenueManager;

public final class DataModule_ProvideBeaconsRepositoryFactory implements Factory<BeaconsRepository> {
  private final DataModule module;

  private final Provider<PrilatiaApplication> appProvider;

  private final Provider<Retrofit> retrofitProvider;

  private final Provider<Gson> gsonProvider;

  private final Provider<VenueManager> venueManagerProvider;

  public DataModule_ProvideBeaconsRepositoryFactory(
      DataModule module,
      Provider<PrilatiaApplication> appProvider,
      Provider<Retrofit> retrofitProvider,
      Provider<Gson> gsonProvider,
      Provider<VenueManager> venueManagerProvider) {
    this.module = module;
    this.appProvider = appProvider;
    this.retrofitProvider = retrofitProvider;
    this.gsonProvider = gsonProvider;
    this.venueManagerProvider = venueManagerProvider;
  }

  @Override
  public BeaconsRepository get() {
    return Preconditions.checkNotNull(
        module.provideBeaconsRepository(
            appProvider.get(), retrofitProvider.get(), gsonProvider.get(), venueManagerProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Static equivalent of the constructor; arguments must be passed in the same order, with the
   * module first.
   */
  public static Factory<BeaconsRepository> create(
      DataModule module,
      Provider<PrilatiaApplication> appProvider,
      Provider<Retrofit> retrofitProvider,
      Provider<Gson> gsonProvider,
      Provider<VenueManager> venueManagerProvider) {
    return new DataModule_ProvideBeaconsRepositoryFactory(
        module, appProvider, retrofitProvider, gsonProvider, venueManagerProvider);
  }
}
