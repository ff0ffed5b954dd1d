/*
 * Supplies a BeaconsRangingService with its MeasurementsStorage. injectMembers rejects a null
 * target with NullPointerException, then writes a value pulled from the held provider into the
 * package-visible field. The static injectMeasurementsStorage does the same write from a provider
 * passed in, without the null check.
 */
package prilatia.net.optixapp.beacons.service;

import dagger.MembersInjector;

import javax.inject.Provider;

import prilatia.net.optixapp.beacons.monitoring.MeasurementsStorage;

public final class BeaconsRangingService_MembersInjector implements MembersInjector<BeaconsRangingService> {
  private final Provider<MeasurementsStorage> measurementsStorageProvider;

  public BeaconsRangingService_MembersInjector(
      Provider<MeasurementsStorage> measurementsStorageProvider) {
    this.measurementsStorageProvider = measurementsStorageProvider;
  }

  public static MembersInjector<BeaconsRangingService> create(
      Provider<MeasurementsStorage> measurementsStorageProvider) {
    return new BeaconsRangingService_MembersInjector(measurementsStorageProvider);
  }

  @Override
  public void injectMembers(BeaconsRangingService instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The provider is asked again on each call, so whether services share one storage depends on
    // how it was bound.
    instance.measurementsStorage = measurementsStorageProvider.get();
  }

  public static void injectMeasurementsStorage(
      BeaconsRangingService instance, Provider<MeasurementsStorage> measurementsStorageProvider) {
    instance.measurementsStorage = measurementsStorageProvider.get();
  }
}
