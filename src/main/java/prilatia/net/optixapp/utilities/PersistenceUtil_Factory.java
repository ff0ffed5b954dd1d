/*
 * Dagger factory that builds a PersistenceUtil from the application supplied by its provider.
 */
package prilatia.net.optixapp.utilities;

import dagger.internal.Factory;

import javax.inject.Provider;

import prilatia.net.optixapp.PrilatiaApplication;

public final class PersistenceUtil_Factory implements Factory<PersistenceUtil> {
  private final Provider<PrilatiaApplication> appProvider;

  public PersistenceUtil_Factory(Provider<PrilatiaApplication> appProvider) {
    this.appProvider = appProvider;
  }

  @Override
  public PersistenceUtil get() {
    // Builds a new instance on every call, so the preference migration in the constructor runs
    // each time.
    return new PersistenceUtil(appProvider.get());
  }

  public static Factory<PersistenceUtil> create(Provider<PrilatiaApplication> appProvider) {
    return new PersistenceUtil_Factory(appProvider);
  }
}
