/*
 * Fills GPSService's package-visible measurementsStorage and venueRepository fields from two
 * providers. injectMembers sets both fields, and each static helper sets one.
 */
package prilatia.net.optixapp.beacons.geofence;

import dagger.MembersInjector;

import javax.inject.Provider;

import prilatia.net.optixapp.beacons.monitoring.MeasurementsStorage;
import prilatia.net.optixapp.venue.VenueRepository;

public final class GPSService_MembersInjector implements MembersInjector<GPSService> {
  private final Provider<MeasurementsStorage> measurementsStorageProvider;

  private final Provider<VenueRepository> venueRepositoryProvider;

  public GPSService_MembersInjector(
      Provider<MeasurementsStorage> measurementsStorageProvider,
      Provider<VenueRepository> venueRepositoryProvider) {
    this.measurementsStorageProvider = measurementsStorageProvider;
    this.venueRepositoryProvider = venueRepositoryProvider;
  }

  public static MembersInjector<GPSService> create(
      Provider<MeasurementsStorage> measurementsStorageProvider,
      Provider<VenueRepository> venueRepositoryProvider) {
    return new GPSService_MembersInjector(measurementsStorageProvider, venueRepositoryProvider);
  }

  @Override
  public void injectMembers(GPSService instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.measurementsStorage = measurementsStorageProvider.get();
    instance.venueRepository = venueRepositoryProvider.get();
  }

  /**
   * Assigns only measurementsStorage. There is no null check, so a null instance fails with
   * NullPointerException on the assignment.
   */
  public static void injectMeasurementsStorage(
      GPSService instance, Provider<MeasurementsStorage> measurementsStorageProvider) {
    instance.measurementsStorage = measurementsStorageProvider.get();
  }

  public static void injectVenueRepository(
      GPSService instance, Provider<VenueRepository> venueRepositoryProvider) {
    instance.venueRepository = venueRepositoryProvider.get();
  }
}
