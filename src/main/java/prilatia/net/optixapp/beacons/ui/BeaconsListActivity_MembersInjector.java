/*
 * Injects the dependencies of `BeaconsListActivity` from five providers. Construction happens
 * through the constructor or `create`. `injectMembers` first fills the fields inherited from
 * `GenericActivity` through `GenericActivity_MembersInjector`, then fills the activity's own
 * fields. The static `inject*` helpers each set one of those own fields from a single `get()`
 * call.
 */
package prilatia.net.optixapp.beacons.ui;

import dagger.MembersInjector;

import javax.inject.Provider;

import prilatia.net.optixapp.PrilatiaApplication;
import prilatia.net.optixapp.activities.GenericActivity_MembersInjector;
import prilatia.net.optixapp.beacons.monitoring.MeasurementsStorage;
import prilatia.net.optixapp.utilities.OptixDb;
import prilatia.net.optixapp.utilities.PersistenceUtil;
import prilatia.net.optixapp.venue.VenueRepository;

public final class BeaconsListActivity_MembersInjector
    implements MembersInjector<BeaconsListActivity> {
  private final Provider<OptixDb> optixDbProvider;

  private final Provider<PersistenceUtil> persistenceUtilProvider;

  private final Provider<VenueRepository> venueRepositoryProvider;

  private final Provider<PrilatiaApplication> appProvider;

  private final Provider<MeasurementsStorage> measurementsStorageProvider;

  public BeaconsListActivity_MembersInjector(
      Provider<OptixDb> optixDbProvider,
      Provider<PersistenceUtil> persistenceUtilProvider,
      Provider<VenueRepository> venueRepositoryProvider,
      Provider<PrilatiaApplication> appProvider,
      Provider<MeasurementsStorage> measurementsStorageProvider) {
    this.optixDbProvider = optixDbProvider;
    this.persistenceUtilProvider = persistenceUtilProvider;
    this.venueRepositoryProvider = venueRepositoryProvider;
    this.appProvider = appProvider;
    this.measurementsStorageProvider = measurementsStorageProvider;
  }

  /**
   * Static factory with the same result as the constructor; the providers are stored as given and
   * not called until injection.
   */
  public static MembersInjector<BeaconsListActivity> create(
      Provider<OptixDb> optixDbProvider,
      Provider<PersistenceUtil> persistenceUtilProvider,
      Provider<VenueRepository> venueRepositoryProvider,
      Provider<PrilatiaApplication> appProvider,
      Provider<MeasurementsStorage> measurementsStorageProvider) {
    return new BeaconsListActivity_MembersInjector(
        optixDbProvider,
        persistenceUtilProvider,
        venueRepositoryProvider,
        appProvider,
        measurementsStorageProvider);
  }

  @Override
  public void injectMembers(BeaconsListActivity instance) {
    // Rejects null before any provider is touched, so a failed call leaves no provider invoked.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Inherited members are set first through the parent's helpers; each helper pulls its own
    // value from the provider it is given.
    GenericActivity_MembersInjector.injectOptixDb(instance, optixDbProvider);
    GenericActivity_MembersInjector.injectPersistenceUtil(instance, persistenceUtilProvider);
    GenericActivity_MembersInjector.injectVenueRepository(instance, venueRepositoryProvider);
    // Sets the activity's own `venueRepository` field with a second `get()`; whether this is the
    // same object as the one injected just above depends on the provider's scoping.
    instance.venueRepository = venueRepositoryProvider.get();
    instance.app = appProvider.get();
    instance.measurementsStorage = measurementsStorageProvider.get();
  }

  /**
   * The three helpers each call their provider exactly once and overwrite the field without
   * checking `instance` for null.
   */
  public static void injectVenueRepository(
      BeaconsListActivity instance, Provider<VenueRepository> venueRepositoryProvider) {
    instance.venueRepository = venueRepositoryProvider.get();
  }

  public static void injectApp(
      BeaconsListActivity instance, Provider<PrilatiaApplication> appProvider) {
    instance.app = appProvider.get();
  }

  public static void injectMeasurementsStorage(
      BeaconsListActivity instance, Provider<MeasurementsStorage> measurementsStorageProvider) {
    instance.measurementsStorage = measurementsStorageProvider.get();
  }
}
