/*
 * Creates MeasurementsStorage objects for a Dagger graph from a single dependency, the application
 * supplied by appProvider. Its get passes that value to DataModule.provideMeasurementsStorage.
 * Each get asks the provider again and calls the module again; the factory keeps no instance.
 */
package prilatia.net.optixapp.injector;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import prilatia.net.optixapp.PrilatiaApplication;
import prilatia.net.optixapp.beacons.monitoring.MeasurementsStorage;

public final class DataModule_ProvideMeasurementsStorageFactory implements Factory<MeasurementsStorage> {
  private final DataModule module;

  private final Provider<PrilatiaApplication> appProvider;

  public DataModule_ProvideMeasurementsStorageFactory(DataModule module,
      Provider<PrilatiaApplication> appProvider) {
    this.module = module;
    this.appProvider = appProvider;
  }

  /**
   * A null from provideMeasurementsStorage becomes a NullPointerException carrying the quoted
   * message.
   */
  @Override
  public MeasurementsStorage get() {
    return Preconditions.checkNotNull(
        module.provideMeasurementsStorage(appProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<MeasurementsStorage> create(DataModule module,
      Provider<PrilatiaApplication> appProvider) {
    return new DataModule_ProvideMeasurementsStorageFactory(module, appProvider);
  }
}
