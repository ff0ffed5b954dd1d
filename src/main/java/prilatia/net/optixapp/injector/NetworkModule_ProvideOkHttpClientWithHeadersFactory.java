/*
 * Supplies the token-bearing OkHttpClient by resolving AuthManager and passing it to
 * NetworkModule.provideOkHttpClientWithHeaders.
 */
package prilatia.net.optixapp.injector;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

import prilatia.net.optixapp.user.AuthManager;

/**
 * Its output type matches the plain client factory, so the graph must bind it under the
 * "withHeaders" name to keep the two apart.
 */
public final class NetworkModule_ProvideOkHttpClientWithHeadersFactory
    implements Factory<OkHttpClient> {
  private final NetworkModule module;

  private final Provider<AuthManager> authManagerProvider;

  public NetworkModule_ProvideOkHttpClientWithHeadersFactory(
      NetworkModule module, Provider<AuthManager> authManagerProvider) {
    this.module = module;
    this.authManagerProvider = authManagerProvider;
  }

  @Override
  public OkHttpClient get() {
    // Each call builds a new client with its own interceptor chain; a null result throws
    // NullPointerException.
    return Preconditions.checkNotNull(
        module.provideOkHttpClientWithHeaders(authManagerProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<OkHttpClient> create(
      NetworkModule module, Provider<AuthManager> authManagerProvider) {
    return new NetworkModule_ProvideOkHttpClientWithHeadersFactory(module, authManagerProvider);
  }
}
