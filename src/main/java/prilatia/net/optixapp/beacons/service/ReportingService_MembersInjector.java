/*
 * Dagger members injector that sets the beaconsRepository and measurementsStorage fields of a
 * ReportingService from two providers. create wraps the providers in a new injector. Each
 * injectMembers call reads one value from each provider and assigns it. A null target is rejected
 * with a NullPointerException before any provider is read.
 */
package prilatia.net.optixapp.beacons.service;

import dagger.MembersInjector;

import javax.inject.Provider;

import prilatia.net.optixapp.beacons.BeaconsRepository;
import prilatia.net.optixapp.beacons.monitoring.MeasurementsStorage;

public final class ReportingService_MembersInjector implements MembersInjector<ReportingService> {
  private final Provider<BeaconsRepository> beaconsRepositoryProvider;

  private final Provider<MeasurementsStorage> measurementsStorageProvider;

  public ReportingService_MembersInjector(
      Provider<BeaconsRepository> beaconsRepositoryProvider,
      Provider<MeasurementsStorage> measurementsStorageProvider) {
    this.beaconsRepositoryProvider = beaconsRepositoryProvider;
    this.measurementsStorageProvider = measurementsStorageProvider;
  }

  public static MembersInjector<ReportingService> create(
      Provider<BeaconsRepository> beaconsRepositoryProvider,
      Provider<MeasurementsStorage> measurementsStorageProvider) {
    return new ReportingService_MembersInjector(
        beaconsRepositoryProvider, measurementsStorageProvider);
  }

  @Override
  public void injectMembers(ReportingService instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The direct field writes need both fields to be non-private. Each call asks the providers
    // again, so repeated injection can assign new instances unless the bindings are scoped.
    instance.beaconsRepository = beaconsRepositoryProvider.get();
    instance.measurementsStorage = measurementsStorageProvider.get();
  }
}
