/*
 * Gives a BeaconsTestingActivity its MeasurementsStorage. The injector keeps one provider, and
 * injectMembers writes provider.get() into the activity's measurementsStorage field.
 */
package prilatia.net.optixapp.beacons.ui;

import dagger.MembersInjector;

import javax.inject.Provider;

import prilatia.net.optixapp.beacons.monitoring.MeasurementsStorage;

public final class BeaconsTestingActivity_MembersInjector implements MembersInjector<BeaconsTestingActivity> {
  private final Provider<MeasurementsStorage> measurementsStorageProvider;

  public BeaconsTestingActivity_MembersInjector(
      Provider<MeasurementsStorage> measurementsStorageProvider) {
    this.measurementsStorageProvider = measurementsStorageProvider;
  }

  public static MembersInjector<BeaconsTestingActivity> create(
      Provider<MeasurementsStorage> measurementsStorageProvider) {
    return new BeaconsTestingActivity_MembersInjector(measurementsStorageProvider);
  }

  @Override
  public void injectMembers(BeaconsTestingActivity instance) {
    // A null target fails at once with NullPointerException, before the field write is reached.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.measurementsStorage = measurementsStorageProvider.get();
  }

  /**
   * Static single-field form that sets measurementsStorage without building an injector instance.
   */
  public static void injectMeasurementsStorage(
      BeaconsTestingActivity instance, Provider<MeasurementsStorage> measurementsStorageProvider) {
    instance.measurementsStorage = measurementsStorageProvider.get();
  }
}
