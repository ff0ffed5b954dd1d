/*
 * Supplies ImageLoader by resolving four providers (app, Picasso, venue manager, auth manager) and
 * passing their values to NetworkModule.provideImageLoader. It holds only providers, not
 * instances, so nothing is built until get() runs, and the module decides how the pieces are
 * combined.
 */
package prilatia.net.optixapp.injector;

import com.squareup.picasso.Picasso;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import prilatia.net.optixapp.PrilatiaApplication;
import prilatia.net.optixapp.user.AuthManager;
import prilatia.net.optixapp.utilities.ImageLoader;
import prilatia.net.optixapp.venue.VenueManager;

public final class NetworkModule_ProvideImageLoaderFactory implements Factory<ImageLoader> {
  private final NetworkModule module;

  private final Provider<PrilatiaApplication> appProvider;

  /**
   * Resolving Picasso in turn needs the app and the plain OkHttpClient, so this one provider can
   * pull in a chain of further objects.
   */
  private final Provider<Picasso> picassoProvider;

  private final Provider<VenueManager> venueManagerProvider;

  /**
   * Should be the same AuthManager the token-bearing client uses if both are to read one login
   * state.
   */
  private final Provider<AuthManager> authManagerProvider;

  public NetworkModule_ProvideImageLoaderFactory(
      NetworkModule module,
      Provider<PrilatiaApplication> appProvider,
      Provider<Picasso> picassoProvider,
      Provider<VenueManager> venueManagerProvider,
      Provider<AuthManager> authManagerProvider) {
    this.module = module;
    this.appProvider = appProvider;
    this.picassoProvider = picassoProvider;
    this.venueManagerProvider = venueManagerProvider;
    this.authManagerProvider = authManagerProvider;
  }

  @Override
  public ImageLoader get() {
    // The providers are resolved left to right before the module method runs, so a failure in any
    // of them stops creation before ImageLoader is built. A null result throws
    // NullPointerException with this message, and no instance is cached here, so each call builds
    // anew.
    return Preconditions.checkNotNull(
        module.provideImageLoader(
            appProvider.get(),
            picassoProvider.get(),
            venueManagerProvider.get(),
            authManagerProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<ImageLoader> create(
      NetworkModule module,
      Provider<PrilatiaApplication> appProvider,
      Provider<Picasso> picassoProvider,
      Provider<VenueManager> venueManagerProvider,
      Provider<AuthManager> authManagerProvider) {
    return new NetworkModule_ProvideImageLoaderFactory(
        module, appProvider, picassoProvider, venueManagerProvider, authManagerProvider);
  }
}
