/*
 * Supplies a BeaconsMonitoringService with its MeasurementsStorage. The provider given at creation
 * is held, and each injectMembers call pulls a value from it and writes it into the service's
 * package-visible storage field.
 */
package prilatia.net.optixapp.beacons.service;

import dagger.MembersInjector;

import javax.inject.Provider;

import prilatia.net.optixapp.beacons.monitoring.MeasurementsStorage;

public final class BeaconsMonitoringService_MembersInjector implements MembersInjector<BeaconsMonitoringService> {
  private final Provider<MeasurementsStorage> storageProvider;

  public BeaconsMonitoringService_MembersInjector(Provider<MeasurementsStorage> storageProvider) {
    this.storageProvider = storageProvider;
  }

  public static MembersInjector<BeaconsMonitoringService> create(
      Provider<MeasurementsStorage> storageProvider) {
    return new BeaconsMonitoringService_MembersInjector(storageProvider);
  }

  @Override
  public void injectMembers(BeaconsMonitoringService instance) {
    // A null target is rejected before any field write is tried.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.storage = storageProvider.get();
  }
}
