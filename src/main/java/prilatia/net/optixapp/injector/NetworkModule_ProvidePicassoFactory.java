/*
 * Supplies Picasso by resolving the app and an OkHttpClient and passing them to
 * NetworkModule.providePicasso each time get() is called.
 */
package prilatia.net.optixapp.injector;

import com.squareup.picasso.Picasso;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

import prilatia.net.optixapp.PrilatiaApplication;

public final class NetworkModule_ProvidePicassoFactory implements Factory<Picasso> {
  private final NetworkModule module;

  private final Provider<PrilatiaApplication> appProvider;

  /**
   * Should be the unqualified client; giving it the "withHeaders" one would route image downloads
   * through the access token interceptor as well.
   */
  private final Provider<OkHttpClient> okHttpClientProvider;

  public NetworkModule_ProvidePicassoFactory(
      NetworkModule module,
      Provider<PrilatiaApplication> appProvider,
      Provider<OkHttpClient> okHttpClientProvider) {
    this.module = module;
    this.appProvider = appProvider;
    this.okHttpClientProvider = okHttpClientProvider;
  }

  @Override
  public Picasso get() {
    // The two providers are resolved in argument order before Picasso is built. Each call makes a
    // new Picasso with no caching here, and a null result throws NullPointerException with this
    // message.
    return Preconditions.checkNotNull(
        module.providePicasso(appProvider.get(), okHttpClientProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<Picasso> create(
      NetworkModule module,
      Provider<PrilatiaApplication> appProvider,
      Provider<OkHttpClient> okHttpClientProvider) {
    return new NetworkModule_ProvidePicassoFactory(module, appProvider, okHttpClientProvider);
  }
}
