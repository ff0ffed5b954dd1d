/*
 * Supplies OptixDb by resolving the application and passing it to
 * PersistenceModule.provideOptixDatabase each time get() is called.
 */
package prilatia.net.optixapp.injector;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import prilatia.net.optixapp.PrilatiaApplication;
import prilatia.net.optixapp.utilities.OptixDb;

public final class PersistenceModule_ProvideOptixDatabaseFactory implements Factory<OptixDb> {
  private final PersistenceModule module;

  /**
   * The application is the only input; OptixDb receives it as its constructor argument.
   */
  private final Provider<PrilatiaApplication> appProvider;

  public PersistenceModule_ProvideOptixDatabaseFactory(
      PersistenceModule module, Provider<PrilatiaApplication> appProvider) {
    this.module = module;
    this.appProvider = appProvider;
  }

  @Override
  public OptixDb get() {
    // Each call constructs a new OptixDb with no caching in this class; a null result throws
    // NullPointerException with this message.
    return Preconditions.checkNotNull(
        module.provideOptixDatabase(appProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<OptixDb> create(
      PersistenceModule module, Provider<PrilatiaApplication> appProvider) {
    return new PersistenceModule_ProvideOptixDatabaseFactory(module, appProvider);
  }
}
