/*
 * Supplies MemoryCache by calling PersistenceModule.provideMemoryCache; it needs no providers
 * because the cache is built from nothing.
 */
package prilatia.net.optixapp.injector;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import prilatia.net.optixapp.persistence.MemoryCache;

public final class PersistenceModule_ProvideMemoryCacheFactory implements Factory<MemoryCache> {
  private final PersistenceModule module;

  public PersistenceModule_ProvideMemoryCacheFactory(PersistenceModule module) {
    this.module = module;
  }

  @Override
  public MemoryCache get() {
    // Each call returns a new, empty cache, so sharing depends on the singleton scope; a null
    // result throws NullPointerException.
    return Preconditions.checkNotNull(
        module.provideMemoryCache(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<MemoryCache> create(PersistenceModule module) {
    return new PersistenceModule_ProvideMemoryCacheFactory(module);
  }
}
