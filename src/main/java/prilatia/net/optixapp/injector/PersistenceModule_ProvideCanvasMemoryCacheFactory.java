/*
 * Supplies CanvasMemoryCache by resolving MemoryCache from its provider and passing it to
 * PersistenceModule.provideCanvasMemoryCache.
 */
package prilatia.net.optixapp.injector;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import prilatia.net.optixapp.canvas.data.CanvasMemoryCache;
import prilatia.net.optixapp.persistence.MemoryCache;

public final class PersistenceModule_ProvideCanvasMemoryCacheFactory
    implements Factory<CanvasMemoryCache> {
  private final PersistenceModule module;

  /**
   * Should give the shared MemoryCache so that the canvas cache and other users work on the same
   * instance.
   */
  private final Provider<MemoryCache> cacheProvider;

  public PersistenceModule_ProvideCanvasMemoryCacheFactory(
      PersistenceModule module, Provider<MemoryCache> cacheProvider) {
    this.module = module;
    this.cacheProvider = cacheProvider;
  }

  @Override
  public CanvasMemoryCache get() {
    // Each call builds a new wrapper with a fresh TimeSource; a null result throws
    // NullPointerException with this message.
    return Preconditions.checkNotNull(
        module.provideCanvasMemoryCache(cacheProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<CanvasMemoryCache> create(
      PersistenceModule module, Provider<MemoryCache> cacheProvider) {
    return new PersistenceModule_ProvideCanvasMemoryCacheFactory(module, cacheProvider);
  }
}
