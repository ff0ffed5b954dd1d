/*
 * Dagger members injector for BeaconsEditActivity. injectMembers first fills the fields inherited
 * from GenericActivity through that class's static helpers, then sets the activity's own
 * venueRepository, beaconsRepository and app. The three static inject methods each set one field
 * from a provider and can be called on their own. A null target is rejected before any provider is
 * read.
 */
package prilatia.net.optixapp.beacons.ui;

import dagger.MembersInjector;

import javax.inject.Provider;

import prilatia.net.optixapp.PrilatiaApplication;
import prilatia.net.optixapp.activities.GenericActivity_MembersInjector;
import prilatia.net.optixapp.beacons.BeaconsRepository;
import prilatia.net.optixapp.utilities.OptixDb;
import prilatia.net.optixapp.utilities.PersistenceUtil;
import prilatia.net.optixapp.venue.VenueRepository;

public final class BeaconsEditActivity_MembersInjector implements MembersInjector<BeaconsEditActivity> {
  /**
   * The first three providers serve the inherited fields; venueRepositoryProvider also feeds the
   * subclass's own field.
   */
  private final Provider<OptixDb> optixDbProvider;

  private final Provider<PersistenceUtil> persistenceUtilProvider;

  private final Provider<VenueRepository> venueRepositoryProvider;

  private final Provider<BeaconsRepository> beaconsRepositoryProvider;

  private final Provider<PrilatiaApplication> appProvider;

  public BeaconsEditActivity_MembersInjector(
      Provider<OptixDb> optixDbProvider,
      Provider<PersistenceUtil> persistenceUtilProvider,
      Provider<VenueRepository> venueRepositoryProvider,
      Provider<BeaconsRepository> beaconsRepositoryProvider,
      Provider<PrilatiaApplication> appProvider) {
    this.optixDbProvider = optixDbProvider;
    this.persistenceUtilProvider = persistenceUtilProvider;
    this.venueRepositoryProvider = venueRepositoryProvider;
    this.beaconsRepositoryProvider = beaconsRepositoryProvider;
    this.appProvider = appProvider;
  }

  public static MembersInjector<BeaconsEditActivity> create(
      Provider<OptixDb> optixDbProvider,
      Provider<PersistenceUtil> persistenceUtilProvider,
      Provider<VenueRepository> venueRepositoryProvider,
      Provider<BeaconsRepository> beaconsRepositoryProvider,
      Provider<PrilatiaApplication> appProvider) {
    return new BeaconsEditActivity_MembersInjector(
        optixDbProvider,
        persistenceUtilProvider,
        venueRepositoryProvider,
        beaconsRepositoryProvider,
        appProvider);
  }

  @Override
  public void injectMembers(BeaconsEditActivity instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    GenericActivity_MembersInjector.injectOptixDb(instance, optixDbProvider);
    GenericActivity_MembersInjector.injectPersistenceUtil(instance, persistenceUtilProvider);
    GenericActivity_MembersInjector.injectVenueRepository(instance, venueRepositoryProvider);
    // The venue provider is read a second time here. Unless its binding is scoped, the inherited
    // field and this field can hold different instances.
    instance.venueRepository = venueRepositoryProvider.get();
    instance.beaconsRepository = beaconsRepositoryProvider.get();
    instance.app = appProvider.get();
  }

  /**
   * These static helpers do no null check, so a null instance fails with a NullPointerException at
   * the field write.
   */
  public static void injectVenueRepository(
      BeaconsEditActivity instance, Provider<VenueRepository> venueRepositoryProvider) {
    instance.venueRepository = venueRepositoryProvider.get();
  }

  public static void injectBeaconsRepository(
      BeaconsEditActivity instance, Provider<BeaconsRepository> beaconsRepositoryProvider) {
    instance.beaconsRepository = beaconsRepositoryProvider.get();
  }

  public static void injectApp(
      BeaconsEditActivity instance, Provider<PrilatiaApplication> appProvider) {
    instance.app = appProvider.get();
  }
}
