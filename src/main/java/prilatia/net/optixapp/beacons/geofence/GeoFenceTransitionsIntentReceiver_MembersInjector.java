/*
 * Assigns the receiver's measurementsStorage field from a provider, either through injectMembers
 * or through the static injectMeasurementsStorage helper.
 */
package prilatia.net.optixapp.beacons.geofence;

import dagger.MembersInjector;

import javax.inject.Provider;

import prilatia.net.optixapp.beacons.monitoring.MeasurementsStorage;

public final class GeoFenceTransitionsIntentReceiver_MembersInjector implements MembersInjector<GeoFenceTransitionsIntentReceiver> {
  private final Provider<MeasurementsStorage> measurementsStorageProvider;

  public GeoFenceTransitionsIntentReceiver_MembersInjector(
      Provider<MeasurementsStorage> measurementsStorageProvider) {
    this.measurementsStorageProvider = measurementsStorageProvider;
  }

  public static MembersInjector<GeoFenceTransitionsIntentReceiver> create(
      Provider<MeasurementsStorage> measurementsStorageProvider) {
    return new GeoFenceTransitionsIntentReceiver_MembersInjector(measurementsStorageProvider);
  }

  @Override
  public void injectMembers(GeoFenceTransitionsIntentReceiver instance) {
    // A null receiver throws NullPointerException. Otherwise the provider is asked for a value on
    // every injection, so whether the value is shared depends on the provider's scope.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.measurementsStorage = measurementsStorageProvider.get();
  }

  public static void injectMeasurementsStorage(
      GeoFenceTransitionsIntentReceiver instance,
      Provider<MeasurementsStorage> measurementsStorageProvider) {
    // There is no null check here, so a null instance fails on the assignment itself.
    instance.measurementsStorage = measurementsStorageProvider.get();
  }
}
