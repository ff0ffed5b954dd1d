/*
 * Adapts NetworkModule.providesGson to a Dagger Factory that calls the module on every get() and
 * rejects a null result.
 */
package prilatia.net.optixapp.injector;

import com.google.gson.Gson;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Supplies the shared Gson instance from NetworkModule; it takes no providers.
 */
public final class NetworkModule_ProvidesGsonFactory implements Factory<Gson> {
  private final NetworkModule module;

  public NetworkModule_ProvidesGsonFactory(NetworkModule module) {
    this.module = module;
  }

  @Override
  public Gson get() {
    // A null Gson throws NullPointerException here, before a consumer such as the Retrofit factory
    // can use it.
    return Preconditions.checkNotNull(
        module.providesGson(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<Gson> create(NetworkModule module) {
    return new NetworkModule_ProvidesGsonFactory(module);
  }
}
