/*
 * Builds a ConnectRepository from four providers: application, remote store, local store and
 * memory cache. It resolves all four on every get and passes them to the constructor in that
 * order. The factory itself caches nothing, so any sharing of one repository depends on how the
 * using component scopes it.
 */
package prilatia.net.optixapp.connect.data;

import dagger.internal.Factory;

import javax.inject.Provider;

import prilatia.net.optixapp.PrilatiaApplication;

public final class ConnectRepository_Factory implements Factory<ConnectRepository> {
  private final Provider<PrilatiaApplication> appProvider;

  private final Provider<RemoteDataStore> apiServiceProvider;

  private final Provider<LocalDataStore> storageProvider;

  private final Provider<ConnectMemoryCache> memoryCacheProvider;

  public ConnectRepository_Factory(
      Provider<PrilatiaApplication> appProvider,
      Provider<RemoteDataStore> apiServiceProvider,
      Provider<LocalDataStore> storageProvider,
      Provider<ConnectMemoryCache> memoryCacheProvider) {
    this.appProvider = appProvider;
    this.apiServiceProvider = apiServiceProvider;
    this.storageProvider = storageProvider;
    this.memoryCacheProvider = memoryCacheProvider;
  }

  @Override
  public ConnectRepository get() {
    // The argument order matches the constructor: app, remote, local, cache. The two data-store
    // providers have distinct types, so swapping them would not compile.
    return new ConnectRepository(
        appProvider.get(),
        apiServiceProvider.get(),
        storageProvider.get(),
        memoryCacheProvider.get());
  }

  public static Factory<ConnectRepository> create(
      Provider<PrilatiaApplication> appProvider,
      Provider<RemoteDataStore> apiServiceProvider,
      Provider<LocalDataStore> storageProvider,
      Provider<ConnectMemoryCache> memoryCacheProvider) {
    return new ConnectRepository_Factory(
        appProvider, apiServiceProvider, storageProvider, memoryCacheProvider);
  }
}
