/*
 * Builds a new MeasurementsStorage on each get call from a context, a time source and a location
 * provider, each drawn from its own provider at that moment.
 */
package prilatia.net.optixapp.beacons.monitoring;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

import prilatia.net.optixapp.utilities.TimeSource;
import prilatia.net.optixapp.utilities.rx.RxLocationProvider;

public final class MeasurementsStorage_Factory implements Factory<MeasurementsStorage> {
  private final Provider<Context> contextProvider;

  private final Provider<TimeSource> timeSrcProvider;

  private final Provider<RxLocationProvider> locationProvider;

  public MeasurementsStorage_Factory(
      Provider<Context> contextProvider,
      Provider<TimeSource> timeSrcProvider,
      Provider<RxLocationProvider> locationProvider) {
    this.contextProvider = contextProvider;
    this.timeSrcProvider = timeSrcProvider;
    this.locationProvider = locationProvider;
  }

  @Override
  public MeasurementsStorage get() {
    // No caching happens here, so repeated get calls yield distinct storage objects and sharing
    // one instance needs caching outside this class.
    return new MeasurementsStorage(
        contextProvider.get(), timeSrcProvider.get(), locationProvider.get());
  }

  /**
   * Static creation path equivalent to the constructor, returning the factory under its interface
   * type.
   */
  public static Factory<MeasurementsStorage> create(
      Provider<Context> contextProvider,
      Provider<TimeSource> timeSrcProvider,
      Provider<RxLocationProvider> locationProvider) {
    return new MeasurementsStorage_Factory(contextProvider, timeSrcProvider, locationProvider);
  }
}
