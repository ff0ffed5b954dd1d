/*
 * Supplies ApolloClient by taking an OkHttpClient from its provider and passing it to
 * NetworkModule.provideApollo each time get() is called.
 */
package prilatia.net.optixapp.injector;

import com.apollographql.apollo.ApolloClient;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

public final class NetworkModule_ProvideApolloFactory implements Factory<ApolloClient> {
  private final NetworkModule module;

  /**
   * Must be the provider for the "withHeaders" client to match the qualifier on provideApollo;
   * this class cannot tell the two clients apart.
   */
  private final Provider<OkHttpClient> okHttpClientProvider;

  public NetworkModule_ProvideApolloFactory(
      NetworkModule module, Provider<OkHttpClient> okHttpClientProvider) {
    this.module = module;
    this.okHttpClientProvider = okHttpClientProvider;
  }

  @Override
  public ApolloClient get() {
    // There is no caching here: each call builds a new client, and a null result throws
    // NullPointerException with this message.
    return Preconditions.checkNotNull(
        module.provideApollo(okHttpClientProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<ApolloClient> create(
      NetworkModule module, Provider<OkHttpClient> okHttpClientProvider) {
    return new NetworkModule_ProvideApolloFactory(module, okHttpClientProvider);
  }
}
