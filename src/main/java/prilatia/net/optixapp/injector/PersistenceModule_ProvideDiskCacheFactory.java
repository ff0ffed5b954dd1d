/*
 * Supplies DiskCache by resolving the application and passing it to
 * PersistenceModule.provideDiskCache, which roots the cache in the app's cache directory.
 */
package prilatia.net.optixapp.injector;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import prilatia.net.optixapp.PrilatiaApplication;
import prilatia.net.optixapp.persistence.DiskCache;

public final class PersistenceModule_ProvideDiskCacheFactory implements Factory<DiskCache> {
  private final PersistenceModule module;

  /**
   * The application is needed only for getCacheDir, which is read each time get() builds a cache.
   */
  private final Provider<PrilatiaApplication> appProvider;

  public PersistenceModule_ProvideDiskCacheFactory(
      PersistenceModule module, Provider<PrilatiaApplication> appProvider) {
    this.module = module;
    this.appProvider = appProvider;
  }

  @Override
  public DiskCache get() {
    // There is no caching here, so each call makes a new DiskCache; a null result throws
    // NullPointerException.
    return Preconditions.checkNotNull(
        module.provideDiskCache(appProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<DiskCache> create(
      PersistenceModule module, Provider<PrilatiaApplication> appProvider) {
    return new PersistenceModule_ProvideDiskCacheFactory(module, appProvider);
  }
}
